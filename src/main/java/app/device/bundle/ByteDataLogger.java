/*
 * Logs a byte-data event's datagram, decoded as text in the platform default charset, and returns
 * null instead of a Single.
 */
package app.device.bundle;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.bluetooth.Converter;
import io.reactivex.Single;
import app.syrotix.util.AppLog;

public class ByteDataLogger implements Converter<Bundle, Device> {

    @Override
    public Single<Device> convert(Bundle bundle) {
        byte[] datagramOctets = bundle.getByteArray("DatagramOctets");
        AppLog.debug("Event Command", "Byte data " + new String(datagramOctets));
        return null;
    }
}
