/*
 * Logs a stream-data event's datagram as text in the platform default charset and returns null; a
 * null datagram makes the String constructor throw.
 */
package app.device.bundle;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.bluetooth.Converter;
import io.reactivex.Single;
import app.syrotix.util.AppLog;

public class StreamDataLogger implements Converter<Bundle, Device> {

    @Override
    public Single<Device> convert(Bundle bundle) {
        byte[] datagramOctets = bundle.getByteArray("DatagramOctets");
        AppLog.debug("Event Command", "Stream data " + new String(datagramOctets));
        return null;
    }
}
