/*
 * Runs the device installation flow. The installation request screen is shown first, and
 * onScreenSelected swaps in the add-device or address screen, or leaves for the drawer screen.
 * Three view models come from the shared factory in onCreate, are started in onStart and are
 * stopped in onDestroy, so they must exist before onStart runs. On creation, the current user's
 * pending devices are loaded when the network flag is up; otherwise a snackbar reports the
 * problem. Back presses go first to the last fragment that registered itself.
 */
package com.dratalor.syrotix.ui.installation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.installation.ui.AddDeviceFragment;
import app.installation.ui.InstallationRequestFragment;
import app.installation.ui.SelectAddressFragment;
import app.syrotix.util.AppUtils;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Data;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import network.NetworkUtils;

/**
 * Hosts the installation flow screens in cl_installation_container and switches between them by
 * code through onScreenSelected.
 */
public class InstallationActivity extends BaseActivity
        implements BaseFragment.DataCallback, BaseFragment.BackHandler {

    private ServiceViewModel installationViewModel;
    private UserAccountViewModel deviceViewModel;
    private PlaceViewModel discoveryViewModel;
    /**
     * Holds the last fragment passed to registerFragment, and a later registration replaces it.
     * While it is null, back presses go straight to the default handling.
     */
    private BaseFragment dialogHost;

    /**
     * All three view models come from one factory and are scoped to the target activity, so
     * repeated calls with the same activity return the same instances.
     */
    private void initViewModels(FragmentActivity target) {
        if (target != null) {
            AppViewModelFactory appViewModelFactory =
                    AppViewModelFactory.getInstance(target.getApplication());
            installationViewModel =
                    ViewModelProviders.of(target, appViewModelFactory).get(ServiceViewModel.class);
            deviceViewModel =
                    ViewModelProviders.of(target, appViewModelFactory).get(UserAccountViewModel.class);
            discoveryViewModel =
                    ViewModelProviders.of(target, appViewModelFactory).get(PlaceViewModel.class);
        }
    }

    @Override
    public void onDataSelected(Data selectedData, int actionId, int value) {
        // Only action 20001 is handled. For that action, selectedData must be a Place or the cast
        // throws ClassCastException. The place goes to the drawer under "selected_place", along
        // with fragment_id 20001.
        if(actionId==20001) {
            Intent drawerIntent = new Intent(this, DrawerActivity.class);
            drawerIntent.putExtra("fragment_id", 20001);
            drawerIntent.putExtra("selected_place", (Place) selectedData);
            startActivityWithTransition(drawerIntent, TRANSITION_FORWARD);
        }
    }

    @Override
    public void onScreenSelected(int position, int transitionDirection) {
        switch (position) {
            // Opens the same destination as onDataSelected's 20001, but without a selected place
            // extra.
            case 20001:
                Intent drawerIntent = new Intent(this, DrawerActivity.class);
                drawerIntent.putExtra("fragment_id", 20001);
                startActivityWithTransition(drawerIntent, TRANSITION_FORWARD);
                break;
            case 50001:
                replaceFragmentWithTransition(new AddDeviceFragment(),
                        R.id.cl_installation_container, transitionDirection);
                break;
            case 50002:
                replaceFragmentWithTransition(new SelectAddressFragment(),
                        R.id.cl_installation_container, transitionDirection);
                break;
            // Any code without its own case, including the 50000 sent from onCreate, shows the
            // installation request screen.
            default:
                replaceFragmentWithTransition(new InstallationRequestFragment(),
                        R.id.cl_installation_container, transitionDirection);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The registered fragment can consume the press by returning true from handleBackPress;
        // otherwise the default back handling runs.
        if (dialogHost == null || !dialogHost.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation);
        initViewModels(this);
        onScreenSelected(50000,
                TRANSITION_FORWARD);
        // A null user skips the pending device load and shows no message.
        User currentUser = deviceViewModel.user.get();
        if (currentUser!=null) {
            if (NetworkUtils.isConnected) {
                installationViewModel.loadPendingDevices(currentUser.getId());
            }
            else {
                AppUtils.showSnackbar("No internet!\n Unable to get devices");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the installation view model's pending serials; the other two view models are
        // stopped to undo their onStart calls.
        if (installationViewModel != null) {
            installationViewModel.pendingSerials.clear();
        }
        if (deviceViewModel != null) {
            deviceViewModel.onStop();
        }
        if (discoveryViewModel != null) {
            discoveryViewModel.onStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate each time the activity becomes visible, so the view models assigned
        // there already exist.
        deviceViewModel.onStart();
        discoveryViewModel.onStart();
    }

    @Override
    public void registerFragment(BaseFragment fragment) {
        dialogHost = fragment;
    }
}
