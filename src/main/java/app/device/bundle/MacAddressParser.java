/*
 * Extracts a MAC address from a handshake datagram, formats it as colon-separated uppercase hex
 * and stores it on the current Device. It returns null when there is no current device, or when
 * the Device ends up with no MAC. A null datagram leaves any earlier MAC in place.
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

public class MacAddressParser implements Converter<Bundle, Device> {
    @Override
    public Single<Device> convert(Bundle bundle) {
        byte[] datagramOctets = bundle.getByteArray("DatagramOctets");

        final Device device = bundle.getParcelable("current_device");



        if (device == null) {
            return null;
        }

        if(datagramOctets != null) {
            // OR-ing in 0x10000 and dropping the first hex digit keeps each part at four digits.
            BitFieldReader rdr = new BitFieldReader(datagramOctets, datagramOctets.length * 8);
            // Fields are read at bit offsets 40, 24 and 8, so the field furthest into the datagram
            // forms the leading digits.
            int macPart1 = rdr.readInt(40, 16);
            macPart1 |= 0x10000;
            // For example, 0x0A1B becomes 0x10A1B, which is hex "10a1b", and then "0a1b".
            String macPart1Str = Integer.toHexString(macPart1).substring(1);
            int macPart2 = rdr.readInt(24, 16);
            macPart2 |= 0x10000;
            String macPart2Str = Integer.toHexString(macPart2).substring(1);
            int macPart3 = rdr.readInt(8, 16);
            macPart3 |= 0x10000;
            String macPart3Str = Integer.toHexString(macPart3).substring(1);
            device.setMac((macPart1Str + macPart2Str + macPart3Str).toUpperCase());
            // Twelve digits such as 0A1B2C3D4E5F become 0A:1B:2C:3D:4E:5F: after the regex, and
            // substring(0, 17) drops the trailing colon.
            device.setMac(device.getMac().replaceAll("..", "$0:").substring(0, 17));
            AppLog.debug("Event Command", "MAC (HANDSHAKE) : " + device.getMac());
        }

        if (device.getMac() == null || device.getMac().isEmpty()) {
            return null;
        }

        return Single.create(new SingleOnSubscribe<Device>() {
            @Override
            public void subscribe(SingleEmitter<Device> emitter) {
                emitter.onSuccess(device);
            }
        });
    }
}
