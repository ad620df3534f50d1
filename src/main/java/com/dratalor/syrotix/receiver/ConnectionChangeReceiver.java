package com.dratalor.syrotix.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bluetooth.MeshConnectionThread;

import app.syrotix.util.AppLog;

/**
 * This receiver listens for bluetooth state and ACL connection changes.
 * 1. BT disabled;         (STATE_CHANGED = 10)
 * 2. BT enabled;          (STATE_CHANGED = 12)
 * 3. ACL connected and disconnected events are logged.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectionChangeReceiver";

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // An intent without an action is ignored, because switching on a null String throws a
        // NullPointerException.
        if(null == action)
            return;

        // Bluetooth-based actions
        final MeshConnectionThread btThread = MeshConnectionThread.getInstance(context);
        // Any action other than the three cases below falls through with no effect.
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                AppLog.debug("ACL Connected",
                        "Action: "+action+" "+bd.getName()+" "+bd.getAddress()+" "+bd.getBondState()+" "+bd.getType());
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                AppLog.debug(TAG,"ACL Disconnected");
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // -1 is the fallback when the extra is missing. It matches neither STATE_OFF nor
                // STATE_ON, so nothing is broadcast. The transitional TURNING_ON and TURNING_OFF
                // states are dropped the same way.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                // create an intent for broadcasting information about bluetooth
                Intent bleIntent = new Intent("com.dratalor.syrotix.lb.action.bt.state");

                if(state == BluetoothAdapter.STATE_OFF) {
                    AppLog.info(TAG, "Bluetooth switched Off.");

                    // notify the bt thread that bearer has been disabled
                    btThread.setBearerEnabled(false);

                    // broadcast
                    bleIntent.putExtra("com.dratalor.syrotix.lb.extra.bt.state", false);
                    // This broadcast stays inside the app process. Listeners read the boolean
                    // extra, where false means the bearer is off.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(bleIntent);

                } else if(state == BluetoothAdapter.STATE_ON) {
                    AppLog.info(TAG, "Bluetooth switched On.");

                    // notify the bt thread that bearer has been re-enabled
                    btThread.setBearerEnabled(true);

                    // broadcast
                    bleIntent.putExtra("com.dratalor.syrotix.lb.extra.bt.state", true);
                    // This is the same action and extra as the STATE_OFF branch, with true meaning
                    // the bearer is back on.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(bleIntent);
                }
                break;
        }

    }
}
