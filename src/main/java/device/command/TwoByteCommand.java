/*
 * Queues a two-byte payload for the current device; the code and value are both fixed at
 * construction. The bundle only says which device.
 */
package device.command;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.mesh.MeshDataQueue;
import app.bluetooth.Converter;
import io.reactivex.Single;

public class TwoByteCommand implements Converter<Bundle, Bundle> {

    private final int commandCode;
    private final int value;

    public TwoByteCommand(int commandCode, int value) {
        this.commandCode = commandCode;
        this.value = value;
    }

    @Override
    public Single<Bundle> convert( Bundle bundle ) {
        // Both ints are cut to their low byte, e.g. a value of -1 is sent as 0xFF.
        byte[] arr = new byte[] {(byte) commandCode, (byte) value};
        Device deviceIds = bundle.getParcelable("current_device");
        if(deviceIds != null){
            MeshDataQueue.enqueue(deviceIds.getDeviceId(), arr, false, 9);
        }
        // Returns null whether or not anything was queued.
        return null;
    }
}
