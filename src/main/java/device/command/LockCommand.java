/*
 * Queues a six-byte lock command for the current device. The payload is the code, the device's
 * config version as one byte, and the first four bytes of the nonce held by BaseViewModel.
 */
package device.command;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.viewmodel.BaseViewModel;

import app.syrotix.util.AppLog;
import app.mesh.MeshDataQueue;
import app.bluetooth.Converter;
import io.reactivex.Single;

public class LockCommand implements Converter<Bundle, Bundle> {

    private final int commandCode;

    public LockCommand(int commandCode) {
        this.commandCode = commandCode;
    }

    @Override
    public Single<Bundle> convert( Bundle bundle ) {
        // The bundle must carry "current_device". A null here throws NullPointerException on the
        // next statement.
        Device deviceIds = bundle.getParcelable("current_device");
        // BaseViewModel.nonce must hold at least four bytes when this runs.
        byte[] arr = new byte[] {(byte)commandCode, (byte)deviceIds.getCnfVersionUpdate()
                ,BaseViewModel.nonce[0],BaseViewModel.nonce[1],BaseViewModel.nonce[2],BaseViewModel.nonce[3]};
        AppLog.debug("Event Command", ">>>>>>>>>Get Lock Sent");
        MeshDataQueue.enqueue(deviceIds.getDeviceId(), arr, false, 1);
        return null;
    }
}
