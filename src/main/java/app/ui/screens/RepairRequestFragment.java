/*
 * Builds a repair-request form from a place spinner, a device spinner filled per place, a date
 * picker limited to about a week and a time-slot spinner, then submits a ticket through
 * ServiceViewModel. Four view models come from the host activity, and the place list and phone
 * number are read from them once, when the view is created. The submit result comes back as a
 * change of repairTicketStatus, which is observed only between onStart and onStop. An empty status
 * resets the submit button; any other status shows the success state and a dialog, and closing
 * that dialog navigates back through the DataCallback listener.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

import api.ApiResult;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.databinding.RepairRequestBinding;
import network.NetworkUtils;
import app.resources.AppViewModelFactory;
import app.syrotix.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RepairRequestFragment extends BaseFragment {

    private RepairRequestBinding binding;
    private ServiceViewModel repairViewModel;
    private UserAccountViewModel userViewModel;
    private PlaceViewModel placesViewModel;
    private DeviceViewModel devicesViewModel;

    private DataCallback listener;
    /**
     * Kept outside the binding so onDestroy can dispose it and the status callback can animate it.
     */
    private CircularProgressButton submitButton;
    private AlertDialog dialog ;
    /**
     * Null until a date is picked; isTimeSlotValid returns false while it is null.
     */
    private Calendar selectedDate;

    /**
     * Index 0 is always the "Select Place" entry, so a spinner position maps straight to a list
     * index and position 0 means no place is chosen.
     */
    private ArrayList<SpinnerItem<Place>> places  = new ArrayList<>();
    /**
     * After a place loads, index 0 is "Select Device" and index 1 is "Smart Ready Model", both
     * with null data; real devices start at index 2.
     */
    private ArrayList<SpinnerItem<Device>> devices  = new ArrayList<>();
    /**
     * Indexed by the type spinner's position. Slots are compared as strings against the current
     * "HH:mm" time, which orders correctly because both are zero-padded 24-hour times: at 10:15,
     * "09:30" is earlier and "11:30" is later.
     */
    private String[] timeSlots = {"00:00", "09:30", "11:30", "13:30", "15:30", "17:30"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = RepairRequestBinding.inflate(inflater, container, false);
        // Must run before setViewModel and populatePlaces, because both read the view model fields
        // it sets.
        this.initViewModels(getActivity());
        binding.setViewModel(repairViewModel);
        Toolbar toolbar = (Toolbar) binding.getRoot().findViewById(R.id.toolbar_simple);
        submitButton = binding.submitButton;
        toolbar.setTitle(R.string.bt_repair_request);
        // requireActivity throws if the fragment is not attached, instead of returning null.
        final AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills the place adapter before bindListeners adds the place selection listener.
        this.populatePlaces();
        bindListeners();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy running when onCreateView never did.
        if(submitButton != null)
            submitButton.dispose();
    }

    @Override
    public void onDetach() {
        // Cleared so handleBackPress no longer reaches the detached activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DrawerActivity)
            listener = (DataCallback) this.getActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; every other item goes straight to the superclass.
        if (item.getItemId() == android.R.id.home)
            this.handleBackPress();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is registered only between onStart and onStop.
        addStatusCallback();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with addStatusCallback so no dialog is built while the fragment is stopped.
        removeStatusCallback();
    }

    private void addStatusCallback() {
        repairViewModel.repairTicketStatus.addOnPropertyChangedCallback(statusCallback);
    }

    private void removeStatusCallback() {
        // The view model can be null when initViewModels ran without an activity.
        if (repairViewModel != null)
            repairViewModel.repairTicketStatus.removeOnPropertyChangedCallback(statusCallback);
    }

    @Override
    public boolean handleBackPress() {
        // Goes back through the host with the back transition instead of popping the fragment
        // directly; the screen code is passed through unchanged.
        this.listener.onScreenSelected(30006, BaseActivity.TRANSITION_BACK);
        return true;
    }

    /**
     * Leaves one placeholder entry and disables the spinner, so no device can be chosen until a
     * place is selected.
     */
    private void resetDeviceSpinner(){
        devices.clear();
        devices.add(new SpinnerItem("Select place to list devices", null, null));
        InfoAdapter adapter2 = new InfoAdapter(this.requireContext(), R.layout.list_item_info, devices);
        this.binding.roleSpinner.setAdapter(adapter2);
        binding.roleSpinner.setEnabled(false);
    }

    /**
     * Runs when any property on the observed field changes; the sender check keeps only changes to
     * repairTicketStatus.
     */
    private Observable.OnPropertyChangedCallback statusCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Posts to the UI thread so the dialog and button work runs there, whichever thread
            // set the status.
            if (sender.equals(repairViewModel.repairTicketStatus))
                requireActivity().runOnUiThread(()->showSubmitDialog());
        }

        private void showSubmitDialog() {
            // An empty status resets the button to idle. Any other value, including null, is
            // handled as a result and shows the success state and dialog.
            if ("".equals(repairViewModel.repairTicketStatus.get()))
                submitButton.resetButton();
            else {
                submitButton.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary), BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.tick));

                View submitView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_repair_submit, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
                dialogBuilder.setView(submitView);
                dialogBuilder.setCancelable(false);
                TextView requestNumber = submitView.findViewById(R.id.tv_request_number);
                // "NA" hides both the request-number label and its value; any other status is
                // shown as the request number.
                if ("NA".equals(repairViewModel.repairTicketStatus.get())) {
                    submitView.findViewById(R.id.tv_request_number_label).setVisibility(View.GONE);
                    requestNumber.setVisibility(View.GONE);
                } else
                    requestNumber.setText(repairViewModel.repairTicketStatus.get());
                submitView.findViewById(R.id.bt_ok).setOnClickListener(v -> closeAndReturn(v));
                dialog = dialogBuilder.create();
                dialog.show();
            }
        }

        // Dismisses the dialog and then navigates back through handleBackPress.
        private void closeAndReturn(View v) {
            dialog.dismiss();
            handleBackPress();
        }
    };

    /**
     * Reads all three spinners by position and sends the selected date in milliseconds with the
     * slot text. requireNonNull throws if userViewModel has no user loaded.
     */
    private void submitRepairRequest(View view) {
        if(NetworkUtils.isConnected) {
            if (validateForm()) {
                submitButton.startLoading();
                String selectedTimeSlot = timeSlots[binding.typeSpinner.getSelectedItemPosition()];
                // Position 1, "Smart Ready Model", carries null data, so the ticket is then
                // created with a null device.
                Device device = devices.get(binding.roleSpinner.getSelectedItemPosition()).data;
                Place place = places.get(binding.countrySpinner.getSelectedItemPosition()).data;
                repairViewModel.createRepairTicket(Objects.requireNonNull(userViewModel.user.get()).getId(), selectedDate.getTimeInMillis(), selectedTimeSlot, place, device);
            }
        } else
            AppUtils.showSnackbar(getString(R.string.no_internet));
    }

    /**
     * Calendar.getInstance keeps the current time of day, and only the date fields are replaced.
     * The month is zero-based, as DatePicker supplies it. A Sunday is still accepted; only a
     * notice is shown.
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        binding.labelText.setText(AppUtils.formatDate(calendar.getTimeInMillis()));
        selectedDate = calendar;
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            AppUtils.showSnackbar("Service available on Sundays on best effort basis");
    }

    /**
     * The picker opens on today. The earliest date is today, or tomorrow when AppUtils.formatTime
     * of now compares as a string above "17:29", and the latest date is seven days after that. For
     * example, at 18:00 on the 10th the range is the 11th to the 18th.
     */
    private void showDatePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(this.requireContext(),(view1, year1, month1, dayOfMonth) -> onDateSet(view1, year1, month1, dayOfMonth), year, month, day);
        if (AppUtils.formatTime(calendar.getTimeInMillis()).compareTo("17:29") > 0)
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePicker.show();
    }

    /**
     * All four view models come from the same factory and are scoped to the activity; with no
     * activity, all four stay null.
     */
    private void initViewModels(FragmentActivity activity) {
        if(activity != null) {
            AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
            repairViewModel = ViewModelProviders.of(activity, factory).get(ServiceViewModel.class);
            userViewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
            placesViewModel = ViewModelProviders.of(activity, factory).get(PlaceViewModel.class);
            devicesViewModel = ViewModelProviders.of(activity, factory).get(DeviceViewModel.class);
        }
    }

    private void bindListeners() {
        binding.submitButton.setOnClickListener(this::submitRepairRequest);
        binding.labelText.setOnClickListener(this::showDatePicker);
        binding.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so choosing it clears the device list instead of
                // loading devices.
                if (position > 0) {
                    devicesViewModel.loadDevicesForPlace(places.get(position).id, new ApiResult.ListCallback<Device>() {
                        @Override
                        public void onSuccess(List<Device> deviceList) {
                            // Drops a late reply if the place changed meanwhile: pick place 2,
                            // then place 3, and a slow answer for place 2 is ignored.
                            if (binding.countrySpinner.getSelectedItemPosition() != position)
                                return;
                            binding.roleSpinner.setEnabled(true);
                            devices.clear();
                            devices.add(new SpinnerItem("Select Device", null, null ));
                            devices.add(new SpinnerItem("Smart Ready Model", null, null));
                            for (Device device : deviceList)
                                devices.add(new SpinnerItem(device.getName(), String.valueOf(device.getDeviceId()), device));
                            InfoAdapter adapter = new InfoAdapter(requireContext(), R.layout.list_item_info, devices);
                            binding.roleSpinner.setAdapter(adapter);
                        }
                        @Override
                        public void onFailure() {
                            // On failure the spinner still gets the two fixed entries and stays
                            // enabled, so "Smart Ready Model" can be chosen.
                            if (binding.countrySpinner.getSelectedItemPosition() != position)
                                return;
                            devices.clear();
                            devices.add(new SpinnerItem("Select Device", null, null));
                            devices.add(new SpinnerItem<Device>("Smart Ready Model", null, null));
                            InfoAdapter adapter2 = new InfoAdapter(requireContext(), R.layout.list_item_info, devices);
                            binding.roleSpinner.setAdapter(adapter2);
                            binding.roleSpinner.setEnabled(true);
                        }
                    });
                }
                else
                    resetDeviceSpinner();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fills and locks the phone field from userViewModel. The place list is copied from
     * placesViewModel.places at this moment, with each address as the subtitle, so the spinner
     * shows only places present then.
     */
    private void populatePlaces() {
        this.binding.phoneInput.setText(userViewModel.phone.get());
        this.binding.phoneInput.setEnabled(false);
        this.places.clear();
        this.places.add(new SpinnerItem("Select Place", null, null));
        for (int i = 0; i< placesViewModel.places.size(); i++)
            places.add(new SpinnerItem(placesViewModel.places.get(i).getName(), placesViewModel.places.get(i).getPlaceId(), placesViewModel.places.get(i).getAddress(),placesViewModel.places.get(i)));
        InfoAdapter adapter = new InfoAdapter(this.requireContext(), R.layout.list_item_info, places);
        this.binding.countrySpinner.setAdapter(adapter);
        // No place is selected yet, so the device spinner starts empty and disabled.
        resetDeviceSpinner();
    }

    /**
     * Checks run in order: place, device, date, then time slot. The first failure shows its
     * snackbar and stops the rest. Device position 1 passes this check.
     */
    private boolean validateForm() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_warning_icon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if(binding.countrySpinner.getSelectedItemPosition() == 0){
            AppUtils.showSnackbar("Please select a Place");
            return false;
        }
        if(binding.roleSpinner.getSelectedItemPosition() == 0){
            AppUtils.showSnackbar("Please select a Device");
            return false;
        }
        if(!AppUtils.isValidDate(binding.labelText.getText().toString())){
            AppUtils.showSnackbar("Please Select a Date");
            return false;
        }
        // Date and slot are validated together here, because whether a slot is still open depends
        // on the chosen date.
        return this.isTimeSlotValid();
    }

    /**
     * Any slot is accepted when the chosen date is after now. Otherwise the slot must be later
     * than the current time: at "12:05", "13:30" passes and "11:30" shows the snackbar. A missing
     * date returns false without a snackbar.
     */
    private boolean isTimeSlotValid() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_warning_icon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        int spinnerPos = binding.typeSpinner.getSelectedItemPosition();
        Calendar now = Calendar.getInstance();
        // Locale.US keeps the digits ASCII so the string comparison with timeSlots holds.
        String current = new SimpleDateFormat("HH:mm", Locale.US).format(now.getTime());
        String selectedSpot = timeSlots[spinnerPos];
        if(selectedDate == null)
            return false;
        else {
            // selectedDate carries the time of day when it was picked, so a same-day choice is not
            // after now and falls through to the slot comparison.
            if (selectedDate.after(now))
                return true;
            if (current.compareTo(selectedSpot) < 0)
                return true;
        }
        AppUtils.showSnackbar("Please select next timeslot");
        return false;
    }


    /**
     * One spinner row. It holds the display text, an optional string id used to load devices for a
     * place, and the domain object returned on submit.
     */
    static class SpinnerItem<T>{
        String title;
        String id;
        String subtitle;
        String description;
        T data;

        SpinnerItem(String name, String id, String subtitle, T data){
            this.title = name;
            this.id = id;
            this.subtitle = subtitle;
            this.data = data;
        }

        /**
         * Same as the four-argument constructor, but with no subtitle.
         */
        SpinnerItem(String name, String id,T data){
            this.title = name;
            this.id = id;
            this.subtitle = null;
            this.data = data;
        }
    }
}
