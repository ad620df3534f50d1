/*
 * Turns a bundle naming the current device into a one-byte command and queues it for that device
 * over the mesh. The command code alone is the payload.
 */
package device.command;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.syrotix.util.AppLog;
import app.mesh.MeshDataQueue;
import app.bluetooth.Converter;
import io.reactivex.Single;

public class AnalyticsCommand implements Converter<Bundle, Bundle> {

    private final int commandCode;

    public AnalyticsCommand(int commandCode) {
        this.commandCode = commandCode;
    }

    @Override
    public Single<Bundle> convert( Bundle bundle ) {
        // The cast keeps only the low 8 bits of commandCode, e.g. 0x1A5 becomes 0xA5.
        byte[] arr = new byte[] {(byte) commandCode};
        Device deviceIds = bundle.getParcelable("current_device");
        if(deviceIds != null){
            AppLog.debug("Event Command", ">>>>>>>>>Get Analytics Sent");
            MeshDataQueue.enqueue(deviceIds.getDeviceId(), arr, false, 1);
        }
        // Returns null instead of a Single, so callers get no result.
        return null;
    }
}
