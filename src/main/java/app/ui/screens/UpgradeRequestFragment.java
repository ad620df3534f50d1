/*
 * Books an upgrade visit. The user picks a place, a date in the coming week and a time slot; the
 * submit button sends them, with the fixed model "Smart Ready Model" and the user's id, to
 * ServiceViewModel.createUpgradeTicket. The outcome arrives in the observable upgradeTicketStatus,
 * watched between onStart and onStop. An empty string resets the button, and any other value shows
 * a tick and a non-cancellable dialog holding the ticket number (hidden for "NA"), whose OK leaves
 * the screen. Places and time slots are looked up by spinner position, so both lists must keep the
 * spinners' order.
 */
package app.ui.screens;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.UpgradeRequestFragmentBinding;
import app.syrotix.util.AppUtils;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

import network.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UpgradeRequestFragment extends BaseFragment {

    private ServiceViewModel viewModel;
    private UserAccountViewModel userViewModel;
    private PlaceViewModel placesViewModel;
    private UpgradeRequestFragmentBinding binding;
    private DataCallback drawerCallback;
    /**
     * Entry 0 is the "Select Place" placeholder with null data and the real places follow in
     * view-model order, so spinner position i maps to places.get(i).
     */
    private ArrayList<RepairRequestFragment.SpinnerItem<Place>> places = new ArrayList<>();
    private AlertDialog dialog;
    private CircularProgressButton submitButton;
    /**
     * Indexed by the time-slot spinner's position. Zero-padded "HH:mm" text, so string order
     * matches clock order when compared with a formatted time.
     */
    private String[] timeSlots = {"00:00", "09:30", "11:30", "13:30", "15:30", "17:30"};
    /**
     * Null until a date is picked; then that day at the clock time when it was picked.
     */
    private Calendar selectedDate;

    private void onSubmitClick(View view) {
        if (NetworkUtils.isConnected) {
            if (validateInputs()) {
                submitButton.startLoading();
                // Validation has already ruled out position 0, so data here is a real Place.
                Place selectedPlace = places.get(binding.placeSpinner.getSelectedItemPosition()).data;
                String timeSlot = timeSlots[binding.timeSlotSpinner.getSelectedItemPosition()];
                viewModel.createUpgradeTicket(userViewModel.user.get().getId(), selectedPlace, "Smart Ready Model", selectedDate.getTimeInMillis(), timeSlot);
            }
        } else AppUtils.showSnackbar(getString(R.string.no_internet));
    }

    private void onDateSelected(DatePicker datePicker, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Only the date changes, so the hour and minute of the moment of picking are kept; month
        // is zero-based, as the picker reports it.
        c.set(year, month, day);
        binding.dateText.setText(AppUtils.formatDate(c.getTimeInMillis()));
        selectedDate = c;
        // Sundays are accepted, with only a warning.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            AppUtils.showSnackbar("Service available on Sundays on best effort basis");
    }

    private void showDatePicker(View view) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), (view1, year1, monthOfYear, dayOfMonth) -> onDateSelected(view1, year1, monthOfYear, dayOfMonth), year, month, day);
        String time = AppUtils.formatTime(c.getTimeInMillis());
        // Compared as text, so at a time such as "18:05", which sorts after "17:29", today is
        // skipped and the earliest date is tomorrow.
        if (time.compareTo("17:29") > 0) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        // The latest date is seven days after the earliest: with the earliest on the 10th, the
        // 17th is the last choice.
        c.add(Calendar.DAY_OF_MONTH, 7);
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    private void initViewModels(FragmentActivity activity) {
        // activity must be non-null; onCreateView passes requireActivity().
        AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
        viewModel = ViewModelProviders.of(activity, factory).get(ServiceViewModel.class);
        userViewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
        placesViewModel = ViewModelProviders.of(activity, factory).get(PlaceViewModel.class);
    }

    private void unsubscribeStatus() {
        if (viewModel != null)
            viewModel.upgradeTicketStatus.removeOnPropertyChangedCallback(statusObserver);
    }

    private Observable.OnPropertyChangedCallback statusObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // runOnUiThread runs the update at once on the main thread or posts it there from any
            // other thread.
            if (sender.equals(viewModel.upgradeTicketStatus))
                requireActivity().runOnUiThread(this::showSubmissionResult);
        }

        private void showSubmissionResult() {
            // An empty status resets the button; "NA" gives the dialog without a number; any other
            // value is shown as the request number.
            if ("".equals(viewModel.upgradeTicketStatus.get())) {
                submitButton.resetButton();
            } else {
                submitButton.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary),
                        BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.tick));
                View dialogLayout = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_repair_submit, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
                dialogBuilder.setView(dialogLayout);
                // Not cancellable, so only OK closes it, and OK also leaves the screen.
                dialogBuilder.setCancelable(false);
                TextView request_number = dialogLayout.findViewById(R.id.tv_request_number);

                if ("NA".equals(viewModel.upgradeTicketStatus.get())) {
                    dialogLayout.findViewById(R.id.tv_request_number_label).setVisibility(View.GONE);
                    request_number.setVisibility(View.GONE);

                } else
                    request_number.setText(viewModel.upgradeTicketStatus.get());
                Button ok = dialogLayout.findViewById(R.id.bt_ok);
                ok.setOnClickListener(this::onDialogOkClicked);
                dialog = dialogBuilder.create();
                dialog.show();
            }
        }

        private void onDialogOkClicked(View view) {
            // The dialog is dismissed before navigating back.
            dialog.dismiss();
            handleBackPress();
        }
    };


    private void setupListeners() {
        binding.submitButton.setOnClickListener(this::onSubmitClick);
        binding.dateText.setOnClickListener(this::showDatePicker);

    }


    private void populatePlaces() {
        // Shows the account phone read-only; it is not part of the request.
        binding.phoneText.setText(userViewModel.phone.get());
        binding.phoneText.setEnabled(false);
        // Cleared first so a new onCreateView does not add the places a second time.
        places.clear();
        places.add(new RepairRequestFragment.SpinnerItem<>("Select Place", null, null));
        for (int i = 0; i < placesViewModel.places.size(); i++) {
            places.add(new RepairRequestFragment.SpinnerItem<>(placesViewModel.places.get(i).getName(), placesViewModel.places.get(i).getPlaceId(), placesViewModel.places.get(i).getAddress(), placesViewModel.places.get(i)));
        }
        InfoAdapter<Place> adapter = new InfoAdapter<>(requireContext(), R.layout.list_item_info, places);

        binding.placeSpinner.setAdapter(adapter);
    }

    private boolean validateInputs() {
        Drawable icon = getResources().getDrawable(R.drawable.ic_warning_icon);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // Checks stop at the first failure in the order place, date, slot, so only one snackbar
        // appears at a time.
        if (binding.placeSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showSnackbar("Please select a Place");
            return false;
        }

        if (!AppUtils.isValidDate(binding.dateText.getText().toString())) {
            AppUtils.showSnackbar("Please Select a Date");
            return false;
        }

        return validateTimeSlot();
    }

    /**
     * At 12:10 today, slot "13:30" passes because "12:10" sorts before it, and slot "11:30" fails.
     * A later day passes whatever the slot, because the picked date then lies after now.
     */
    private boolean validateTimeSlot() {
        Drawable icon = getResources().getDrawable(R.drawable.ic_warning_icon);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        int selectedTimeSlotPosition = binding.timeSlotSpinner.getSelectedItemPosition();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String device_time = sdf.format(cal.getTime());
        String slot_time = timeSlots[selectedTimeSlotPosition];
        // Without a picked date this fails silently; validateInputs has already warned about the
        // date.
        if (selectedDate == null) return false;
        if (selectedDate.after(cal)) return true;
        if (device_time.compareTo(slot_time) < 0) return true;
        AppUtils.showSnackbar("Please select next timeslot");
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = UpgradeRequestFragmentBinding.inflate(inflater, container, false);
        initViewModels(requireActivity());
        binding.setViewModel(viewModel);
        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        submitButton = binding.submitButton;

        toolbar.setTitle(R.string.upgrade_request);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        populatePlaces();

        setupListeners();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (submitButton != null) submitButton.resetButton();
    }

    @Override
    public void onDetach() {
        drawerCallback = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns the back handler's result directly, so the up press counts as handled.
            return handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribeStatus();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DrawerActivity) {
            drawerCallback = (DataCallback) getActivity();
        }
    }

    private void subscribeStatus() {
        viewModel.upgradeTicketStatus.addOnPropertyChangedCallback(statusObserver);
    }


    @Override
    public boolean handleBackPress() {
        // Asks the host to show screen id 30006 with the back transition; drawerCallback is set
        // only for a DrawerActivity host.
        drawerCallback.onScreenSelected(30006, BaseActivity.TRANSITION_BACK);
        return true;
    }
}
