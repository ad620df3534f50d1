/*
 * Shows a form that creates a new place or edits an existing one, bound to a Place object through
 * data binding. onCreate reads the "cancellable" flag and an optional "selected_place" from the
 * arguments. setupViews then picks edit mode when a place arrived, or makes an empty one
 * otherwise, and wires the toolbar, two dropdown fields and the save button. Saving checks the
 * bound Place's fields and connectivity, starts the button's loading state and hands the place to
 * the view model. A callback on the view model's savingPlace flag, registered in onStart and
 * removed in onDetach, either resets the button or shows a success tick and closes the activity.
 */
package app.ui.place;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.AddPlaceFragmentBinding;
import app.resources.AppViewModelFactory;
import app.syrotix.util.AppUtils;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

import network.NetworkUtils;

public class AddPlaceFragment extends BaseFragment {

    private AddPlaceFragmentBinding binding;
    private PlaceViewModel viewModel;
    /**
     * Stays null unless the arguments carry a place; setupViews replaces null with a new Place, so
     * after onCreateView it is never null.
     */
    private Place place = null;
    private boolean editMode = false;

    private CountDownTimer successTimer;
    /**
     * Read from the arguments with a default of false; handleBackPress uses it only in add mode.
     */
    private boolean cancellable;

    /**
     * Clearing the error and calling showDropDown opens the suggestion list as soon as the field
     * gains focus, without waiting for typing.
     */
    private static void onPlaceNameFocusChanged(AutoCompleteTextView actResidence, View view,
                boolean hasFocus) {
        if (hasFocus) {
            actResidence.setError(null);
            actResidence.showDropDown();
        }
    }

    /**
     * The click path repeats the focus path, so tapping a field that already has focus still
     * reopens the list.
     */
    private static void onPlaceNameClicked(AutoCompleteTextView actResidence, View view) {
        actResidence.setError(null);
        actResidence.showDropDown();
    }

    private static void onStateFocusChanged(AutoCompleteTextView autoCompleteTextView, View view,
                boolean hasFocus) {
        if (hasFocus) {
            autoCompleteTextView.setError(null);
            autoCompleteTextView.showDropDown();
        }
    }

    private static void onStateClicked(AutoCompleteTextView autoCompleteTextView, View view) {
        autoCompleteTextView.setError(null);
        autoCompleteTextView.showDropDown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without arguments, cancellable stays false and place stays null, so the form opens in
        // add mode.
        if(getArguments() != null) {
            cancellable = getArguments().getBoolean("cancellable", false);
            place = getArguments().getParcelable("selected_place");
        }
    }

    /**
     * Looked up in onCreateView and shared by onSaveClicked, loadingCallback and onDestroy.
     */
    CircularProgressButton saveButton;

    /**
     * Validation runs before the network check, so invalid fields are marked even when offline.
     * The save result is not handled here; loadingCallback reacts when savingPlace changes.
     */
    private void onSaveClicked(@NonNull View view) {
        if (!validateInputs())
            return;

        if (!NetworkUtils.isConnected) {
            AppUtils.showSnackbar(getString(R.string.no_internet));
            return ;
        }

        saveButton.startLoading();

        if (editMode)
            viewModel.editPlace(place);
        else
            viewModel.createPlace(place);
    }

    /**
     * Returns null when the fragment has no activity; onDetach checks viewModel for null for this
     * reason.
     */
    private PlaceViewModel obtainViewModel(FragmentActivity activity) {

        if(activity != null) {
            return ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(PlaceViewModel.class);
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                @Nullable Bundle savedInstanceState) {
        binding = AddPlaceFragmentBinding.inflate(inflater, container, false);
        viewModel = obtainViewModel(getActivity());
        saveButton = binding.getRoot()
                    .findViewById(R.id.bt_add_address);
        setupViews();
        return binding.getRoot();
    }


    private void setupViews() {
        // Edit mode follows only from whether onCreate found a place in the arguments.
        if (place != null)
            editMode = true;
        else {
            place = new Place();
            editMode = false;
        }
        binding.setPlace(place);
        // isValid starts equal to editMode, and updateSaveButtonText later reads it: the save
        // string when true, "Add Address" when false.
        binding.setIsValid(editMode);
        // Applies the bindings at once, so the Place's values are in the views before the
        // listeners below are attached.
        binding.executePendingBindings();

        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(editMode ? R.string.edit_place : R.string.add_place);
            activity.getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AutoCompleteTextView actPlaceName = binding.getRoot().findViewById(R.id.et_place_name);
        // The name field suggests entries from place_array, and the state field suggests entries
        // from india_states.
        String[] residenceList = getResources().getStringArray(R.array.place_array);
        actPlaceName.setThreshold(0);
        actPlaceName.setOnFocusChangeListener(
                (view, hasFocus) -> onPlaceNameFocusChanged(actPlaceName, view, hasFocus));
        actPlaceName.setOnClickListener(view -> onPlaceNameClicked(actPlaceName, view));
        actPlaceName.setAdapter(
                new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, residenceList));

        AutoCompleteTextView etState = binding.getRoot().findViewById(R.id.et_state);
        String[] stateList = getResources().getStringArray(R.array.india_states);
        etState.setThreshold(0);
        etState.setOnFocusChangeListener(
                (view, hasFocus) -> onStateFocusChanged(etState, view, hasFocus));
        etState.setOnClickListener(view -> onStateClicked(etState, view));
        etState.setAdapter(
                new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, stateList));


        binding.primaryButton.setOnClickListener(this::onSaveClicked);
    }

    /**
     * Reacts only when the sender is savingPlace. The work is posted to the UI thread because it
     * changes views.
     */
    private Observable.OnPropertyChangedCallback loadingCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender.equals(viewModel.savingPlace)) {
                requireActivity().runOnUiThread(this::showSuccessAndClose);
            }
        }

        private void updateSaveButtonText() {
            saveButton.setText(binding.getIsValid() ? getString(R.string.save) : "Add Address");
        }

        private void showSuccessAndClose() {
            // A false flag puts the button back to normal and restores its text; a true flag shows
            // the success tick.
            if (!viewModel.savingPlace.get()) {
                saveButton.resetButton(this::updateSaveButtonText);
                return;
            }

            saveButton.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary),
                    BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.tick));

            // A single 500 ms interval with an empty onTick keeps the tick visible for half a
            // second before closing. onDetach cancels this timer so onFinish cannot fire after the view
            // is gone.
            successTimer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // Setting the flag back to false notifies this callback again, which is still
                    // registered, and that notification takes the reset branch above.
                    viewModel.savingPlace.set(false);
                    finishActivity(BaseActivity.TRANSITION_DOWN);
                }
            }.start();
        }
    };

    /**
     * Every check is computed before any error is set, so all invalid fields are marked in one
     * pass rather than stopping at the first.
     */
    private boolean validateInputs() {
        // Both the visible name field must be non-blank after trimming and the bound name must be
        // non-empty.
        boolean name =
                !binding.nameInput.getText()
                        .toString()
                        .trim()
                        .isEmpty() && place.getName()
                        .length() > 0;

        boolean address = !(place.getAddressLineOne() == null || place.getAddressLineOne().length() <= 0);

        // One warning icon is shared by every field; its bounds must be set, or setError has no
        // size to draw it with.
        Drawable d = getResources().getDrawable(R.drawable.ic_warning_icon);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        // The pin code needs more than five characters: "56001" (5) fails and "560001" (6) passes.
        boolean pinCode = !(place.getPinCode() == null || place.getPinCode().length() <= 5);

        boolean city = !(place.getCity() == null || place.getCity().length() <= 0);

        boolean state = !(place.getState() == null || place.getState().length() <= 0);

        if (!name)
            binding.nameInput.setError("Invalid", d);

        if (!address)
            binding.addressInput.setError("Invalid", d);

        if (!pinCode)
            binding.pinCodeInput.setError("Invalid", d);

        if (!city)
            binding.cityInput.setError("Invalid", d);

        if (!state)
            binding.stateInput.setError("Invalid", d);

        return name && city && address && pinCode && state;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // saveButton is assigned only in onCreateView, so it can still be null here.
        if (saveButton != null)
            saveButton.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the close icon set in setupViews and goes through the same path as
        // a hardware back press.
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Pairs with the removal in onDetach, so loadingCallback reacts to savingPlace only between
        // these two.
        viewModel.savingPlace.addOnPropertyChangedCallback(loadingCallback);
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (viewModel != null)
            viewModel.savingPlace.removeOnPropertyChangedCallback(loadingCallback);

        if (successTimer != null)
            successTimer.cancel();
    }

    @Override
    public boolean handleBackPress() {

        // An edit always closes with the down transition, whatever cancellable or loadingPlaces
        // hold.
        if(editMode)
            finishActivity(BaseActivity.TRANSITION_DOWN);
        else {
            // When adding, a cancellable screen, or a false result from loadingPlaces, closes with
            // the transition. Otherwise it closes without one.
            if (cancellable || !viewModel.loadingPlaces.get())
                finishActivity(BaseActivity.TRANSITION_DOWN);
            else
                finishActivity(BaseActivity.TRANSITION_NONE);
        }

        // Always reports the back press as handled, so it never falls through to default back
        // behaviour.
        return true;
    }

}
