package app.ui.base;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import app.bluetooth.MeshConnectionThread;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.PermissionRequester;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.services.CSRService;

import androidx.core.app.ActivityCompat;
import repository.RepositoryFactory;
import repository.RepositoryProvider;

/**
 * This class is used to check various permissions for Bluetooth and location services which are required by the bluetooth devices.
 * It also stops CSRService on restart and starts it on stop on Android versions below O.
 */
public abstract class BluetoothActivity extends BaseActivity {


    private static final String TAG2 = "i";
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * These are the permissions to be checked or requested for bluetooth functionality.
     */
    private static final String[] BLUETOOTH_PERMISSIONS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.READ_PHONE_STATE

    };
    /**
     * This is the object to check the location permission.
     */
    private PermissionRequester permissionHelper;
    private AlertDialog btDisabledDialog;
    /**
     * To navigate to location enable flow in case the location is not enabled.
     */
    private AlertDialog locationDialog;
    /**
     * The broadcast Receiver to listen to bluetooth state changes.
     */
    private BroadcastReceiver btStateReceiver;
    /**
     * This boolean is used to show that the receiver is registered so that it can be released by calling {@link LocalBroadcastManager#unregisterReceiver(BroadcastReceiver)}
     */
    private boolean receiverRegistered;
    /**
     * This is the interface used to connect the physical bluetooth device.
     */
    protected MeshConnectionThread bluetoothService;
    /**
     * The intent for CSRService.
     */
    private Intent serviceIntent;


    /**
     * To Start the bluetooth flow. This method registers the bluetooth state receiver and checks if the bluetooth is turned on or not.
     * If not then it shows a dialog to ask the user to turn on the bluetooth. If the bluetooth is turned on then it dismisses the dialog and enables bluetooth.
     */
    private void startBluetoothFlow() {
        // receiverRegistered marks this registration so onStop unregisters only a receiver that
        // was actually registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(btStateReceiver, new IntentFilter("com.dratalor.syrotix.lb.action.bt.state"));
        receiverRegistered = true;
        if (!bluetoothService.isBluetoothEnabled()) {
            showBtDialog();
        } else {
            dismissBtDialog();
            enableBluetooth();
        }
    }

    /**
     * To check if the Location Service is enabled or not.If the location service is enabled, then start the bluetooth flow.
     */
    private void checkLocationThenStart() {
        boolean isLocationEnabled;
        // Below M no check is made and location counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isLocationEnabled = isLocationEnabled();
        } else {
            isLocationEnabled = true;
        }
        if (!isLocationEnabled) {
            // Dismissing before showing keeps a single visible instance when this runs more than
            // once.
            if (locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            locationDialog.show();
        } else {
            startBluetoothFlow();
        }

    }

    /**
     * This is the method to dismiss the alert dialog if it is showing.
     */
    private void dismissBtDialog() {
        if (btDisabledDialog.isShowing()) {
            btDisabledDialog.dismiss();
        }
    }

    /**
     * This is the method to check for the Location Enabled or not. This method uses two different APIs to get the information.
     *
     * @return true - If the Location Service is enabled.
     * false - If the Location Service is NOT enabled.
     */
    private boolean isLocationEnabled() {
        // From P the LocationManager answers directly; earlier versions read LOCATION_MODE from
        // secure settings, and a missing value counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager)
                    this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        }
        int mode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        return (mode != Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * To open the location settings screen to enable the Location Service.
     */
    private void openLocationSettings() {
        // If no activity handles the settings intent, the user is told and this activity finishes,
        // because the flow cannot go on without location.
        try {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            AppUtils.showSnackbar("Cannot open GPS Settings screen");
            finish();
        }
    }

    /**
     * To enable the bluetooth once all the conditions satisfy. This is the method which initiates the enabling by getting the default adapter.
     */
    private void enableBluetooth() {
        // Adapter enable is asynchronous, so the state may still read off right after; the dialog
        // then shows again, and the state broadcast calls this method again once Bluetooth turns
        // on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
        /*
         * Check again if BT is enabled
         * and appropriately handle reconnect
         */
        if (!bluetoothService.isBluetoothEnabled()) {
            showBtDialog();
        } else {
            dismissBtDialog();
            bluetoothService.reconnect();
        }
    }

    /**
     * To show the Bluetooth turned off dialog, dismissing it first if it is already showing
     */
    private void showBtDialog() {
        // Dismiss first so repeated calls never stack two dialogs.
        dismissBtDialog();
        btDisabledDialog.show();
    }

    /**
     * Sets up the foundation components:
     * -requests the bluetooth permissions on Android S and above
     * -bluetoothService - obtained from the bluetooth repository
     * -permissionHelper - checks the Location Permission
     * -btStateReceiver - reacts to bluetooth state broadcasts
     * -dialogs for bluetooth and location settings
     *
     * @param savedInstanceState - If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).  Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * the base class may already have finished this activity
         */
        if (isFinishing()) {
            return;
        }
        //Bluetooth permissions
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_SCAN)!= PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_CONNECT)!= PackageManager.PERMISSION_GRANTED) {
            // Requests are made only from S, where BLUETOOTH_SCAN and BLUETOOTH_CONNECT are
            // runtime permissions; below S nothing is requested even if a check failed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Code 2 keeps this result away from the location helper, which answers code 1.
                ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS, 2);
            }
        }

        // When getProvider(1) returns null, bluetoothService stays null; onDestroy checks for that before
        // disconnecting.
        RepositoryProvider<MeshConnectionThread> bluetoothProvider =
                (RepositoryProvider<MeshConnectionThread>) RepositoryFactory.getProvider(1);
        if (null != bluetoothProvider) {
            bluetoothService = bluetoothProvider.getRepository();
        }
        serviceIntent = new Intent(this, CSRService.class);
        // The location flow starts only through this helper, whose grant callback is
        // checkLocationThenStart.
        permissionHelper = new PermissionRequester(this, Manifest.permission.ACCESS_FINE_LOCATION,
                this::checkLocationThenStart)
                .setRationaleMessage("Location Access", "Please allow Location Permission for app to work.")
                .setDeniedMessage("Location Permission Disabled",
                        "Please enable Location Permission in Settings");


        // Created here so it exists before startBluetoothFlow registers it.
        btStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if ("com.dratalor.syrotix.lb.action.bt.state".equals(intent.getAction())) {
                    // A missing state extra reads as disabled and shows the dialog.
                    boolean enabled = intent.getBooleanExtra("com.dratalor.syrotix.lb.extra.bt.state", false);
                    if (!enabled) {
                        /*
                         *  Bluetooth is turned off, so show buttons for enabling it
                         */
                        showBtDialog();
                    } else {
                        /*
                         * Bluetooth is turned on, so dismiss the dialog and enable.
                         */
                        btDisabledDialog.dismiss();
                        enableBluetooth();
                    }
                }
            }
        };
        // Quit in either dialog finishes the activity; the bluetooth dialog's positive button
        // retries enableBluetooth.
        btDisabledDialog = AppUtils.createGenericDialog(this, "BLUETOOTH",
                "This app works on Bluetooth, Please turn it on.", false, getString(R.string.bt_ok),
                this::enableBluetooth, "Quit", this::finish);
        locationDialog = AppUtils.createGenericDialog(this, "Grant Location Access",
                "Please enable Location Access to search \nfor nearby devices", false, "OK",
                this::openLocationSettings, "Quit", this::finish);

    }

    /**
     * Disconnects the bluetooth service when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG2, "Destroy Called ***********");
        if (bluetoothService != null) {
            bluetoothService.disconnectFromBridge();
        }

    }


    /**
     * This method is for the permission requested callback
     *
     * @param requestCode  - The request code for the request that was granted/denied to location.
     * @param permissions  - The permissions
     * @param grantResults - The state of granted permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // The helper sees the result first; the superclass gets it only when the helper returns
        // false.
        if (!permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stops CSRService when the activity is restarted.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.debug(TAG2, "App RESUMED from RECENT TASKS");
        // CSRService runs only while the activity is out of view: it is started in onStop below O
        // and stopped here on return.
        stopService(serviceIntent);

    }


    /**
     * Checks the location permission each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so permission and location are checked again after returning from
        // the settings screens.
        checkPermissions();

    }

    /**
     * Unregisters the bluetooth state receiver and, below Android O, starts CSRService.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipped when startBluetoothFlow never ran, since that is the only place the receiver is
        // registered.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(btStateReceiver);
        }
        AppLog.debug(TAG2, "APP IS IN RECENT LIST");
        // From O, starting a service while the app is in the background can throw
        // IllegalStateException, so the service is started only below O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(serviceIntent);
        }

    }

    /**
     * Initiates permission helper to check permission for location
     */
    public void checkPermissions() {
        permissionHelper.checkPermission();
    }
}
