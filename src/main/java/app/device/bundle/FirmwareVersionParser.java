/*
 * Decodes the firmware version from a datagram and writes it onto the current Device taken from
 * the bundle. Parsing and the setters run at once inside convert, and the returned Single only
 * emits the Device that is already updated. With no current device it returns null; with no
 * datagram it emits the Device unchanged.
 */
package app.device.bundle;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.bluetooth.Converter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import app.syrotix.util.AppLog;
import app.syrotix.util.BitFieldReader;

public class FirmwareVersionParser implements Converter<Bundle, Device> {
    @Override
    public Single<Device> convert(Bundle bundle) {
        byte[] datagramOctets = bundle.getByteArray("DatagramOctets");

        final Device device = bundle.getParcelable("current_device");
        if (device == null) {
            return null;
        }
        if(datagramOctets != null) {
            // Bytes 5 and 6 hold the version: 6 bits major, 4 bits minor, 6 bits revision.
            byte[] fwverbits = {datagramOctets[5], datagramOctets[6]};
            BitFieldReader rdr = new BitFieldReader(fwverbits, 16);

            AppLog.debug("Event Command", rdr.toString());
            int majorVersion = rdr.readInt(0, 6);
            int minorVersion = rdr.readInt(6, 4);
            int revisionVersion = rdr.readInt(10, 6);

            AppLog.debug("Event Command", "Major version : " + majorVersion);
            AppLog.debug("Event Command", "Minor version : " + minorVersion);
            AppLog.debug("Event Command", "Revision version : " + revisionVersion);

            // The Device from the bundle is changed in place.
            device.setFirmwareVerMajor(majorVersion);
            device.setFirmwareVerMinor(minorVersion);
            device.setFirmwareVerRevision(revisionVersion);
            AppLog.debug("Event Command", "EXTRA_FIRMWARE_VERSION : " + majorVersion + "." + minorVersion + "." + revisionVersion);
        }

        return Single.create(new SingleOnSubscribe<Device>() {
            @Override
            public void subscribe(SingleEmitter<Device> emitter) {
                emitter.onSuccess(device);
            }
        });
    }
}
