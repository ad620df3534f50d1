/*
 * Sends a two-byte command through the mesh queue to the current device: the fixed code, then the
 * bundle's "data" value.
 */
package device.command;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.mesh.MeshDataQueue;
import app.bluetooth.Converter;
import io.reactivex.Single;

public class DataCommand implements Converter<Bundle, Bundle> {

    private final int commandCode;

    public DataCommand(int commandCode) {
        this.commandCode = commandCode;
    }

    @Override
    public Single<Bundle> convert( Bundle bundle ) {
        // A missing "data" key reads as 0. Larger values keep only their low 8 bits, e.g. 300 is
        // sent as 44.
        int data = bundle.getInt("data");
        byte[] arr = new byte[] {(byte) commandCode, (byte) data};
        Device deviceIds = bundle.getParcelable("current_device");
        if(deviceIds != null){
            MeshDataQueue.enqueue(deviceIds.getDeviceId(), arr, false, 9);
        }
        return null;
    }
}
