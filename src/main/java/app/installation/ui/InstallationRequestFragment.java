package app.installation.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.installation.InstallationActivity;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

import app.resources.AppViewModelFactory;
import app.databinding.InstallationBinding;
import network.NetworkUtils;
import app.syrotix.util.AppUtils;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Both view models' observables share one callback, and it is attached in T0 and removed in U0.
 * The submit button stays animated until the ticket status reports back.
 */
public class InstallationRequestFragment extends BaseFragment {

    private CircularProgressButton submitButton;
    private InstallationBinding binding;
    private ServiceViewModel installationViewModel;
    private PlaceViewModel placeViewModel;
    private UserAccountViewModel deviceViewModel;
    private AlertDialog submitDialog;
    private DataCallback navigationListener;

    private Calendar selectedDate;

    /**
     * Indexed by spinner position. Zero-padded "HH:mm" makes string order match time order, e.g.
     * "09:30" < "11:30". No time is before "00:00", so slot 0 only passes when the date is after
     * today.
     */
    private String[] timeSlots = new String[]{"00:00", "09:30", "11:30", "13:30", "15:30", "17:30"};

    private void initViewModels(FragmentActivity activity) {
        if (activity != null) {
            AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
            installationViewModel = ViewModelProviders.of(activity, factory)
                    .get(ServiceViewModel.class);

            placeViewModel = ViewModelProviders.of(activity, factory)
                    .get(PlaceViewModel.class);

            deviceViewModel = ViewModelProviders.of(activity, factory)
                    .get(UserAccountViewModel.class);
        }
    }

    /**
     * Null checks cover view models that were never created because no activity was available.
     */
    private void detachObservers() {
        if (placeViewModel != null) {
            placeViewModel.selectedPlace.c(dataChangeListener);
        }

        if (installationViewModel != null) {
            installationViewModel.installTicketStatus.c(dataChangeListener);
        }
    }

    private Observable.OnPropertyChangedCallback dataChangeListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // One callback serves both observables, so the sender tells which one changed.
            if (sender.equals(placeViewModel.selectedPlace)) {

                // Posted to the UI thread so the binding update runs there, whichever thread
                // raised the change.
                w1().runOnUiThread(() -> onPlaceChanged());

            } else if (sender.equals(installationViewModel.installTicketStatus)) {
                // Ticket creation status
                if ("".equals(installationViewModel.installTicketStatus.f())) {
                    submitButton.revertAnimation();
                } else {
                    w1().runOnUiThread(() -> showSubmitDialog());
                }
            }
        }

        private void onPlaceChanged() {
            if (placeViewModel.selectedPlace.f() != null) {
                binding.setPlace(placeViewModel.selectedPlace.f());
            }
        }

        private void onDoneClick(View view) {
            // Cleared before leaving so the next request starts with no serials.
            installationViewModel.pendingSerials.clear();
            Intent intent = new Intent(u(), Dashboard.class);
            intent.putExtra("fragment_id", 20000);
            w1().startActivity(intent);
            w1().finish();
        }

        private void showSubmitDialog() {
            submitButton.finishWithIcon(ContextCompat.getColor(
                    x1(), R.color.pink_primary),
                    BitmapFactory.decodeResource(
                            x1().getResources(), R.drawable.tick));
            View dialogView = LayoutInflater.from(w1())
                    .inflate(R.layout.dialog_installation_submit, null);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(w1(), R.style.AlertDialogStyle);

            builder.setView(dialogView);
            // Not cancelable, so the done button is the only way out of the dialog.
            builder.setCancelable(false);

            TextView messageView = dialogView.findViewById(R.id.tv_request_message);
            messageView.setText(installationViewModel.installTicketStatus.f());
            Button doneButton = dialogView.findViewById(R.id.bt_ok);
            AppUtils.putPreference("app_state_prefrences",
                    20000);

            doneButton.setOnClickListener(view -> onDoneClick(view));

            submitDialog = builder.create();
            submitDialog.show();

        }
    };


    private void setClickListeners() {
        binding.backButton.setOnClickListener(view -> onPlaceButtonClick(view));
        binding.nextButton.setOnClickListener(view -> onDeviceButtonClick(view));
        binding.submitButton.setOnClickListener(view -> onSubmitClick(view));
        binding.titleText.setOnClickListener(view -> showDatePicker(view));
    }

    private void setupRecycler() {
        RecyclerView recyclerView = binding.placeList;
        DeviceSerialAdapter adapter = new DeviceSerialAdapter(w1(), installationViewModel);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    private boolean validateRequest() {
        if (installationViewModel.pendingSerials.size() == 0) {
            AppUtils.showSnackbar("No device found");
            return false;
        } else if (binding.getPlace() == null) {
            AppUtils.showSnackbar("No place found");
            return false;
        } else if (!AppUtils.isValidDate(binding.titleText.getText().toString())) {
            AppUtils.showSnackbar("Please Select a Date");
            return false;
        } else if (placeViewModel.selectedPlace.f() == null ||
                placeViewModel.selectedPlace.f().getUserType().equals("G")) {
            AppUtils.showSnackbar("Address is required");
            return false;
        } else if (!isTimeSlotValid()) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isTimeSlotValid() {
        Drawable warning = P().getDrawable(R.drawable.ic_warning_icon);
        warning.setBounds(0, 0,
                warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        int slotNo = binding.placeSpinner.getSelectedItemPosition();
        Calendar currentDate = Calendar.getInstance();
        String currentTime = new SimpleDateFormat("HH:mm", Locale.US)
                .format(currentDate.getTime());

        String selectedTime = timeSlots[slotNo];

        // No date picked yet; rejects without a message.
        if (selectedDate == null) return false;

        // selectedDate keeps the time of day it was picked at, so a date picked for today is not
        // after now and falls through to the slot check. Any later day passes.
        if (selectedDate.after(currentDate)) {
            return true;
        } else if (currentTime.compareTo(selectedTime) < 0) {
            return true;
        } else {
            AppUtils.showSnackbar("Please select next timeslot");
            return false;
        }
    }

    private void attachObservers() {
        placeViewModel.selectedPlace.a(dataChangeListener);
        installationViewModel.installTicketStatus.a(dataChangeListener);
    }

    /**
     * True when at least one place has user type "M".
     */
    private boolean hasOwnedPlace() {
        int count = 0;
        for (Place place : placeViewModel.places) {
            if (place.getUserType().equals("M")) {
                count++;
            }
        }

        return count >= 1;
    }

    private void enablePlaceButton() {
        binding.backButton.setEnabled(true);
    }

    private void enableDeviceButton() {
        binding.nextButton.setEnabled(true);
    }

    private void onPlaceButtonClick(View view) {
        // Disabled for 500 ms so repeated taps don't trigger the navigation twice.
        binding.backButton.setEnabled(false);
        binding.backButton.postDelayed(
                () -> enablePlaceButton(), 500);
        navigationListener.onRangeChanged(50001, BaseActivity.TRANSITION_UP);
    }

    private void onDeviceButtonClick(View view) {
        binding.nextButton.setEnabled(false);
        binding.nextButton.postDelayed(
                () -> enableDeviceButton(), 500);
        // Without such a place, the drawer screen is opened instead. It is preselected with the
        // current place unless that place is of type "G".
        if (hasOwnedPlace()) {
            navigationListener
                    .onRangeChanged(50002, BaseActivity.TRANSITION_UP);
        } else {
            Intent intent = new Intent(u(), DrawerActivity.class);
            intent.putExtra("fragment_id", 20001);
            intent.putExtra("cancellable", true);
            Place place = placeViewModel.selectedPlace.f();

            if (place != null && !place.getUserType().equals("G")) {
                intent.putExtra("selected_place",
                        placeViewModel.selectedPlace.f());
            }

            c2(intent,
                    BaseActivity.TRANSITION_UP);
        }
    }

    private void onSubmitClick(View view) {
        if (validateRequest()) {
            // Validation messages come before the network check. With no user loaded, nothing
            // happens and nothing is shown.
            if (NetworkUtils.isNetworkEnabled) {
                if (deviceViewModel.user.f() != null) {
                    submitButton.startAnimation();
                    int slotNo = binding.placeSpinner.getSelectedItemPosition();
                    String time = timeSlots[slotNo];
                    installationViewModel.createInstallTicket(
                            deviceViewModel.user.f().getId(),
                            placeViewModel.selectedPlace.f(),
                            selectedDate.getTimeInMillis(),
                            time);
                }
            } else {
                AppUtils.showSnackbar(V(R.string.no_internet));
            }

        }
    }

    private void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // Only the date fields change, so the current time of day stays in the value;
        // isTimeSlotValid relies on that. The month is zero-based, as the picker passes it.
        date.set(year, month, day);
        binding.titleText.setText(AppUtils.formatDate(date.getTimeInMillis()));
        selectedDate = date;
        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            AppUtils.showSnackbar("Service available on Sundays on best effort basis");
        }
    }

    private void showDatePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(x1(), (view1, year1, month1, dayOfMonth) -> onDateSet(view1, year1, month1, dayOfMonth),
                        year, month, day);

        // Incase time is beyond 17h30 restrict to next day
        String currTime = AppUtils.formatTime(calendar.getTimeInMillis());
        // Later than 17:29 the last slot ("17:30") is gone, so today is no longer offered.
        if (currTime.compareTo("17:29") > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // The range is seven days from the minimum. At 18:00 on a Monday that is Tuesday to the
        // next Tuesday.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        H1(true);
        binding = InstallationBinding.inflate(inflater, container, false);

        // The view models must exist before they are bound and before setupRecycler hands one to
        // the adapter.
        initViewModels(m());

        binding.setViewModel(installationViewModel);
        binding.setPlaceViewModel(placeViewModel);
        submitButton = binding.submitButton;

        Toolbar toolbar = binding.y().findViewById(R.id.toolbar_simple);
        AppCompatActivity activity = (AppCompatActivity) w1();
        activity.setSupportActionBar(toolbar);

        if (activity.E() != null) {
            activity.E().y("Installation Request");
            activity.E().s(true);
        }

        setupRecycler();
        setClickListeners();

        return binding.y();
    }

    @Override
    public void B0() {
        super.B0();
        if (submitButton != null) {
            submitButton.dispose();
        }
    }

    @Override
    public boolean K0(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }
        return super.K0(item);
    }

    @Override
    public boolean handleBackPress() {
        showExitDialog();
        return true;
    }

    @Override
    public void T0() {
        super.T0();
        Place place = placeViewModel.selectedPlace.f();

        // Places of type "G" are not bound, matching the rules in validateRequest.
        if (place != null) {
            if (!place.getUserType().equals("G")) {
                binding.setPlace(placeViewModel.selectedPlace.f());
            }
        }

        attachObservers();
    }

    @Override
    public void U0() {
        super.U0();
        detachObservers();
    }

    @Override
    public void showExitDialog() {
        AppUtils.createGenericDialog(w1(),
                "ABORT",
                V(R.string.cancel_installation),
                true,
                V(R.string.bt_yes),
                () -> closeApp(),
                V(R.string.btn_no),
                null).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only under InstallationActivity. The place and device buttons call it.
        if (context instanceof InstallationActivity) {
            navigationListener = (DataCallback) m();
        }
    }

    private void closeApp() {
        w1().finish();
    }
}
