/*
 * Shows the selected device's settings, drawn from the activity-scoped DeviceViewModel: a name
 * editable in place, warranty dates, and buttons for removal and firmware update. A listener
 * attached in onStart and removed in onStop leaves the screen when the selected device is cleared
 * or has no command converter. The same listener finishes removal once deviceRemoved turns true.
 * Removal goes through a confirm dialog that sends a packet, closes after five seconds and then
 * shows a warning if the screen is still visible. Navigation uses the host's DataCallback, which
 * onAttach sets only for a Dashboard host.
 */
package app.device.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import api.ApiResult;
import app.databinding.DeviceSettingsBinding;
import network.NetworkUtils;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.fota.FotaActivity;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceSettingsFragment extends BaseFragment {
    private static final String TAG = "g0";
    private DeviceSettingsBinding binding;
    private DeviceViewModel viewModel;
    /**
     * Taken from the view model in onCreateView. A rename changes it in place, then onSuccess
     * replaces it with the server's device, and onFailure or the offline path restore it.
     */
    private Device device;
    private BaseFragment.DataCallback callback;
    /**
     * The confirm dialog, closed by onRemovalFinished or onDetach when it is showing.
     */
    private AlertDialog removeDialog;
    /**
     * The selectedDevice branch navigates on the calling thread, while the deviceRemoved branch is
     * run on the UI thread.
     */
    private Observable.OnPropertyChangedCallback viewModelListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {
            if (sender.equals(viewModel.selectedDevice)) {
                // leave this screen if the selected device is gone
                if (viewModel.selectedDevice.get() == null || viewModel.selectedDevice.get().getCommandConverter() == null) {
                    // This leaves the screen when the device is cleared or has no command
                    // converter, the same test used in onStart and handleBackPress.
                    callback.onScreenSelected(20000, BaseActivity.TRANSITION_BACK);
                }

            } else if (sender == viewModel.deviceRemoved) {
                requireActivity().runOnUiThread(this::onRemovalFinished);
            }
        }

        // Acts only while deviceRemoved is true. Setting it back to false notifies this listener
        // again, and that pass sees false and does nothing. Navigation then passes null data to
        // screen 20000.
        private void onRemovalFinished() {
            if (DeviceSettingsFragment.this.viewModel.deviceRemoved.get()) {
                if (removeDialog != null && removeDialog.isShowing()) {
                    removeDialog.dismiss();
                }
                DeviceSettingsFragment.this.viewModel.deviceRemoved.set(false);
                callback.onDataSelected(null, 20000, BaseActivity.TRANSITION_BACK);
            }
        }
    };


    /**
     * Click listeners are bound before the device check. With no selected device the view returns
     * at once, with no device bound and no toolbar set up. Otherwise setUpdateAvailable(false)
     * starts the name field in view mode, since toggleNameEdit reads that flag as the edit mode.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        binding = app.databinding.DeviceSettingsBinding.inflate(layoutInflater, viewGroup, false);
        viewModel = obtainViewModel(requireActivity());

        bindClickListeners();

        device = viewModel.selectedDevice.get();

        if (device == null) {
            callback.onScreenSelected(20000, BaseActivity.TRANSITION_BACK);
            return binding.getRoot();
        }

        binding.setDevice(device);
        binding.setUpdateAvailable(false);
        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle(R.string.device_settings);
        AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
        appCompatActivity.setSupportActionBar(toolbar);

        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Called only after the null check above, because it reads the device's warranty strings.
        formatWarrantyDates();

        return binding.getRoot();
    }


    /**
     * The callback is cleared here, so a removal listener that fires after detach would find it
     * null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        if (removeDialog != null && removeDialog.isShowing()) {
            removeDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // back arrow in actionbar pressed
            handleBackPress();
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Listeners are attached only while the device and its command converter are present;
     * otherwise the screen leaves at once.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(viewModel != null){
            if (viewModel.selectedDevice.get() != null && viewModel.selectedDevice.get().getCommandConverter() != null) {
                viewModel.selectedDevice.addOnPropertyChangedCallback(viewModelListener);
                viewModel.deviceRemoved.addOnPropertyChangedCallback(viewModelListener);
            } else {
                callback.onScreenSelected(20000, BaseActivity.TRANSITION_BACK);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if(viewModel != null){
            // Both listeners are removed whether or not onStart attached them.
            viewModel.deviceRemoved.removeOnPropertyChangedCallback(viewModelListener);

            viewModel.selectedDevice.removeOnPropertyChangedCallback(viewModelListener);
        }
    }

    /**
     * With a usable device, the device itself goes to screen 20004; otherwise the host is sent to
     * screen 20000. Always returns true.
     */
    @Override
    public boolean handleBackPress() {
        if (viewModel.selectedDevice.get() != null && viewModel.selectedDevice.get().getCommandConverter() != null) {
            callback.onDataSelected(viewModel.selectedDevice.get(), 20004, BaseActivity.TRANSITION_BACK);
        } else {
            callback.onScreenSelected(20000, BaseActivity.TRANSITION_BACK);
        }

        return true;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // callback is set only for a Dashboard host. The cast is applied to getActivity(), not to context.
        if (context instanceof Dashboard)
            callback = (BaseFragment.DataCallback) getActivity();
    }

    /**
     * Removes every item already in the menu before super runs, so this screen adds no items of
     * its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a non-cancelable confirm dialog. Its buttons get listeners in the show listener, once
     * the dialog has been shown.
     */
    private void showRemoveDialog() {
        View dView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_remove_device, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setView(dView);

        TextView title = dView.findViewById(R.id.tv_title);
        title.setText(getString(R.string.remove_title));

        TextView message = dView.findViewById(R.id.tv_message);
        message.setText(getString(R.string.device_remove_check_message));

        Button positive = dView.findViewById(R.id.bt_positive);
        positive.setText(getString(R.string.bt_yes));

        Button negative = dView.findViewById(R.id.bt_negative);
        negative.setText(getString(R.string.btn_no));

        removeDialog = builder.create();
        removeDialog.setOnShowListener(dialog -> setupDialogButtons(positive, negative, message, dialog));
        removeDialog.show();
    }

    private void setupDialogButtons(Button positive, Button negative, TextView message, DialogInterface d) {
        positive.setOnClickListener(v -> startDeviceRemoval(negative, positive, message, d, v));
        negative.setOnClickListener(v -> dismissDialogOnly(d, v));
    }

    /**
     * Both buttons are hidden and the message changes once the packet is sent. The dialog closes
     * after a fixed 5000 ms whether or not deviceRemoved was set. If removal finished first,
     * onRemovalFinished has already dismissed it and navigated away.
     */
    private void startDeviceRemoval(Button negative, Button positive, TextView message, DialogInterface d, View view) {
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        message.setText(getString(R.string.removing_device_titile));
        viewModel.sendSelectedDevicePacket();

        new Handler().postDelayed(() -> dismissThenShowWarning(d), 1000 * 5);
    }

    /**
     * isVisible is false once the fragment has left the screen, so the warning appears only if
     * this screen is still shown after the delay.
     */
    private void dismissThenShowWarning(DialogInterface d) {
        d.dismiss();

        if (isVisible()) {
            showRemoveWarning();
        }

    }

    /**
     * Unlike the confirm dialog, this one keeps the builder's default and can be cancelled.
     */
    private void showRemoveWarning() {
        View dView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_remove_warning, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        builder.setView(dView);

        Button done = dView.findViewById(R.id.bt_positive);


        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> bindCancelButton(done, alertDialog, dialogInterface));
        alertDialog.show();
    }

    private static void dismissDialogOnly(DialogInterface d, View view) {
        d.dismiss();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Wires the done button once the warning is showing; a click dismisses the AlertDialog itself.
     */
    private static void bindCancelButton(Button b, AlertDialog dialog, DialogInterface d) {
        b.setOnClickListener(v -> dismissDialog(dialog, v));
    }


    /**
     * The updateAvailable flag serves as edit mode. Turning it on focuses the field, puts the
     * cursor at the end and asks for the keyboard. Turning it off saves when the text differs: old
     * "Hall" and field "Hall 2" while connected rename device to "Hall 2" before the request is
     * sent. Offline, the old name is put back and a snackbar is shown.
     */
    private void toggleNameEdit() {
        Boolean mode = !binding.getUpdateAvailable();

        if (mode) {
            binding.nameEditText.requestFocus();
            binding.nameEditText.setSelection(binding.nameEditText.getText().length());
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.nameEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        binding.setUpdateAvailable(mode);
        binding.editIconView.setImageResource(mode ? R.drawable.ic_done_icon : R.drawable.ic_edit);

        // The old name comes from the view model's device, which may be the same object as device.
        String oldName = viewModel.selectedDevice.get().getName();
        String newName = binding.nameEditText.getText().toString();

        // editing finished and the name has changed.
        if (!mode && !oldName.equals(newName)) {

            if (NetworkUtils.isConnected) {

                // device is changed before the request. onFailure replaces it with the view model's
                // selected device, and onSuccess with the response.
                device.setName(newName.trim());

                // name has been changed. update

                viewModel.editDevice(device, new ApiResult.ApiCallback<Device>() {
                    @Override
                    public void onFailure() {
                        // restore original device
                        device.setName(oldName);
                        device = viewModel.selectedDevice.get();
                        binding.setDevice(device);
                    }

                    @Override
                    public void onSuccess(Device response) {
                        // store updated device.
                        device = response;
                    }
                });

            } else {
                // Offline, the name is restored in place, so the rebinding below shows the
                // unchanged name.
                device.setName(oldName);
                AppUtils.showSnackbar(getString(R.string.no_internet));
            }

            // Runs right after the request is sent, so the locally renamed device is shown before
            // onSuccess or onFailure arrives.
            binding.setDevice(device);
        }


    }

    private void onRemoveClick(View v) {
        showRemoveDialog();
    }

    private void onEditClick(View v) {
        toggleNameEdit();
    }

    /**
     * Opens FotaActivity with a fragment id of 60001 and the selected device as extras, using a
     * forward transition.
     */
    private void openFotaActivity(View v) {
        android.content.Intent intent = new android.content.Intent(requireContext(), FotaActivity.class);
        intent.putExtra("fragment_id", 60001);
        intent.putExtra("selectedDevice", viewModel.selectedDevice.get());
        startActivityWithTransition(intent, BaseActivity.TRANSITION_FORWARD);
    }


    /**
     * On long press, shows the stored "my_device" preference and the device id in upper-case hex,
     * so id 255 shows "FF". A missing preference prints "null". Returning false leaves the long
     * click unconsumed.
     */
    private boolean logBridgeInfo(View v) {
        // get shared preference

        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        AppUtils.showSnackbar("Bridge : " + sharedPreferences.getString("my_device", null) + ", Id: " + Integer.toHexString(viewModel.selectedDevice.get().getDeviceId()).toUpperCase());

        return false;

    }

    /**
     * The device icon gets only a long-click listener; the other three views respond to ordinary
     * clicks.
     */
    private void bindClickListeners() {
        binding.editIconView.setOnClickListener(this::onEditClick);
        binding.removeDeviceButton.setOnClickListener(this::onRemoveClick);
        binding.firmwareUpdateButton.setOnClickListener(this::openFotaActivity);
        binding.deviceIconView.setOnLongClickListener(this::logBridgeInfo);
    }

    /**
     * Reparses both strings from two-digit month/day/year into day, short English month and year.
     * Any exception falls back to showing both raw strings. If only the second date fails to
     * parse, the first formatted date is never written either, because both fields are set after
     * both parses.
     */
    private void formatWarrantyDates(){

        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

        try{
            Date warrantyDate = format.parse(device.getWarrantyDate());
            Date pcbWarrantyDate = format.parse(device.getPcbWarrantyDate());
            binding.pcbWarrantyText.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(pcbWarrantyDate));
            binding.warrantyText.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(warrantyDate));

        }catch (Exception e){
            AppLog.error(TAG, "Error parsing date,", e);
            binding.pcbWarrantyText.setText(device.getPcbWarrantyDate());
            binding.warrantyText.setText(device.getWarrantyDate());
        }

    }

    /**
     * Scoped to the activity, so this screen shares the DeviceViewModel instance with the
     * activity's other fragments that request it.
     */
    private DeviceViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(DeviceViewModel.class);
    }
}
