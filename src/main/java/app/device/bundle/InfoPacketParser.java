/*
 * Decodes an info packet datagram into firmware, interface and configuration versions and stores
 * them on the current Device from the bundle. All of the work runs at subscription time, and the
 * emit happens whether or not decoding succeeded.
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

public class InfoPacketParser implements Converter<Bundle, Device> {
    @Override
    public Single<Device> convert(Bundle bundle) {
        return Single.create(new SingleOnSubscribe<Device>() {
            @Override
            public void subscribe(SingleEmitter<Device> emitter) {
                byte[] datagramOctets = bundle.getByteArray("DatagramOctets");
                final Device device = bundle.getParcelable("current_device");

                AppLog.debug("Event Command", "Info Packet");
                try {
                    // Bits 0 to 7 are skipped; the five fields then lie back to back from bit 8 to
                    // bit 47 of the 48-bit window.
                    BitFieldReader rdr = new BitFieldReader(datagramOctets, 48);
                    rdr.toString();
                    int majorFwVersion = rdr.readInt(8, 6);
                    int minorFwVersion = rdr.readInt(14, 4);
                    int revisionFwVersion = rdr.readInt(18, 6);

                    int intfVersion = rdr.readInt(24, 16);
                    int cnfVersion = rdr.readInt(40, 8);

                    AppLog.debug("Event Command", "\n=========================================\n");
                    AppLog.debug("Event Command", "majorFwVersion : " + majorFwVersion);
                    AppLog.debug("Event Command", "minorFwVersion : " + minorFwVersion);
                    AppLog.debug("Event Command", "revisionFwVersion : " + revisionFwVersion);
                    AppLog.debug("Event Command", "intfVersion : " + intfVersion);
                    AppLog.debug("Event Command", "cnfVersion : " + cnfVersion);
                    AppLog.debug("Event Command", "\n=========================================\n");
                    // Every read happens before any setter, so a read that fails leaves the Device
                    // untouched rather than half updated.
                    device.setFirmwareVerMajor(majorFwVersion);
                    device.setFirmwareVerMinor(minorFwVersion);
                    device.setFirmwareVerRevision(revisionFwVersion);
                    // The 16-bit interface version becomes four uppercase hex digits; for example,
                    // 16 gives "0010".
                    device.setInterfaceVer(String.format("%04X", intfVersion));
                    device.setCnfVersion(cnfVersion);

                } catch (Exception ex) {
                    // Errors, including a null datagram or device, are only logged and do not stop
                    // the emit below.
                    AppLog.error("Event Command", "Error in processing Info Packet", ex);
                }
                emitter.onSuccess(device);
            }
        });
    }
}
