/*
 * Logs a message timeout at error level with the UUID hash from the bundle, and returns null
 * rather than a Single.
 */
package app.device.bundle;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.bluetooth.Converter;
import io.reactivex.Single;
import app.syrotix.util.AppLog;

public class MessageTimeoutLogger implements Converter<Bundle, Device> {

    @Override
    public Single<Device> convert(Bundle bundle) {
        final int uuidHash = bundle.getInt("UUIDHASH31");
        AppLog.error("Event Command", "Message timeout " + uuidHash);
        return null;
    }
}
