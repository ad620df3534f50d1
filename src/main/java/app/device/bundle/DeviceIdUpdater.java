/*
 * Copies the source device id and UUID hash from an event bundle onto the Device already stored
 * under that hash in the bundle's device map, then emits that Device.
 */
package app.device.bundle;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.bluetooth.Converter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.HashMap;

public class DeviceIdUpdater implements Converter<Bundle, Device> {
    @Override
    public Single<Device> convert(Bundle bundle) {
        final HashMap deviceMap = (HashMap) bundle.getSerializable("device_map");

        return Single.create(new SingleOnSubscribe<Device>() {
            @Override
            public void subscribe(SingleEmitter<Device> emitter) {
                int deviceId = bundle.getInt("DeviceIdSrc");
                int uuidHash = bundle.getInt("UUIDHASH31");
                bundle.getByteArray("EXTRA_RESET_KEY");

                // The map must already hold a Device for this hash; otherwise get returns null and
                // the setter below throws.
                Device device = (Device) deviceMap.get(uuidHash);
                device.setDeviceId(deviceId);
                device.setUuidHash(uuidHash);
                emitter.onSuccess(device);
            }
        });
    }
}
