/*
 * Packs the bundle's brightness and temperature behind the command code into a three-byte payload
 * and queues it for the current device.
 */
package device.command;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.syrotix.util.AppLog;
import app.mesh.MeshDataQueue;
import app.bluetooth.Converter;
import io.reactivex.Single;

public class LightCommand implements Converter<Bundle, Bundle> {

    private final int commandCode;

    /**
     * Takes an Integer that is unboxed on assignment, so passing null throws NullPointerException.
     */
    public LightCommand(Integer commandCode) {
        this.commandCode = commandCode;
    }

    @Override
    public Single<Bundle> convert( Bundle bundle ) {
        int brightness = bundle.getInt("brightness");
        int temperature = bundle.getInt("temperature");

        AppLog.debug("LightDataCmd", "brightness : "+brightness+", temperature : "+temperature);

        // Each value is cast to a byte, e.g. brightness 255 is sent as 0xFF. The log above still
        // prints 255 because it uses the ints.
        byte[] arr = new byte[] {(byte) commandCode, (byte) brightness, (byte) temperature};
        Device deviceIds = bundle.getParcelable("current_device");
        if(deviceIds != null){
            MeshDataQueue.enqueue(deviceIds.getDeviceId(), arr, false, 9);
        }
        return null;
    }
}
