/*
 * Records a device's UUID and its hash in the shared device map and emits the Device. When the
 * hash is not yet a key, it creates and stores a new Device.
 */
package app.device.bundle;

import android.os.Bundle;
import android.os.ParcelUuid;

import com.dratalor.syrotix.model.Device;

import app.bluetooth.Converter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.HashMap;

public class DeviceUuidUpdater implements Converter<Bundle, Device> {
    @Override
    public Single<Device> convert(Bundle bundle) {
        final HashMap deviceMap = (HashMap) bundle.getSerializable("device_map");

        return Single.create(new SingleOnSubscribe<Device>() {
            @Override
            public void subscribe(SingleEmitter<Device> emitter) {
                // The UUID, the hash and the map lookup are all resolved at subscription time; the
                // bundle must carry both the UUID parcelable and the device map.
                ParcelUuid uuid = bundle.getParcelable("UUID");
                int uuidHash = bundle.getInt("UUIDHASH31");
                bundle.getInt("RSSI");
                bundle.getInt("TTL");

                Device device;

                if (!deviceMap.containsKey(uuidHash)) {
                    device = new Device();
                    device.setUuid(uuid.toString());
                    device.setUuidHash(uuidHash);
                    deviceMap.put(uuidHash, device);
                } else {
                    device = (Device) deviceMap.get(uuidHash);
                    // An existing entry has its UUID overwritten, so the latest event wins.
                    device.setUuid(uuid.toString());
                    device.setUuidHash(uuidHash);
                }

                emitter.onSuccess(device);
            }
        });
    }
}
