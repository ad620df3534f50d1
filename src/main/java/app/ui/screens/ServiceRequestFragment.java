/*
 * A service request menu screen with four entry points. Two buttons ask the hosting DrawerActivity
 * to switch screens, one starts InstallationActivity, and the status text opens the user's service
 * history page in a custom tab. onCreate turns on the options menu, onCreateView sets up the
 * toolbar and listeners, and back or up closes the activity.
 */
package app.ui.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.installation.InstallationActivity;

import app.syrotix.util.AppUtils;

import app.databinding.ServiceBinding;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

public class ServiceRequestFragment extends BaseFragment {

    private ServiceBinding binding;
    /**
     * Set in onAttach only for a DrawerActivity host and cleared in onDestroyView; the two request
     * buttons dereference it.
     */
    private DataCallback activityCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ServiceBinding.inflate(inflater, container, false);
        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle("Service Request");
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // getActivity can return null, so the toolbar is installed only when an activity is
        // attached.
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setupListeners();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activityCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DrawerActivity) {
            activityCallback = (DataCallback) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned on in onCreate rather than onCreateView; either way the home arrow reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    private void onNewRequestClick(View v) {
        // Screens 30010 and 30011 are both opened with the forward transition through the drawer
        // host.
        activityCallback.onScreenSelected(30010, BaseActivity.TRANSITION_FORWARD);
    }

    private void onPreviousRequestClick(View v) {
        activityCallback.onScreenSelected(30011, BaseActivity.TRANSITION_FORWARD);
    }

    private void openInstallation(View v) {
        // Starts a separate activity with screen id 50000 in its extras, using the forward
        // transition.
        Intent intent = new Intent(getContext(), InstallationActivity.class);
        intent.putExtra("fragment_id", 50000);
        startActivityWithTransition(intent, BaseActivity.TRANSITION_FORWARD);
    }

    private void openServiceHistory(View v) {
        String baseUrl = AppUtils.isSupported() ? "https://app-backend.example/app/v1/user/"
                : "https://app-backend-dev.example/app/v1/user/";
        // The page address joins the chosen base, the user id from the key_user_id preference and
        // "/service-history".
        String url = baseUrl + AppUtils.getPrefString("key_user_id", "") + "/service-history";
        AppUtils.openCustomTab(requireContext(), url);
    }

    private void setupListeners() {
        binding.callButton.setOnClickListener(this::openInstallation);
        binding.bookButton.setOnClickListener(this::onNewRequestClick);
        binding.reportButton.setOnClickListener(this::onPreviousRequestClick);
        binding.statusText.setOnClickListener(this::openServiceHistory);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean handleBackPress() {
        // Ends the activity with the back transition and returns true to report the back press as
        // handled.
        finishActivity(BaseActivity.TRANSITION_BACK);
        return true;
    }
}
