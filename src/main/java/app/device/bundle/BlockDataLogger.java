/*
 * Logs the raw datagram bytes of a block-data event and emits the source device id taken from the
 * bundle.
 */
package app.device.bundle;

import android.os.Bundle;

import app.bluetooth.Converter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import app.syrotix.util.AppLog;

import java.util.Arrays;

public class BlockDataLogger implements Converter<Bundle, Integer> {
    @Override
    public Single<Integer> convert(Bundle bundle) {
        AppLog.debug("Event Command", "Block data " + Arrays.toString(bundle.getByteArray("DatagramOctets")));
        // The id is read once, when convert runs; a missing key yields 0.
        final int deviceId = bundle.getInt("DeviceIdSrc");

        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) {
                emitter.onSuccess(deviceId);
            }
        });
    }
}
