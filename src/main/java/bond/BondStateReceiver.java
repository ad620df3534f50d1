/*
 * Forwards Bluetooth bond state broadcasts to a listener. onReceive passes on only
 * ACTION_BOND_STATE_CHANGED intents, with their device and new bond state.
 */
package bond;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the bond state changes of remote devices to its listener.
 */
public class BondStateReceiver extends BroadcastReceiver {

    public interface Listener {
        void onBondStateChanged(BluetoothDevice device, int state);
    }

    private final Listener listener;

    public BondStateReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // If the extra is missing, the listener receives BluetoothDevice.ERROR in place of a
            // bond state.
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            listener.onBondStateChanged(device, state);
        }
    }
}
