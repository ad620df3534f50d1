/*
 * Runs a three-step firmware update flow in one container: device selection (60000), confirmation
 * (60001) and progress (60002). The screens share one FotaViewModel. Changes to its selected
 * device and its started flag move the flow forward, and back navigation moves it back. The
 * activity binds OtauBleService, hands the binder to the view model, and routes the service's
 * messages to the view model through a handler. onDestroy removes the callbacks and the handler
 * and unbinds the service.
 */
package com.dratalor.syrotix.ui.fota;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.services.OtauBleService;
import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

import app.syrotix.util.AppLog;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import firmware.DeviceSelectFragment;
import firmware.UpdateConfirmFragment;

import java.lang.ref.WeakReference;

/**
 * The activity for firmware upgrade which displays selection of devices, and upload progress.
 */
public class FotaActivity extends BaseActivity implements BaseFragment.BackHandler {
    private static final String TAG = "FotaActivity";
    private ServiceConnection serviceConnection;
    /**
     * Non-null only between connection and disconnection; onDestroy checks it before removing the
     * handler.
     */
    private OtauBleService.LocalBinder serviceBinder;

    private BaseFragment currentFragment;
    private FotaViewModel viewModel;
    private MessageHandler handler;
    private Observable.OnPropertyChangedCallback observableCallback;

    /**
     * Holds the activity weakly because the service binder keeps this handler; messages that
     * arrive after the activity is collected are dropped. Each message is passed straight to the
     * view model.
     */
    private static class MessageHandler extends Handler {
        final private WeakReference<FotaActivity> activityRef;

        MessageHandler(FotaActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FotaActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.viewModel.handleServiceMessage(msg);
            }
        }
    }

    private void observeViewModel() {
        observableCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                // A non-null selection advances to confirmation; a change back to null does
                // nothing here.
                if (observable.equals(viewModel.getSelectedDevice())) {
                    if (viewModel.getSelectedDevice().get() != null) {
                        showFragment(60001);
                    }
                }
                else if (observable.equals(viewModel.getUpgradeStarted())) {
                    boolean upgradeStarted = viewModel.getUpgradeStarted().get();
                    // Only a change to true opens the progress screen.
                    if (upgradeStarted) {
                        showFragment(60002);
                    }
                }
            }
        };
        viewModel.getSelectedDevice().addOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeStarted().addOnPropertyChangedCallback(observableCallback);
    }

    private void bindUpdateService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast to the service's local binder type requires the service to run in this
                // process. The handler is registered before the view model receives the binder.
                serviceBinder = (OtauBleService.LocalBinder) iBinder;
                serviceBinder.addHandler(handler);
                viewModel.attachService(serviceBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                serviceBinder = null;
                viewModel.attachService(null);
                AppLog.debug(TAG, "OtaBleService disconnected");
                // Losing the service ends the whole flow rather than leaving a screen without it.
                finishWithTransition(TRANSITION_BACK);
            }
        };
        bindService(new Intent(this, OtauBleService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Back on device selection leaves the activity. On confirmation it steps back to selection
     * unless the view model is ready, in which case the fragment is asked. Any other screen
     * decides for itself, and only when it declines does the default Back run;
     * FirmwareUpdateFragment always accepts.
     */
    void handleBackNavigation() {
        if(currentFragment != null) {
            if (currentFragment instanceof DeviceSelectFragment) {
                finishWithTransition(TRANSITION_BACK);
            } else if (currentFragment instanceof UpdateConfirmFragment && !viewModel.isReady()) {
                showFragment(60000);
            }
            else if (!currentFragment.handleBackPress()) {
                super.onBackPressed();
            }
        }
        else {
            finishWithTransition(TRANSITION_BACK);
        }
    }

    /**
     * 60000 resets the view model first and uses the back transition, so a return to selection
     * starts clean; ids not listed are ignored.
     */
    void showFragment(int fragmentId) {
        switch (fragmentId) {
            case 60000:
                viewModel.reset();
                replaceFragmentWithTransition(new DeviceSelectFragment(), R.id.fl_fota_container, TRANSITION_BACK);
                break;
            case 60001:
                replaceFragmentWithTransition(new UpdateConfirmFragment(), R.id.fl_fota_container, TRANSITION_FORWARD);
                break;
            case 60002:
                replaceFragmentWithTransition(new FirmwareUpdateFragment(), R.id.fl_fota_container, TRANSITION_FORWARD);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fota);

        Toolbar toolbar = findViewById(R.id.toolbar_simple);
        toolbar.setTitle(R.string.firmware_updates);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        viewModel = ViewModelProviders.of(this).get(FotaViewModel.class);
        handler = new MessageHandler(this);
        observeViewModel();

        bindUpdateService();
        // Without the extra, the flow starts at device selection.
        int fragmentId = getIntent().getIntExtra("fragment_id", 60000);
        if(60001 == fragmentId) {
            // The callback from observeViewModel is already registered, so a selection change made
            // here can bring up the confirmation screen; this branch adds no fragment itself.
            viewModel.markReady();
            viewModel.selectDevice((Device) getIntent().getParcelableExtra("selectedDevice"));
        }
        else {
            replaceFragment(new DeviceSelectFragment(), R.id.fl_fota_container);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed so the view model, which can outlive this instance across a configuration
        // change, no longer calls into it.
        viewModel.getSelectedDevice().removeOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeStarted().removeOnPropertyChangedCallback(observableCallback);
        if (serviceBinder != null) {
            serviceBinder.removeHandler(handler);
        }
        // Unbinding is unconditional because serviceConnection is always set in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow takes the same path as the system Back button.
        if (item.getItemId() == android.R.id.home) {
            handleBackNavigation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void registerFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }
}
