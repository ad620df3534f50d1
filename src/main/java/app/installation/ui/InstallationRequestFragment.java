/*
 * Runs the installation request screen, where the user picks a place, reviews the pending device
 * serials, chooses a date and time slot, and submits a ticket through the shared service view
 * model. The three view models are taken from the host activity, so their state is shared with the
 * activity's other screens. One property callback watches the selected place and the ticket status
 * and sends work back to the UI thread. A non-empty status opens a success dialog that leads to
 * the dashboard. An empty status re-enables the submit button.
 */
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
 * Both view models' observables share one callback, and it is attached in onStart and removed in onStop.
 * The submit button stays animated until the ticket status reports back.
 */
public class InstallationRequestFragment extends BaseFragment {

    private CircularProgressButton submitButton;
    private InstallationBinding binding;
    private ServiceViewModel installationViewModel;
    private PlaceViewModel placeViewModel;
    private UserAccountViewModel deviceViewModel;
    /**
     * Created on each non-empty ticket status and dismissed by the dialog's done button.
     */
    private AlertDialog submitDialog;
    /**
     * Set only in onAttach when the host is an InstallationActivity. For any other host it stays
     * null, and the place and device buttons depend on it.
     */
    private DataCallback navigationListener;

    /**
     * Null until a date is picked. It keeps the time of day of the moment it was picked, which
     * isTimeSlotValid relies on.
     */
    private Calendar selectedDate;

    /**
     * Indexed by the spinner position, so the spinner's entries must match this order and count of
     * six. Both isTimeSlotValid and onSubmitClick read it.
     */
    private String[] timeSlots = new String[]{"00:00", "09:30", "11:30", "13:30", "15:30", "17:30"};

    /**
     * Activity-scoped providers return the same instances to every fragment of this activity. With
     * a null activity all three fields stay null.
     */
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
     * Null checks let this run even if onCreateView never set up the view models.
     */
    private void detachObservers() {
        if (placeViewModel != null) {
            placeViewModel.selectedPlace.removeOnPropertyChangedCallback(dataChangeListener);
        }

        if (installationViewModel != null) {
            installationViewModel.installTicketStatus.removeOnPropertyChangedCallback(dataChangeListener);
        }
    }

    private Observable.OnPropertyChangedCallback dataChangeListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Identifies the source by comparing the sender, since one callback serves both
            // observables. The property id is not used.
            if (sender.equals(placeViewModel.selectedPlace)) {

                // Property changes can be raised on the thread that set the value, so every UI
                // update is posted to the UI thread.
                requireActivity().runOnUiThread(() -> onPlaceChanged());

            } else if (sender.equals(installationViewModel.installTicketStatus)) {
                // Ticket creation status
                if ("".equals(installationViewModel.installTicketStatus.get())) {
                    requireActivity().runOnUiThread(() -> submitButton.resetButton());
                } else {
                    requireActivity().runOnUiThread(() -> showSubmitDialog());
                }
            }
        }

        private void onPlaceChanged() {
            if (placeViewModel.selectedPlace.get() != null) {
                binding.setPlace(placeViewModel.selectedPlace.get());
            }
        }

        // Clears the pending serials so the next request starts empty. It then opens the dashboard
        // with the fragment id extra and finishes this activity, so back does not return here.
        private void onDoneClick(View view) {
            installationViewModel.pendingSerials.clear();
            submitDialog.dismiss();
            Intent intent = new Intent(getContext(), Dashboard.class);
            intent.putExtra("fragment_id", 20000);
            requireActivity().startActivity(intent);
            requireActivity().finish();
        }

        private void showSubmitDialog() {
            submitButton.showSuccess(ContextCompat.getColor(
                    requireContext(), R.color.pink_primary),
                    BitmapFactory.decodeResource(
                            requireContext().getResources(), R.drawable.tick));
            View dialogView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.dialog_installation_submit, null);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);

            builder.setView(dialogView);
            // Not cancelable, so the done button is the only way out, and it always performs the
            // navigation.
            builder.setCancelable(false);

            TextView messageView = dialogView.findViewById(R.id.tv_request_message);
            messageView.setText(installationViewModel.installTicketStatus.get());
            Button doneButton = dialogView.findViewById(R.id.bt_ok);
            // Stores the same 20000 value that onDoneClick sends as the fragment id.
            AppUtils.putPrefInt("app_state_prefrences",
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
        DeviceSerialAdapter adapter = new DeviceSerialAdapter(requireActivity(), installationViewModel);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    /**
     * The checks run in order, and the first failure shows its own snackbar and stops. The device
     * list comes first, then the bound place, the date text, the place's user type (null or "G" is
     * rejected), and finally the time slot.
     */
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
        } else if (placeViewModel.selectedPlace.get() == null ||
                placeViewModel.selectedPlace.get().getUserType().equals("G")) {
            AppUtils.showSnackbar("Address is required");
            return false;
        } else if (!isTimeSlotValid()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A later day passes at once. For today, the current "HH:mm" time must sort before the slot's
     * time. For example, at 10:15 the slot "11:30" passes and "09:30" fails. Slot 0, "00:00",
     * never passes today.
     */
    private boolean isTimeSlotValid() {
        Drawable warning = getResources().getDrawable(R.drawable.ic_warning_icon);
        warning.setBounds(0, 0,
                warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        int slotNo = binding.placeSpinner.getSelectedItemPosition();
        Calendar currentDate = Calendar.getInstance();
        String currentTime = new SimpleDateFormat("HH:mm", Locale.US)
                .format(currentDate.getTime());

        String selectedTime = timeSlots[slotNo];

        // Returns false without a snackbar. validateRequest normally rejects an empty date first.
        if (selectedDate == null) return false;

        // selectedDate carries the time of day from when it was picked, so a date picked for today
        // is earlier than now and falls through to the slot check.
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
        placeViewModel.selectedPlace.addOnPropertyChangedCallback(dataChangeListener);
        installationViewModel.installTicketStatus.addOnPropertyChangedCallback(dataChangeListener);
    }

    /**
     * Returns true once at least one place has user type "M". An empty list gives false.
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

    /**
     * Disables the button for 500 ms so a double tap cannot open two screens.
     */
    private void onPlaceButtonClick(View view) {
        binding.backButton.setEnabled(false);
        binding.backButton.postDelayed(
                () -> enablePlaceButton(), 500);
        navigationListener.onScreenSelected(50001, BaseActivity.TRANSITION_UP);
    }

    private void onDeviceButtonClick(View view) {
        binding.nextButton.setEnabled(false);
        binding.nextButton.postDelayed(
                () -> enableDeviceButton(), 500);
        // With an owned place, navigation stays inside the host through the callback. Otherwise a
        // separate cancellable activity opens, pre-filled with the selected place unless its type
        // is "G".
        if (hasOwnedPlace()) {
            navigationListener
                    .onScreenSelected(50002, BaseActivity.TRANSITION_UP);
        } else {
            Intent intent = new Intent(getContext(), DrawerActivity.class);
            intent.putExtra("fragment_id", 20001);
            intent.putExtra("cancellable", true);
            Place place = placeViewModel.selectedPlace.get();

            if (place != null && !place.getUserType().equals("G")) {
                intent.putExtra("selected_place",
                        placeViewModel.selectedPlace.get());
            }

            startActivityWithTransition(intent,
                    BaseActivity.TRANSITION_UP);
        }
    }

    /**
     * Does nothing when there is no user, and the button then keeps its normal state. Loading
     * starts only just before the ticket call, so its result must come back through
     * installTicketStatus.
     */
    private void onSubmitClick(View view) {
        if (validateRequest()) {
            if (NetworkUtils.isConnected) {
                if (deviceViewModel.user.get() != null) {
                    submitButton.startLoading();
                    int slotNo = binding.placeSpinner.getSelectedItemPosition();
                    String time = timeSlots[slotNo];
                    installationViewModel.createInstallTicket(
                            deviceViewModel.user.get().getId(),
                            placeViewModel.selectedPlace.get(),
                            selectedDate.getTimeInMillis(),
                            time);
                }
            } else {
                AppUtils.showSnackbar(getString(R.string.no_internet));
            }

        }
    }

    /**
     * The month is zero-based, as Calendar expects, and is passed straight from the picker. A
     * Sunday is still accepted, with only a notice shown.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        binding.titleText.setText(AppUtils.formatDate(date.getTimeInMillis()));
        selectedDate = date;
        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            AppUtils.showSnackbar("Service available on Sundays on best effort basis");
        }
    }

    /**
     * The picker allows today through today plus seven days. After 17:29 the range starts
     * tomorrow, so the earliest day is never one whose slots have all gone.
     */
    private void showDatePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(requireContext(), (view1, year1, month1, dayOfMonth) -> onDateSet(view1, year1, month1, dayOfMonth),
                        year, month, day);

        // Incase time is beyond 17h30 restrict to next day
        String currTime = AppUtils.formatTime(calendar.getTimeInMillis());
        // Compares strings, which orders times correctly only for zero-padded 24-hour text.
        if (currTime.compareTo("17:29") > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // Added to the already shifted minimum, so the window is always eight days long.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = InstallationBinding.inflate(inflater, container, false);

        // Must run before the binding setters and setupRecycler, which read the view model fields.
        initViewModels(getActivity());

        binding.setViewModel(installationViewModel);
        binding.setPlaceViewModel(placeViewModel);
        submitButton = binding.submitButton;

        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle("Installation Request");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupRecycler();
        setClickListeners();

        return binding.getRoot();
    }

    /**
     * The button is released here rather than in onDestroyView, so it lives as long as the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (submitButton != null) {
            submitButton.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true to tell the host the back press was consumed. Leaving happens only through the
     * dialog's yes action.
     */
    @Override
    public boolean handleBackPress() {
        showExitDialog();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the bound place before attaching observers, skipping type "G". The observer
        // itself binds any non-null place.
        Place place = placeViewModel.selectedPlace.get();

        if (place != null) {
            if (!place.getUserType().equals("G")) {
                binding.setPlace(placeViewModel.selectedPlace.get());
            }
        }

        // Attached here and detached in onStop, so status changes that arrive while the screen is
        // stopped are missed.
        attachObservers();
    }

    @Override
    public void onStop() {
        super.onStop();
        detachObservers();
    }

    @Override
    public void showExitDialog() {
        AppUtils.createGenericDialog(requireActivity(),
                "ABORT",
                getString(R.string.cancel_installation),
                true,
                getString(R.string.bt_yes),
                () -> closeApp(),
                getString(R.string.btn_no),
                null).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InstallationActivity) {
            navigationListener = (DataCallback) getActivity();
        }
    }

    /**
     * Finishes only the host activity.
     */
    private void closeApp() {
        requireActivity().finish();
    }
}
