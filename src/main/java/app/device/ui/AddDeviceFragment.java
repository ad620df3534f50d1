/*
 * Shows a list of discovered devices and guides the user through naming one and starting its
 * association, driven by changes in the activity-scoped DeviceDiscoveryViewModel. One
 * property-change listener is attached to four view-model observables in onStart and removed in
 * onDetach. It hands each change to the UI thread: selection changes reset rows in the list, and a
 * selected device opens either the naming dialog or screen 20007. Association stage values open
 * error dialogs, close dialogs or show a success dialog. The naming or success dialog is kept in
 * addDialog and the progress dialog in progressDialog, so dismissDialogs can close both, and
 * navigation goes through the host's DataCallback.
 */
package app.device.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.AddDevicesBinding;
import app.databinding.OnboardingBinding;
import network.NetworkUtils;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel;

import java.util.Collections;

public class AddDeviceFragment extends BaseFragment {


    private static String TAG = "j";
    private AddDevicesBinding binding;
    private DeviceDiscoveryViewModel viewModel;
    /**
     * Holds the naming dialog or the success dialog. showDeviceNameDialog reuses whatever is
     * stored here, so a naming dialog keeps its earlier text, while the success dialog's dismiss
     * listener sets this back to null.
     */
    private AlertDialog addDialog;
    /**
     * Created only when association starts while connected, so it stays null until then;
     * dismissDialogs checks for that.
     */
    private AlertDialog progressDialog;
    /**
     * Assigned in onActivityCreated and read by updateSelection to find the view holders of the
     * visible rows.
     */
    private RecyclerView recyclerView;
    /**
     * Set in onAttach only when the host is a Dashboard; every dialog builder and inflater here
     * uses it.
     */
    private Context context;
    /**
     * Set in onAttach for a Dashboard host and cleared in onDetach; all navigation from this
     * screen goes through it.
     */
    private BaseFragment.DataCallback callback;

    /**
     * Asks the host for screen 20007 with an upward transition; used when the selected device's
     * serial number is "NA".
     */
    private void navigateToRemoval() {
        callback.onScreenSelected(20007, BaseActivity.TRANSITION_UP);
    }


    /**
     * One listener serves four observables, so each branch compares the sender to find which one
     * changed; a change to associatedDevice matches no branch and does nothing. runOnUiThread runs
     * the work at once when already on the main thread and otherwise posts it there.
     */
    private Observable.OnPropertyChangedCallback viewModelListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {

            // These are separate ifs rather than else-ifs, but a sender can equal only one
            // observable, so one branch runs per change.
            if (sender.equals(viewModel.selectedIndex)) {
                // The adapter's item count is read before posting, and the posted update visits
                // those positions.
                int count = recyclerView.getAdapter().getItemCount();
                AppLog.debug(TAG, "****** SELECTED INDEX CALLBACK CHANGED--- VALUE IS : " + viewModel.selectedIndex.get());
                // count is captured now, so the posted update visits positions 0 to count-1 even
                // if the list changes before it runs.
                requireActivity().runOnUiThread(() -> updateSelection(count));

            }
            if (sender.equals(viewModel.selectedDevice)) {
                requireActivity().runOnUiThread(this::onSelectedDeviceChanged);
            }

            if (sender.equals(viewModel.associationStage)) {
                requireActivity().runOnUiThread(this::onAssociationStageChanged);
            }

        }

        // Unchecks the box and disables the connect button of every bound row except the selected
        // one; with index -1 it resets every bound row. Example: count 5 and selected index 2
        // reset rows 0, 1, 3 and 4 and leave row 2 as it is. Rows without a view holder, such as
        // those off screen, are skipped.
        private void updateSelection(int count) {
            if (viewModel.selectedIndex.get() != -1) {

                for (int i = 0; i < count; i++) {
                    if (i != viewModel.selectedIndex.get()) {
                        // get view holder with this index and uncheck it.
                        DeviceListAdapter.DeviceViewHolder holder = (DeviceListAdapter.DeviceViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                        // holder may be null for items that are not in view yet.
                        if (holder != null) {

                            holder.binding.selectCheck.setChecked(false);
                            holder.binding.connectButton.setEnabled(false);
                        }
                    }
                }
            } else {
                // uncheck all
                for (int i = 0; i < count; i++) {
                    // get view holder with this index and uncheck it.
                    DeviceListAdapter.DeviceViewHolder holder = (DeviceListAdapter.DeviceViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                    if (holder != null) {
                        holder.binding.selectCheck.setChecked(false);

                        holder.binding.connectButton.setEnabled(false);
                    }
                }
            }
        }


        // A non-null device leads either to screen 20007 or to the naming dialog; a null device
        // closes both dialogs.
        private void onSelectedDeviceChanged() {

            Device selectedDev = viewModel.selectedDevice.get();

            if (selectedDev != null) {

                // device has been selected.
                // display device name dialog.

                if ("NA".equals(selectedDev.getSlNo())) {
                    // A serial number of exactly "NA" skips naming and goes to screen 20007.
                    navigateToRemoval();
                } else {

                    showDeviceNameDialog();
                }

            } else {
                // selected device is null.
                // dismiss all dialogs

                dismissDialogs();
            }
        }


        // Stage 3 or more schedules the success dialog, and 0 closes the dialogs. At -1, an error
        // dialog's OK sets the stage back to 0, and that change reaches the 0 branch through this
        // listener. At -3, OK leaves the screen. Any other value, such as 1, 2 or -2, does nothing
        // here.
        private void onAssociationStageChanged() {
            if (viewModel.associationStage.get() >= 3) {

                // This runs on the main thread through runOnUiThread, so the new Handler uses the
                // main looper and the success dialog appears 200 ms later on that thread.
                new Handler().postDelayed(this::onAssociationSuccess, 200);


            } else if (viewModel.associationStage.get() == 0) {

                dismissDialogs();


            } else if (viewModel.associationStage.get() == -1) {


                // display error.
                AppUtils.createGenericDialog(requireActivity(),
                        "ERROR",
                        "Please try again.",
                        false,
                        "OK",
                        this::resetAssociationStage,
                        null, null).show();

            } else if (viewModel.associationStage.get() == -3) {


                // display error
                AppUtils.createGenericDialog(requireActivity(),
                        "ERROR",
                        "Could not complete proccess.\nProcess will continue in background.",
                        false,
                        "OK",
                        this::exitFragment,
                        null, null).show();


            }
        }

        // Closes the naming and progress dialogs, then opens a success dialog naming the device
        // and the repository's selected place.
        private void onAssociationSuccess() {


            if (addDialog != null && addDialog.isShowing()) {
                addDialog.dismiss();
            }

            dismissDialogs();


            // The success dialog appears only if a device is still selected. It is stored in
            // addDialog until it is dismissed, so the next showDeviceNameDialog builds a name
            // dialog again.
            if (viewModel.selectedDevice.get() != null) {
                // show success dialog.
                View successDialog = LayoutInflater.from(context).inflate(R.layout.dialog_association_success, null);
                // The success dialog is cancelable; dismissing it by any route fires the listener
                // that clears addDialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
                builder.setView(successDialog);
                builder.setCancelable(true);

                TextView status = successDialog.findViewById(R.id.tv_status);
                // The text reads "<device name> <success text> <selected place name>".
                status.setText(String.format("%s %s %s", viewModel.selectedDevice.get().getName(), getResources().getString(R.string.associate_success), viewModel.deviceRepository.getSelectedPlace().getName().trim()));

                // This button closes the dialog and then leaves the screen through
                // handleBackPress.
                Button done = successDialog.findViewById(R.id.bt_cancel);
                done.setOnClickListener(view -> onDialogCancel(view));

                addDialog = builder.create();
                addDialog.setOnDismissListener(dialog -> addDialog = null);
                addDialog.show();

            }
        }

        // Dismissing fires addDialog's dismiss listener, which sets it to null before
        // handleBackPress navigates away.
        private void onDialogCancel(View view) {
            addDialog.dismiss();
            handleBackPress();
        }

        private void resetAssociationStage() {
            viewModel.associationStage.set(0);
        }

        private void exitFragment() {
            handleBackPress();
        }
    };

    /**
     * Closes whichever dialog is showing and skips null or hidden ones. This lets it run before
     * any dialog exists, as when resetState runs during onCreateView.
     */
    private void dismissDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }
    }


    /**
     * Inflates the layout, binds the view model, installs the toolbar with a close icon as the up
     * indicator and restarts discovery. The view model is scoped to the activity, so every
     * fragment of that activity that asks for DeviceDiscoveryViewModel gets the same instance.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        setHasOptionsMenu(true);

        // get binding and its views
        binding = app.databinding.AddDevicesBinding.inflate(layoutInflater, viewGroup, false);


        // init view model
        viewModel = obtainViewModel(requireActivity());
        binding.setViewModel(viewModel);

        // set ActionBar
        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle(R.string.add_device);
        AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
        appCompatActivity.setSupportActionBar(toolbar);

        if (appCompatActivity.getSupportActionBar() != null) {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_close, null);
            appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(upArrow);
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Needs viewModel, which is assigned above; it closes any dialogs and restarts discovery
        // each time the view is created.
        resetState();


        return binding.getRoot();

    }

    /**
     * For a host that is not a Dashboard, callback and context stay null, and navigation and
     * dialog building use both.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Dashboard) {
            callback = (BaseFragment.DataCallback) getActivity();
            this.context = context;
        }
    }


    /**
     * The listeners are removed here instead of in onStop, so they stay attached while the
     * fragment is stopped but still attached to its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        callback = null;

        if (viewModel != null) {
            // These remove the four listeners added in onStart.
            viewModel.selectedIndex.removeOnPropertyChangedCallback(viewModelListener);
            viewModel.associatedDevice.removeOnPropertyChangedCallback(viewModelListener);
            viewModel.selectedDevice.removeOnPropertyChangedCallback(viewModelListener);
            viewModel.associationStage.removeOnPropertyChangedCallback(viewModelListener);
        }

        dismissDialogs();
    }

    /**
     * The home item navigates through handleBackPress, and the item is still passed to super,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // back arrow in actionbar pressed
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // onStop and onStart on the view model mirror onPause and onResume.
        viewModel.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the view model's work on each resume, paired with onStop in onPause.
        viewModel.onStart();
    }

    @Override
    public void onStart() {
        super.onStart();

        // re add listeners
        viewModel.selectedIndex.addOnPropertyChangedCallback(viewModelListener);
        viewModel.associatedDevice.addOnPropertyChangedCallback(viewModelListener);
        viewModel.selectedDevice.addOnPropertyChangedCallback(viewModelListener);
        viewModel.associationStage.addOnPropertyChangedCallback(viewModelListener);

    }

    /**
     * The adapter starts with an empty list and gets the view model. setHasFixedSize tells
     * RecyclerView that changes to the items do not change its own size.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set the adapter on the recycler view

        recyclerView = binding.deviceList;

        DeviceListAdapter adapter = new DeviceListAdapter(Collections.emptyList(), viewModel);

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);


    }

    /**
     * Always reports the back press as handled and sends the host to screen 20000 with a downward
     * transition; it needs a non-null callback.
     */
    @Override
    public boolean handleBackPress() {

        callback.onScreenSelected(20000, BaseActivity.TRANSITION_DOWN);

        return true;
    }

    /**
     * Used when the view is created and when association is cancelled: closes any open dialogs,
     * then restarts discovery.
     */
    private void resetState() {
        dismissDialogs();
        viewModel.restartDiscovery();
    }

    /**
     * Builds a naming dialog only when addDialog is null; otherwise it shows the stored dialog
     * again, dismissing it first if it is already showing.
     */
    private void showDeviceNameDialog() {

        if (addDialog == null) {

            View dInflate = LayoutInflater.from(context).inflate(R.layout.dialog_device_name, null);
            EditText deviceName = dInflate.findViewById(R.id.et_device_name);


            Drawable warningIcon = getResources().getDrawable(R.drawable.ic_warning_icon);

            // TextView.setError with a Drawable expects the icon's bounds to be set already, so
            // they are set here to its intrinsic size.
            warningIcon.setBounds(0, 0, warningIcon.getIntrinsicWidth(), warningIcon.getIntrinsicHeight());


            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            builder.setView(dInflate);
            builder.setCancelable(true);

            Button done_btn = dInflate.findViewById(R.id.done_btn_device_name);
            done_btn.setOnClickListener(v -> onNameConfirmed(deviceName, warningIcon, v));

            addDialog = builder.create();


        }

        if (addDialog.isShowing()) {
            addDialog.dismiss();
        }
        addDialog.show();

    }


    /**
     * Needs a selected device; with none, it only closes the dialog. The text is trimmed first: "
     * Lamp " becomes "Lamp" and is set on the selected Device object, then association starts.
     * Text that is all spaces trims to empty and shows an error on the field, leaving the dialog
     * open.
     */
    private void onNameConfirmed(EditText deviceName, Drawable warningIcon, View v) {


        if (viewModel.selectedDevice.get() == null) {
            // this means user has not selected any device yet.
            addDialog.dismiss();
            return;
        }

        String dev_name = deviceName.getText().toString().trim();

        // Check Name Length
        if (dev_name.length() > 0) {

            // set associated device name

            viewModel.selectedDevice.get().setName(dev_name);


            // name confirmed dismiss current dialog and show progressBar
            addDialog.dismiss();

            showAssociationProgress();


        } else {
            // user has not entered any text.

            deviceName.setError("Please Enter Name", warningIcon);
        }
    }

    /**
     * Resets the view model and builds a non-cancelable progress dialog bound to it. Association
     * starts only when NetworkUtils.isConnected is true; otherwise only a snackbar appears and
     * progressDialog keeps its earlier value.
     */
    private void showAssociationProgress() {

        viewModel.resetState();
        // The progress layout is inflated through DataBindingUtil and used as an OnboardingBinding
        // so the dialog can bind to the view model.
        OnboardingBinding binding = (OnboardingBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_association_progress, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alertBuilder.setView(binding.getRoot());
        alertBuilder.setCancelable(false);

        Button cancel = binding.getRoot().findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(this::onCancelClick);

        binding.setViewModel(viewModel);

        if (NetworkUtils.isConnected) {

            viewModel.initiateAssociation();

            progressDialog = alertBuilder.create();
            progressDialog.show();

        } else {
            AppUtils.showSnackbar(getString(R.string.no_internet));
        }
    }

    /**
     * resetState already closes both dialogs and restarts discovery before progressDialog is
     * dismissed here.
     */
    private void onCancelClick(View v) {
        resetState();
        progressDialog.dismiss();
    }


    /**
     * Scoped to the activity and built by AppViewModelFactory, so the instance outlives this
     * fragment's view.
     */
    private DeviceDiscoveryViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(DeviceDiscoveryViewModel.class);
    }
}
