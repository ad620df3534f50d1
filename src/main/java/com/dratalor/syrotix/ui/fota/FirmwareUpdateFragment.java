/*
 * Shows a running firmware upgrade and reacts to changes in the shared FotaViewModel: remaining
 * time, completion, and error or lost-connection cases. One callback is registered on seven
 * observable fields in onActivityCreated. It is removed on abort, on acknowledging an error, and
 * in onDestroyView. The Handler created in onAttach starts the device connection three seconds
 * after setup and delays the exit after an abort; its queue is cleared together with the view.
 * Cancel and Back lead either to an abort dialog or, once the upgrade has finished, out of the
 * screen through FotaActivity.
 */
package com.dratalor.syrotix.ui.fota;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

import app.bluetooth.MeshConnectionThread;
import app.databinding.FotaUpdateBinding;
import app.syrotix.util.AppUtils;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import firmware.FirmwareProgress;

public class FirmwareUpdateFragment extends BaseFragment {
    private FotaUpdateBinding binding;
    private TextView remainingTimeView;
    private Handler handler;
    private FotaViewModel viewModel;
    /**
     * Built once and reused; its buttons are wired by the show listener.
     */
    private AlertDialog abortDialog;
    /**
     * Created lazily and reused, so repeated failures show at most one dialog at a time.
     */
    private AlertDialog errorDialog;
    private Observable.OnPropertyChangedCallback observableCallback;

    /**
     * Before the upgrade finishes this asks for confirmation; afterwards it leaves the screen in
     * the way navigateAfterUpdate decides.
     */
    private void handleCancel() {
        if(!viewModel.getUpgradeFinished().get()) {
            showAbortDialog();
        }
        else {
            navigateAfterUpdate();
        }
    }

    private void showAbortDialog() {
        if(abortDialog == null) {
            View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_generic, null);
            TextView title = dialogView.findViewById(R.id.tv_title);
            title.setText(getString(R.string.upgrade_abort_dialog_title));
            TextView message = dialogView.findViewById(R.id.tv_message);
            message.setText(getString(R.string.upgrade_abort_dialog_message));
            Button positiveButton = dialogView.findViewById(R.id.bt_positive);
            positiveButton.setText(getString(R.string.bt_yes));
            Button negativeButton = dialogView.findViewById(R.id.bt_negative);
            negativeButton.setText(getString(R.string.btn_no));
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    requireActivity(), R.style.AlertDialogStyle);
            // Not cancellable, so only its own buttons can close it while an abort is in progress.
            builder.setCancelable(false);
            builder.setView(dialogView);
            abortDialog = builder.create();
            // The buttons are wired when the dialog is shown; the captured views belong to this
            // single dialog instance, so showing it again reuses them.
            abortDialog.setOnShowListener((dialog) -> bindAbortButtons(positiveButton, negativeButton, message, dialog));
        }
        if(!abortDialog.isShowing()) {
            abortDialog.show();
        }
    }

    private void showErrorDialog() {
        // Callbacks can arrive after the fragment is detached, when requireActivity would throw.
        if(!isAdded()) {
            return;
        }
        if(errorDialog == null) {
            errorDialog = AppUtils.createGenericDialog(
                    requireActivity(),
                    "Upgrade Error",
                    "Some problem occurred while updating. Please try again.",
                    false,
                    "OK",
                    this::onErrorDialogOk,
                    null,
                    null);
        }
        if(!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private void observeUpdateState() {
        // One callback serves every field, so each branch identifies its source by comparing the
        // observable.
        observableCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                if (observable.equals(viewModel.getConnectionState())) {
                    int connectionState = viewModel.getConnectionState().get();
                    // A connection state of 0 opens the error dialog unless the upgrade step is 2
                    // or 4, in which case the drop is not treated as an error.
                    if (0 == connectionState && 2 != viewModel.getUpgradeStep().get() && 4 != viewModel.getUpgradeStep().get()) {
                        showErrorDialog();
                    }
                }
                else if(observable.equals(viewModel.getGaiaSupported()) || observable.equals(viewModel.getUpgradeSupported())) {
                    remainingTimeView.setText(R.string.estimate_time_remaining);
                    // The local-file upgrade starts only when both flags are true, so whichever
                    // flag arrives second triggers it. A false return from upgradeFromLocalFile
                    // shows the error dialog.
                    if (viewModel.getGaiaSupported().get() && viewModel.getUpgradeSupported().get()) {
                        if (!viewModel.upgradeFromLocalFile()) {
                            showErrorDialog();
                        }
                    }
                }
                else if(observable.equals(viewModel.getUploadProgress())) {
                    FirmwareProgress progress = viewModel.getUploadProgress().get();
                    if (progress != null) {
                        // Example: 125500 ms remaining gives minutes = 2 and seconds = (125500 -
                        // 120000) / 1000 = 5; integer division drops the leftover 500 ms.
                        long minutes = progress.getRemainingMillis() / 60000;
                        long seconds = (progress.getRemainingMillis() - (minutes * 60000)) / 1000;
                        remainingTimeView.setText(getString(R.string.time_remaining, minutes, seconds));
                    }
                }
                else if(observable.equals(viewModel.getUpgradeFinished())) {
                    Device selectedDevice = viewModel.getSelectedDevice().get();
                    if (selectedDevice != null) {
                        // Promotes the pending version to the current one, then zeroes the pending
                        // version and clears its download fields so the device no longer reports
                        // an update.
                        selectedDevice.setFirmwareVerMajor(selectedDevice.getFirmwareVerMajorUpdate());
                        selectedDevice.setFirmwareVerMinor(selectedDevice.getFirmwareVerMinorUpdate());
                        selectedDevice.setFirmwareVerRevision(selectedDevice.getFirmwareVerRevisionUpdate());
                        selectedDevice.setFirmwareVerMajorUpdate(0);
                        selectedDevice.setFirmwareVerMinorUpdate(0);
                        selectedDevice.setFirmwareVerRevisionUpdate(0);
                        selectedDevice.setFirmwareUpdateUrl(null);
                        selectedDevice.setChecksum(null);
                        selectedDevice.setFirmwareUpdateUriLocal(null);

                        // Reselecting pushes the changed device into the view model before a fresh
                        // update check runs.
                        viewModel.selectDevice(selectedDevice);
                        viewModel.checkForUpdates();
                        remainingTimeView.setText(getString(R.string.up_to_date, selectedDevice.getName()));
                        // Applies the pending binding changes now rather than on the next frame.
                        binding.executePendingBindings();
                    }
                }
                else if(observable.equals(viewModel.getUpgradeError())) {
                    showErrorDialog();
                }
            }
        };
        // Each add here needs a matching remove in unregisterObservers; otherwise the view model
        // keeps calling a fragment whose view is gone.
        viewModel.getConnectionState().addOnPropertyChangedCallback(observableCallback);
        viewModel.getGaiaSupported().addOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeSupported().addOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeStep().addOnPropertyChangedCallback(observableCallback);
        viewModel.getUploadProgress().addOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeFinished().addOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeError().addOnPropertyChangedCallback(observableCallback);
    }

    private void dismissDialogs() {
        if(abortDialog != null) {
            abortDialog.dismiss();
        }
        if(errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /**
     * When viewModel.isReady() holds, the whole activity closes with the back transition.
     * Otherwise showFragment(60000) resets the view model and returns to device selection.
     */
    private void navigateAfterUpdate() {
        if(!isAdded()) {
            return;
        }
        // The cast requires that this fragment is hosted only by FotaActivity.
        FotaActivity activity = (FotaActivity) requireActivity();
        if(viewModel.isReady()) {
            activity.finishWithTransition(BaseActivity.TRANSITION_BACK);
        }
        else {
            activity.showFragment(60000);
        }
    }

    private void onCancelButtonClick(View view) {
        // After completion the button closes the activity directly, bypassing navigateAfterUpdate
        // and its isReady choice.
        if(viewModel.getUpgradeFinished().get()) {
            finishActivity(BaseActivity.TRANSITION_BACK);
        }
        else {
            handleCancel();
        }
    }

    /**
     * Runs one second after the abort request, giving cancelUpgrade time before the link is
     * dropped and the screen is left.
     */
    private void onAbortConfirmed(DialogInterface dialog) {
        viewModel.disconnect();
        dialog.dismiss();
        navigateAfterUpdate();
    }

    /**
     * Hides both buttons and shows a progress message, so the abort cannot be triggered twice.
     * Observers are removed before the cancel, so the state changes that follow no longer reach
     * the callback or open the error dialog over this one.
     */
    private void onAbortRequested(Button confirmationButton, Button cancelButton, TextView message, DialogInterface dialog, View view) {
        confirmationButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        message.setText(getString(R.string.aborting_update));
        unregisterObservers();
        viewModel.cancelUpgrade();
        // Posted on the fragment's handler, so clearing the queue in onDestroyView stops it if the
        // view is destroyed first.
        handler.postDelayed(() -> onAbortConfirmed(dialog), 1000L);
    }

    private void bindAbortButtons(Button confirmationButton, Button cancelButton, TextView message, DialogInterface dialog) {
        confirmationButton.setOnClickListener((view) -> onAbortRequested(cancelButton, confirmationButton, message, dialog, view));
        cancelButton.setOnClickListener((view) -> dismissDialog(dialog, view));
    }

    private void onErrorDialogOk() {
        // Observing stops before navigating so later state changes cannot reopen a dialog. The
        // link is closed, as on abort, so the next update can connect.
        unregisterObservers();
        viewModel.disconnect();
        navigateAfterUpdate();
    }

    /**
     * Returns early when onActivityCreated never ran. A second call after the callbacks are gone
     * has no further effect.
     */
    private void unregisterObservers() {
        if(viewModel == null) {
            return;
        }
        viewModel.getConnectionState().removeOnPropertyChangedCallback(observableCallback);
        viewModel.getGaiaSupported().removeOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeSupported().removeOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeStep().removeOnPropertyChangedCallback(observableCallback);
        viewModel.getUploadProgress().removeOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeFinished().removeOnPropertyChangedCallback(observableCallback);
        viewModel.getUpgradeError().removeOnPropertyChangedCallback(observableCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_fota_update, container, false);
        remainingTimeView = binding.valueText;
        binding.actionButton.setOnClickListener(view -> onCancelButtonClick(view));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears any pending connect or abort runnable so it cannot touch the view model after the
        // view is gone.
        unregisterObservers();
        handler.removeCallbacksAndMessages(null);
        dismissDialogs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Activity-scoped, so this is the same instance that FotaActivity holds and observes.
        viewModel = ViewModelProviders.of(requireActivity()).get(FotaViewModel.class);
        binding.setViewModel(viewModel);
        observeUpdateState();
        // The connection starts three seconds after the observers are in place, so its state
        // changes are seen.
        handler.postDelayed(this::refreshStatus, 3000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here so that it exists before onActivityCreated posts to it.
        handler = new Handler();
        // disconnect bridge
        MeshConnectionThread.getInstance(context).disconnectFromBridge();
    }

    private void refreshStatus() {
        viewModel.connectDevice();
    }

    private static void dismissDialog(DialogInterface dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public boolean handleBackPress() {
        handleCancel();
        return true;
    }
}
