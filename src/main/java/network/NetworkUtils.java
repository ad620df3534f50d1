package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratalor.syrotix.ui.SmartHomeApp;

/**
 * Follows the network connection: isConnected holds the state as of the last connectivity
 * broadcast, and the state at first use before that. BaseActivity registers it for
 * CONNECTIVITY_ACTION.
 */
public class NetworkUtils extends BroadcastReceiver {

    public static volatile boolean isConnected = isNetworkAvailable(SmartHomeApp.getAppContext());

    @Override
    public void onReceive(Context context, Intent intent) {
        isConnected = isNetworkAvailable(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
