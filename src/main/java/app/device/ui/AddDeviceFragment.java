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
import app.network.NetworkUtils;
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
    private AlertDialog addDialog;
    private AlertDialog progressDialog;
    private RecyclerView recyclerView;
    private Context context;
    private BaseFragment.DataCallback callback;

    private void navigateToRemoval() {
        // Screen 20007 is opened for devices whose serial number is "NA".
        callback.onRangeChanged(20007, BaseActivity.TRANSITION_UP);
    }


    private Observable.OnPropertyChangedCallback viewModelListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {

            if (sender.equals(viewModel.selectedIndex)) {
                // The child count is read before posting, and the posted update uses that count.
                int count = recyclerView.getChildCount();
                AppLog.debug(TAG, "****** SELECTED INDEX CALLBACK CHANGED--- VALUE IS : " + viewModel.selectedIndex.f());
                w1().runOnUiThread(() -> updateSelection(count));

            }
            if (sender.equals(viewModel.selectedDevice)) {
                w1().runOnUiThread(this::onSelectedDeviceChanged);
            }

            if (sender.equals(viewModel.associationStage)) {
                w1().runOnUiThread(this::onAssociationStageChanged);
            }

        }

        private void updateSelection(int count) {
            // An index of -1 means nothing is selected, so every row is unchecked.
            if (viewModel.selectedIndex.f() != -1) {

                for (int i = 0; i < count; i++) {
                    // The selected row is left as it is. Only the other rows are unchecked and
                    // disabled.
                    if (i != viewModel.selectedIndex.f()) {
                        // get view holder with this index and uncheck it.
                        DeviceListAdapter.DeviceViewHolder holder = (DeviceListAdapter.DeviceViewHolder) recyclerView.Y(i);

                        // holder may be null for items that are not in view yet.
                        if (holder != null) {

                            holder.binding.selectCheck.setChecked(false);
                            holder.binding.actionView.setEnabled(false);
                        }
                    }
                }
            } else {
                // uncheck all
                for (int i = 0; i < count; i++) {
                    // get view holder with this index and uncheck it.
                    DeviceListAdapter.DeviceViewHolder holder = (DeviceListAdapter.DeviceViewHolder) recyclerView.Y(i);

                    if (holder != null) {
                        holder.binding.selectCheck.setChecked(false);

                        holder.binding.actionView.setEnabled(false);
                    }
                }
            }
        }


        private void onSelectedDeviceChanged() {

            Device selectedDev = viewModel.selectedDevice.f();

            if (selectedDev != null) {

                // device has been selected.
                // display device name dialog.

                if ("NA".equals(selectedDev.getSlNo())) {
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


        private void onAssociationStageChanged() {
            // Stage 3 or higher means success, handled after 200 ms. 0 dismisses dialogs, -1
            // offers a retry that resets the stage to 0, and -3 exits. Any other stage is ignored.
            if (viewModel.associationStage.f() >= 3) {

                new Handler().postDelayed(this::onAssociationSuccess, 200);


            } else if (viewModel.associationStage.f() == 0) {

                dismissDialogs();


            } else if (viewModel.associationStage.f() == -1) {


                // display error.
                AppUtils.createGenericDialog(w1(),
                        "ERROR",
                        "Please try again.",
                        false,
                        "OK",
                        this::resetAssociationStage,
                        null, null).show();

            } else if (viewModel.associationStage.f() == -3) {


                // display error
                AppUtils.createGenericDialog(w1(),
                        "ERROR",
                        "Could not complete proccess.\nProcess will continue in background.",
                        false,
                        "OK",
                        this::exitFragment,
                        null, null).show();


            }
        }

        private void onAssociationSuccess() {


            if (addDialog != null && addDialog.isShowing()) {
                addDialog.dismiss();
            }

            dismissDialogs();


            // The success dialog appears only if a device is still selected. It is stored in
            // addDialog, and showDeviceNameDialog builds a name dialog only while addDialog is
            // null.
            if (viewModel.selectedDevice.f() != null) {
                // show success dialog.
                View successDialog = LayoutInflater.from(context).inflate(R.layout.dialog_association_success, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
                builder.i(successDialog);
                builder.d(true);

                TextView status = successDialog.findViewById(R.id.tv_status);
                // The text reads "<device name> <success text> <current device name>".
                status.setText(String.format("%s %s %s", viewModel.selectedDevice.f().getName(), P().getString(R.string.associate_success), viewModel.deviceRepository.getCurrentDevice().getName().trim()));

                Button done = successDialog.findViewById(R.id.bt_cancel);
                done.setOnClickListener(view -> onDialogCancel(view));

                addDialog = builder.a();
                addDialog.show();

            }
        }

        private void onDialogCancel(View view) {
            addDialog.dismiss();
            handleBackPress();
        }

        private void resetAssociationStage() {
            viewModel.associationStage.g(0);
        }

        private void exitFragment() {
            handleBackPress();
        }
    };

    private void dismissDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        H1(true);

        // get binding and its views
        binding = app.databinding.AddDevicesBinding.inflate(layoutInflater, viewGroup, false);


        // init view model
        viewModel = obtainViewModel(w1());
        binding.setViewModel(viewModel);

        // set ActionBar
        Toolbar toolbar = binding.y().findViewById(R.id.toolbar_simple);
        toolbar.setTitle(R.string.add_device);
        AppCompatActivity appCompatActivity = (AppCompatActivity) w1();
        appCompatActivity.setSupportActionBar(toolbar);

        if (appCompatActivity.E() != null) {
            // The ic_close drawable is handed to the action bar along with the home button.
            Drawable upArrow = P().getDrawable(R.drawable.ic_close, null);
            appCompatActivity.E().v(upArrow);
            appCompatActivity.E().s(true);
        }


        // Each new view dismisses any dialogs and restarts discovery.
        resetState();


        return binding.y();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Dashboard) {
            callback = (BaseFragment.DataCallback) m();
            // context is stored only for a Dashboard host, and all dialogs here are built from it.
            this.context = context;
        }
    }


    @Override
    public void E0() {
        super.E0();

        callback = null;

        if (viewModel != null) {
            // These remove the four listeners added in T0.
            viewModel.selectedIndex.c(viewModelListener);
            viewModel.associatedDevice.c(viewModelListener);
            viewModel.selectedDevice.c(viewModelListener);
            viewModel.associationStage.c(viewModelListener);
        }

        dismissDialogs();
    }

    @Override
    public boolean K0(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // back arrow in actionbar pressed
            handleBackPress();
        }
        return super.K0(item);
    }


    @Override
    public void M0() {
        super.M0();
        // onStop and onStart on the view model mirror M0 and R0.
        viewModel.onStop();
    }

    @Override
    public void R0() {
        super.R0();
        viewModel.onStart();
    }

    @Override
    public void T0() {
        super.T0();

        // re add listeners
        viewModel.selectedIndex.a(viewModelListener);
        // associatedDevice is registered, but the listener reacts to none of its changes.
        viewModel.associatedDevice.a(viewModelListener);
        viewModel.selectedDevice.a(viewModelListener);
        viewModel.associationStage.a(viewModelListener);

    }

    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);

        // set the adapter on the recycler view

        recyclerView = binding.deviceList;

        // The list starts empty, and the adapter gets the view model to report selections.
        DeviceListAdapter adapter = new DeviceListAdapter(Collections.emptyList(), viewModel);

        // Item changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);


    }

    @Override
    public boolean handleBackPress() {

        // Back always goes to screen 20000 with a downward transition and is consumed.
        callback.onRangeChanged(20000, BaseActivity.TRANSITION_DOWN);

        return true;
    }

    private void resetState() {
        dismissDialogs();
        viewModel.restartDiscovery();
    }

    private void showDeviceNameDialog() {

        // The dialog is built once and reused, so the EditText keeps earlier text.
        if (addDialog == null) {

            View dInflate = LayoutInflater.from(context).inflate(R.layout.dialog_device_name, null);
            EditText deviceName = dInflate.findViewById(R.id.et_device_name);


            Drawable warningIcon = P().getDrawable(R.drawable.ic_warning_icon);

            warningIcon.setBounds(0, 0, warningIcon.getIntrinsicWidth(), warningIcon.getIntrinsicHeight());


            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            builder.i(dInflate);
            builder.d(true);

            Button done_btn = dInflate.findViewById(R.id.done_btn_device_name);
            done_btn.setOnClickListener(v -> onNameConfirmed(deviceName, warningIcon, v));

            addDialog = builder.a();


        }

        // Dismissing first and then showing brings back an already visible dialog.
        if (addDialog.isShowing()) {
            addDialog.dismiss();
        }
        addDialog.show();

    }


    private void onNameConfirmed(EditText deviceName, Drawable warningIcon, View v) {


        if (viewModel.selectedDevice.f() == null) {
            // this means user has not selected any device yet.
            addDialog.dismiss();
            return;
        }

        // The name is trimmed, so whitespace-only input counts as empty and shows the error.
        String dev_name = deviceName.getText().toString().trim();

        // Check Name Length
        if (dev_name.length() > 0) {

            // set associated device name

            viewModel.selectedDevice.f().setName(dev_name);


            // name confirmed dismiss current dialog and show progressBar
            addDialog.dismiss();

            showAssociationProgress();


        } else {
            // user has not entered any text.

            deviceName.setError("Please Enter Name", warningIcon);
        }
    }

    private void showAssociationProgress() {

        // View model state is reset before each association attempt.
        viewModel.resetState();
        OnboardingBinding binding = (OnboardingBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_association_progress, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alertBuilder.i(binding.y());
        alertBuilder.d(false);

        Button cancel = binding.y().findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(this::onCancelClick);

        binding.setViewModel(viewModel);

        // Offline, no association starts and no progress dialog is created. progressDialog keeps
        // its earlier value.
        if (NetworkUtils.isConnected) {

            viewModel.initiateAssociation();

            progressDialog = alertBuilder.a();
            progressDialog.show();

        } else {
            AppUtils.showSnackbar(V(R.string.no_internet));
        }
    }

    /**
     * Cancelling also restarts discovery through resetState.
     */
    private void onCancelClick(View v) {
        resetState();
        progressDialog.dismiss();
    }


    private DeviceDiscoveryViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(DeviceDiscoveryViewModel.class);
    }
}
