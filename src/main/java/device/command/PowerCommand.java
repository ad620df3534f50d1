/*
 * Queues a two-byte power command for the current device, the code then the bundle's "data" value,
 * and logs what was sent.
 */
package device.command;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.syrotix.util.AppLog;
import app.mesh.MeshDataQueue;
import app.bluetooth.Converter;
import io.reactivex.Single;

public class PowerCommand implements Converter<Bundle, Bundle> {

    private final int commandCode;

    public PowerCommand(int commandCode) {
        this.commandCode = commandCode;
    }

    @Override
    public Single convert( Bundle bundle ) {
        int data = bundle.getInt("data");
        // A missing "data" key sends 0.
        byte[] arr = new byte[] {(byte) commandCode, (byte) data};
        Device deviceIds = bundle.getParcelable("current_device");
        // A bundle without "current_device" queues and logs nothing; convert always returns null.
        if(deviceIds != null){
            MeshDataQueue.enqueue(deviceIds.getDeviceId(), arr, false, 9);
            // The log prints arr[1], the byte actually sent, so a data value of 256 logs as 0.
            AppLog.debug("Event Command", "Sending POWER : "+arr[1]+" to Device Id "+deviceIds.getDeviceId());
        }
        return null;
    }
}
