/*
 * Builds a breeze-mode command from the bundle's UI factor and queues it for the current device
 * over the mesh. Mode 1 sends code, mode and the encoded factor. Mode 2 adds four personalization
 * bytes that BreezeController supplies for the same factor. computeModeFactor encodes the factor
 * as a sign-and-magnitude byte before either payload is built.
 */
package device.command;

import android.os.BaseBundle;
import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.syrotix.util.AppLog;
import app.mesh.MeshDataQueue;
import app.peripheral.BreezeController;
import app.bluetooth.Converter;
import io.reactivex.Single;

public class BreezeCommand implements Converter<Bundle, Bundle> {

    private final static String LOG_TAG = "h";

    private final int commandCode;
    private final int mode;

    public BreezeCommand(int commandCode, int mode) {
        this.commandCode =  commandCode;
        this.mode = mode;
    }

    @Override
    public Single<Bundle> convert( Bundle bundle ) {
        Device deviceIds = bundle.getParcelable("current_device");
        // Bundle.getInt yields 0 when "factor" is absent, which encodes to 0x00.
        int uiFactor = bundle.getInt("factor");
        byte modeFactor = computeModeFactor(uiFactor, mode);

        AppLog.debug(LOG_TAG, "cmd : "+commandCode+", mode : "+mode
        +", uiFactor : "+uiFactor+", modeFactor : "+modeFactor);

        byte[] arr = null;
        if(mode == 1){
            arr = new byte[] {(byte) commandCode, (byte) mode, modeFactor};

        } else if (mode == 2){
            BaseBundle personalBundle = BreezeController.getPersonalizationBundle(uiFactor);
            // Each personalization value is cast to one byte, so a value above 127 is sent as its
            // low 8 bits and shows as negative in the debug line below, e.g. 200 logs as -56.
            arr = new byte[] {
                    (byte) commandCode,
                    (byte) mode,
                    modeFactor,
                    (byte) personalBundle.getInt("key_breeze_mode_personalization_min_value"),
                    (byte) personalBundle.getInt("key_breeze_mode_personalization_max_value"),
                    (byte) personalBundle.getInt("key_breeze_mode_personalization_duration_value_up"),
                    (byte) personalBundle.getInt("key_breeze_mode_personalization_duration_value_down")
            };
            AppLog.debug(LOG_TAG, "min : "+arr[3]+", max : "+arr[4]
            +", dur up : "+arr[5]+", dur down : "+arr[6]);

        }

        if(deviceIds != null){
            // The last argument is 9, as in the data, light, power, speed and two-byte commands.
            // The analytics and lock commands pass 1.
            MeshDataQueue.enqueue(deviceIds.getDeviceId(), arr, false, 9);
        }

        return null;
    }

    // Negative factors are sent as magnitude with the high bit set
    private byte computeModeFactor(int uiFactor, int mode) {
        // Mode 1 doubles the factor first: uiFactor -3 gives -6, then 0x80 | 6 = 0x86. In mode 2 a
        // factor of 5 stays 0x05.
        int modeFactor = (mode == 1) ?  uiFactor * 2 : uiFactor;
        return (byte) ((modeFactor < 0) ? 0x80 | (-1*modeFactor) : modeFactor);
    }
}
