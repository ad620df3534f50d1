/*
 * Queues a three-byte speed command for the current device. A fixed zero sits between the command
 * code and the speed taken from "data".
 */
package device.command;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.syrotix.util.AppLog;
import app.mesh.MeshDataQueue;
import app.bluetooth.Converter;
import io.reactivex.Single;

public class SpeedCommand implements Converter<Bundle, Bundle> {
    private final int commandCode;

    public SpeedCommand(int commandCode) {
        this.commandCode = commandCode;
    }

    @Override
    public Single<Bundle> convert( Bundle bundle ) {
        int data = bundle.getInt("data");
        // The middle byte is always 0 and only the third byte carries the speed, cut to 8 bits.
        // For example, data 130 is sent as 0x82 and logs below as -126.
        byte[] arr = new byte[] {(byte) commandCode, 0, (byte) data};
        Device deviceIds = bundle.getParcelable("current_device");
        if(deviceIds != null){
            AppLog.debug("Event Command", ">>>>>>>>>SPEED Sent : "+arr[2]+" to :"+deviceIds.getDeviceId());
            MeshDataQueue.enqueue(deviceIds.getDeviceId(), arr, false, 9);
        }
        return null;
    }
}
