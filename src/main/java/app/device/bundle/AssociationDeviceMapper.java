/*
 * Builds or updates a Device from an association event bundle. The short name, UUID hash and
 * device map are read when convert is called, but the Device is chosen and filled in only when the
 * Single is subscribed. It uses a fresh Device when there is no map or the hash is not a key, and
 * otherwise the one already in the map. Parsing sets the model number and interface version from
 * the short name and stamps the UUID hash.
 */
package app.device.bundle;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.bluetooth.Converter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import app.syrotix.util.AppLog;

import java.util.HashMap;

public class AssociationDeviceMapper implements Converter<Bundle, Device> {
    @Override
    public Single<Device> convert(Bundle bundle) {
        bundle.getByteArray("APPEARANCE");

        final String shortName = bundle.getString("SHORTNAME");
        AppLog.debug("Event Command", "Device appearance Short Name (ModelID + IntfID) name " + shortName);

        final int uuidHash = bundle.getInt("UUIDHASH31");
        final HashMap deviceMap = (HashMap) bundle.getSerializable("device_map");

        return Single.create(new SingleOnSubscribe<Device>() {
            Device device;

            @Override
            public void subscribe(SingleEmitter<Device> emitter) {
                if (deviceMap == null) {
                    device = new Device();
                    configureDevice();
                } else if (!deviceMap.containsKey(uuidHash)) {
                    device = new Device();
                    // A new Device is stored only when parsing succeeded and the map already holds
                    // entries, so an empty map stays empty.
                    if (configureDevice() && !deviceMap.isEmpty()) {
                        deviceMap.put(uuidHash, device);
                    }
                } else {
                    device = (Device) deviceMap.get(uuidHash);
                    configureDevice();
                }
                emitter.onSuccess(device);
            }

            // The short name holds the model id (5 chars) followed by the interface version (4 chars).
            private boolean configureDevice() {
                // Any exception, such as a null short name or one shorter than nine characters
                // after trimming, is logged and reported as false.
                try {
                    if (shortName.trim().contains("otUART")) {
                        device.setModelNo("SP901");
                        device.setInterfaceVer("0010");
                    } else if (shortName.trim().contains("Sniffer++")) {
                        device.setModelNo("SP999");
                        device.setInterfaceVer("0010");
                    } else {
                        shortName.trim().substring(0, 5);
                        String interfaceVer = shortName.trim().substring(5, 9);
                        device.setInterfaceVer(interfaceVer);
                    }
                    device.setUuidHash(uuidHash);

                    return true;
                } catch (Exception e) {
                    AppLog.debug("Event Command", "Error in parsing association object");
                    return false;
                }
            }
        });
    }
}
