/*
 * Registers ConnectionChangeReceiver and NetworkUtils on the application, as the app does, and
 * drives them with broadcasts. After each broadcast the main looper is idled so the receivers run
 * before the assertions. Bluetooth state changes must reach a local broadcast, and connectivity
 * changes must update the static NetworkUtils.isConnected.
 */
package com.dratalor.syrotix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import network.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

    /**
     * Registered as MeshConnectionThread and BaseActivity register them: Bluetooth off and on reach
     * the screens' local broadcast (transitional states don't), and NetworkUtils follows the
     * connection.
     */
    @Test
    public void bluetoothStateIsForwardedAndConnectivityFollowed() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered on the application context, so system broadcasts sent through app reach it.
        app.registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        List<Boolean> forwarded = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras read as true, so a false entry can only come from an explicit
                // "off" extra.
                forwarded.add(intent.getBooleanExtra("com.dratalor.syrotix.lb.extra.bt.state", true));
            }
        }, new IntentFilter("com.dratalor.syrotix.lb.action.bt.state"));
        // The receiver's first call creates MeshConnectionThread, which registers one more.
        bluetooth(app, BluetoothAdapter.STATE_OFF);
        // Only the last entry is checked, because the first broadcast may be forwarded more than
        // once once MeshConnectionThread registers its own receiver.
        assertEquals(false, forwarded.get(forwarded.size() - 1));
        // The count taken here lets the next step prove that a transitional state adds no entry.
        int count = forwarded.size();
        bluetooth(app, BluetoothAdapter.STATE_TURNING_ON);
        assertEquals(count, forwarded.size());
        bluetooth(app, BluetoothAdapter.STATE_ON);
        assertEquals(true, forwarded.get(forwarded.size() - 1));

        app.registerReceiver(new NetworkUtils(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Kept so the real network can be restored after simulating no network.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the next broadcast must set isConnected to false.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkUtils.isConnected);
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkUtils.isConnected);
    }

    /**
     * Sends the state change and runs the main looper so every registered receiver has handled it
     * before returning.
     */
    private static void bluetooth(Application app, int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
