/*
 * Main screen that hosts device fragments and shows a sliding connection-status bar. onCreate
 * wires the view models, registers stateObserver on the connection view model's uiState, loads the
 * first fragment and registers a local broadcast receiver; onDestroy undoes each of these.
 * onResume pushes the current Bluetooth state into uiState, and stateObserver turns each change
 * into a showConnectionState call, which drives a countdown timer and the bar's views. Fragments
 * navigate by passing a screen id to onDataSelected or onScreenSelected, and one registered
 * fragment may claim back presses. An in-app update check starts at creation, and its result
 * returns to onActivityResult under request code 7.
 */
package com.dratalor.syrotix.ui.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Data;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;

import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.BluetoothActivity;

import app.device.ui.AddDeviceFragment;
import app.device.ui.DeviceSettingsFragment;
import app.device.ui.FanHostCallback;
import app.device.ui.ScanDialogFragment;

import app.resources.AppViewModelFactory;

import connection.ConnectionState;

/**
 * Relies on the Bluetooth base activity for bluetoothService, the resumed flag and
 * checkPermissions, all used below.
 */
public class Dashboard extends BluetoothActivity implements BaseFragment.DataCallback, BaseFragment.BackHandler {

    private DeviceViewModel connectionViewModel; // For connection
    private PlaceViewModel placeViewModel;

    private static final String logTag = Dashboard.class.getSimpleName();

    /**
     * Non-null only while a connecting countdown runs; showConnectionState uses this to avoid
     * starting a second countdown.
     */
    private CountDownTimer countDownTimer;
    private ConstraintLayout snackbarLayout;
    private Animation showAnimation, hideAnimation;

    private AppUpdateManager appUpdateManager;

    // Receiver for messages from the FCM code
    private BroadcastReceiver intentReceiver;

    /**
     * Index into the snackbar title and subtitle arrays, reset to 0 whenever a new countdown
     * starts.
     */
    private int tickCount = 0;

    /**
     * Only the most recently registered fragment is asked about back presses.
     */
    private BaseFragment backHandler;

    private void checkInAppUpdate() {
        AppLog.debug(logTag, "Checking for in-app updates");
        // The result arrives later on the completion listener, so onCreate does not wait for it.
        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(this::handleUpdateInfo);
    }

    private void handleUpdateInfo(Task<AppUpdateInfo> task) {
        if (task.isSuccessful()) {
            AppUpdateInfo appUpdateInfo = task.getResult();
            // Starts the flow when availability is 2 and update type 1 is allowed, or when
            // availability is 3. The value 1 is logged as up to date, and any other value is
            // logged together with the install status.
            if ((appUpdateInfo.updateAvailability() == 2
                    && appUpdateInfo.isUpdateTypeAllowed(1))
                    || appUpdateInfo.updateAvailability() == 3) {
                try {
                    // Request code 0x7 is the 7 that onActivityResult checks for.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, 0x7);
                } catch (IntentSender.SendIntentException sie) {
                    AppLog.error(logTag, "Error sending app update intent", sie);
                }
            } else if (appUpdateInfo.updateAvailability() == 1) {
                AppLog.debug(logTag, "App up to date");
            } else {
                AppLog.debug(logTag, "Some problem occurred checking in-app update : " + appUpdateInfo.updateAvailability() + ", " + appUpdateInfo.installStatus());
            }
        } else {
            AppLog.error(logTag, "In-App update check failed.", task.getException());
        }
    }


    private void hideSnackbar() {
        // The visibility check keeps the delayed hide after CONNECTED from replaying the animation
        // when the bar is already gone, for example after BT_OFF.
        if (snackbarLayout.getVisibility() == View.VISIBLE) {
            // hide status view
            snackbarLayout.startAnimation(hideAnimation);
            snackbarLayout.setVisibility(View.GONE);
        }
    }

    private void initViewModels(FragmentActivity activity) {
        if (activity != null) {
            AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
            connectionViewModel = ViewModelProviders.of(activity, factory).get(DeviceViewModel.class);
            // connectionViewModel is scoped to the given activity, while placeViewModel is always
            // scoped to this one. onCreate passes this, so both follow the Dashboard's lifetime.
            placeViewModel = ViewModelProviders.of(this, factory).get(PlaceViewModel.class);
            placeViewModel.loadPlaces();
        }
    }

    private void showConnectionState(ConnectionState.ResultState state) {
        TextView statusTitle = findViewById(R.id.snackbar);
        TextView statusDetail = findViewById(R.id.snackbar2);
        ImageView statusImage = findViewById(R.id.iv_snackbar_icon);

        switch (state) {
            case CONNECTING:
                findViewById(R.id.bt_retry).setVisibility(View.GONE);
                findViewById(R.id.pb_connection).setVisibility(View.VISIBLE);
                // A repeated CONNECTING notification, such as the one onResume forces, leaves a
                // running countdown alone instead of restarting it and replaying the show
                // animation.
                if (countDownTimer == null) {
                    tickCount = 0;
                    snackbarLayout.setVisibility(View.VISIBLE);
                    snackbarLayout.startAnimation(showAnimation);

                    statusImage.setImageResource(R.drawable.snackbar_drawable);
                    // Runs for 60 seconds with a tick about every 10 seconds. The first tick comes
                    // right after start, so the first message appears at once.
                    countDownTimer = new CountDownTimer(60000, 10000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Only indices 0 to 4 are read, so each array needs at least five
                            // entries. Later ticks just count up, and the fifth message stays
                            // until onFinish.
                            if (tickCount < 5) {
                                statusDetail.setText(getResources().getStringArray(R.array.snackbar_subtitle)[tickCount]);
                                statusTitle.setText(getResources().getStringArray(R.array.snackbar_title)[tickCount]);
                                statusImage.setImageLevel(tickCount);
                            }
                            tickCount++;
                        }

                        @Override
                        public void onFinish() {
                            findViewById(R.id.bt_retry).setVisibility(View.VISIBLE);
                            findViewById(R.id.pb_connection).setVisibility(View.GONE);

                            statusTitle.setText(getString(R.string.retry_title));
                            statusDetail.setText(getString(R.string.retry_subtitile));
                            statusImage.setImageResource(R.drawable.ic_error);
                            // After 60 seconds without CONNECTED, the service's attempt is stopped
                            // and the retry button is shown.
                            bluetoothService.stopConnecting();
                            // Cleared so the next CONNECTING state starts a fresh countdown.
                            countDownTimer = null;
                        }

                    }.start();
                }
                break;
            case CONNECTED:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                findViewById(R.id.bt_retry).setVisibility(View.GONE);
                findViewById(R.id.pb_connection).setVisibility(View.GONE);

                statusTitle.setText(getString(R.string.connected_title));
                statusDetail.setText(getString(R.string.connected_subtitle));
                statusImage.setImageResource(R.drawable.ic_connected);

                // The connected text stays for 2 seconds before hideSnackbar slides the bar out.
                new Handler().postDelayed(this::hideSnackbar, 2000);
                break;
            // Hides at once and cancels any countdown, so onFinish cannot later show the retry
            // state while Bluetooth is off.
            case BT_OFF:
                snackbarLayout.startAnimation(hideAnimation);
                snackbarLayout.setVisibility(View.GONE);

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
        }
    }

    /*
        Shows the fragment for the given id in the device container.
    */
    @Override
    public void onDataSelected(Data model, int nextFragmentID, int orientation) {
        Bundle bundle = new Bundle();
        Fragment fragment;

        // Ids 20000, 20004, 20002 and 20003 replace the device container, using orientation for
        // the transition. Id 20007 opens the scan dialog, and any other id does nothing.
        switch (nextFragmentID) {
            // Dashboard
            case 20000:
                fragment = new DashboardFragment();
                replaceFragmentWithTransition(fragment, R.id.fl_device_container, orientation);
                break;

            case 20004:
                fragment = new FanHostCallback();
                replaceFragmentWithTransition(fragment, R.id.fl_device_container, orientation);
                break;
            case 20002:
                fragment = new AddDeviceFragment();
                replaceFragmentWithTransition(fragment, R.id.fl_device_container, orientation);
                break;

            // settings
            case 20003:
                fragment = new DeviceSettingsFragment();
                // Only this screen reads the model, and the model must be a Device because it is
                // cast before being stored.
                bundle.putParcelable("selected_device", (Device) model);
                fragment.setArguments(bundle);
                replaceFragmentWithTransition(fragment, R.id.fl_device_container, orientation);
                break;

            // show dialog search devices for adding
            case 20007:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Any existing dialog tagged scanFrag is removed in the same transaction, so at
                // most one scan dialog stays in the fragment manager.
                Fragment prev = getSupportFragmentManager().findFragmentByTag("scanFrag");
                if (prev != null) {
                    ft.remove(prev);
                }
                // Create and show the dialog.
                ft.setCustomAnimations(R.anim.top_in, R.anim.bottom_out);
                // Added to the back stack, so pressing back pops the dialog's transaction.
                ft.addToBackStack(null);
                ScanDialogFragment newFragment = new ScanDialogFragment();
                newFragment.show(ft, "scanFrag");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In-App update result
        if (requestCode == 7) {
            // Both outcomes are only logged; nothing else reacts to the update result.
            if (resultCode != RESULT_OK) {
                AppLog.debug(logTag, "In app update failed : " + resultCode);
            } else {
                AppLog.debug(logTag, "In app update accepted by user");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The registered fragment gets the first chance. The default behaviour runs when no
        // fragment is registered or when it returns false.
        if (backHandler == null || !backHandler.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pass a null saved instance state so that fragments are not restored.
        super.onCreate(null);

        // If the base-class setup has already finished the activity, the rest of the setup is
        // skipped.
        if (isFinishing()) {
            return;
        }

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Check for updates
        checkInAppUpdate();

        setContentView(R.layout.activity_dashboard);

        // setup view models
        initViewModels(this);
        if (connectionViewModel != null) {
            connectionViewModel.onStart();
            // Removed again in onDestroy. The first state arrives when onResume forces a
            // notification.
            connectionViewModel.uiState.addOnPropertyChangedCallback(stateObserver);
        }
        // The place model follows the mesh service binding (65534) and place re-syncs while the
        // Dashboard is up, so the mesh gets the selected place's network key.
        if (placeViewModel != null) {
            placeViewModel.onStart();
        }

        snackbarLayout = findViewById(R.id.cl_snackbar);
        // Connection status bar slide in and out animations
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.view_show);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.view_hide);

        // Place not set!!
        if (placeViewModel.loadingPlaces.get()) {
            // Display message top snackbar
            AppUtils.showSnackbar("No Place Found! \n Please Add A Place to Continue");
            // Navigate to Add Place Fragment
            Intent intent = new Intent(this, DrawerActivity.class);
            // The id 20001 is passed under fragment_id. This activity does not finish, so the
            // dashboard fragment below still loads.
            intent.putExtra("fragment_id", 20001);
            startActivity(intent);
        }
        // With the saved state passed as null, DashboardFragment is the only initial content in
        // the container.
        replaceFragment(new DashboardFragment(), R.id.fl_device_container);

        // The full sync runs on every creation, whereas onNewIntent only starts startSync.
        AppUtils.startFullSync();

        setupRetryButton();

        // Create an intent receiver to handle messages sent by the FCM code
        intentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("feedback".equals(intent.getStringExtra("cmd"))) {
                    // Feedback broadcasts that arrive while the activity is not resumed are
                    // dropped, not queued.
                    if(!resumed) {
                        return;
                    }
                    // open the forwarded intent
                    Intent fcm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    // The intent to open travels in EXTRA_INTENT and is started with the upward
                    // transition.
                    startActivityWithTransition(fcm, BaseActivity.TRANSITION_UP);
                }
            }
        };
        // Local broadcasts stay inside the app process; onDestroy unregisters this receiver.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(intentReceiver, new IntentFilter("com.dratalor.syrotix.action.fcm"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (connectionViewModel != null) {
            // Removed before stopping so the view model cannot call back into the views of a
            // destroyed activity.
            connectionViewModel.uiState.removeOnPropertyChangedCallback(stateObserver);
            connectionViewModel.onStop();
        }
        if (placeViewModel != null) {
            placeViewModel.onStop();
        }

        // Cancelling stops a pending onFinish from touching views and the service after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (intentReceiver != null) {
            LocalBroadcastManager.getInstance(this).
                    unregisterReceiver(intentReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null) {
            // Only an extra cmd equal to sync has an effect; other new intents are ignored here.
            if ("sync".equals(intent.getExtras().getString("cmd"))) {
                AppUtils.startSync();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Request for the current connection state from service.
        if (bluetoothService.isBluetoothEnabled()) {
            if (!bluetoothService.isConnected()) {
                // The state is read from the service on each resume: enabled but not connected
                // maps to CONNECTING, connected maps to CONNECTED, and disabled maps to BT_OFF.
                connectionViewModel.uiState.set(ConnectionState.ResultState.CONNECTING);
            } else {
                connectionViewModel.uiState.set(ConnectionState.ResultState.CONNECTED);
            }
        } else {
            connectionViewModel.uiState.set(ConnectionState.ResultState.BT_OFF);
        }

        // Notify observers so the UI is updated with the current state.
        connectionViewModel.uiState.notifyChange();
    }

    private void setupRetryButton() {
        findViewById(R.id.bt_retry).setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View v) {
        // Retry goes back through the base-class permission check rather than calling the service
        // directly.
        checkPermissions();
    }

    /*
        Shows the fragment for the given id.
    */
    @Override
    public void onScreenSelected(int from, int to) {
        // The first argument is used as the screen id and the second as the transition
        // orientation, with a null model.
        onDataSelected(null, from, to);
    }

    // Callback to register customization device for possible back event propagation.
    @Override
    public void registerFragment(BaseFragment fC) {
        // A later registration replaces an earlier one, and nothing here clears it.
        backHandler = fC;
    }

    /**
     * Built by the field initializer before onCreate runs, so it exists when it is registered. It
     * ignores any observable other than uiState.
     */
    private Observable.OnPropertyChangedCallback stateObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int e) {
            if (observable == connectionViewModel.uiState) {
                AppLog.debug(logTag, "Received state" + connectionViewModel.uiState.get());
                showConnectionState(connectionViewModel.uiState.get());
            }
        }
    };
}
