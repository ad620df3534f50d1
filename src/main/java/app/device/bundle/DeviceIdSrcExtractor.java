/*
 * Emits the source device id carried by an event bundle; the value is read when convert is called,
 * and a missing key yields 0.
 */
package app.device.bundle;

import android.os.Bundle;

import app.bluetooth.Converter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class DeviceIdSrcExtractor implements Converter<Bundle, Integer> {
    @Override
    public Single<Integer> convert(Bundle bundle) {
        final int deviceId = bundle.getInt("DeviceIdSrc");

        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) {
                emitter.onSuccess(deviceId);
            }
        });
    }
}
