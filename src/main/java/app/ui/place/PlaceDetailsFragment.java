/*
 * Displays the view model's selectedPlace and offers three actions: edit, manage users and leave.
 * onCreateView binds the current place and sets up the toolbar. observePlace then registers a
 * callback that rebinds whenever selectedPlace changes; onDetach removes it. Editing and managing
 * users go ahead only when the place's user type is "M"; otherwise a snackbar explains the
 * refusal. Leaving asks for confirmation first, then asks the view model to leave and finishes the
 * activity on success.
 */
package app.ui.place;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.PlaceDetailsFragmentBinding;
import app.resources.AppViewModelFactory;
import app.syrotix.util.AppUtils;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.guest.GuestActivity;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;

import api.ApiResult;

public class PlaceDetailsFragment extends BaseFragment {

    private PlaceDetailsFragmentBinding binding;
    private PlaceViewModel viewModel;
    private Observable.OnPropertyChangedCallback placeChangedCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = PlaceDetailsFragmentBinding.inflate(inflater, container, false);
        // requireActivity throws when the fragment has no activity, so obtainViewModel here never
        // gets null.
        viewModel = obtainViewModel(requireActivity());
        // Binds the place as it is now; later changes arrive through the callback registered in
        // observePlace.
        binding.setPlace(viewModel.selectedPlace.get());

        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        toolbar.setTitle(R.string.manage_place);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        observePlace();
        return binding.getRoot();
    }

    /**
     * Only a non-null place whose user type is "M" is sent on to the edit screen, under the extra
     * key "selected_place" with fragment_id 20001. Any other place, or null, gets a snackbar
     * instead.
     */
    private void openEditPlace(Place selectedPlace) {
        Intent intent = new Intent(getContext(), DrawerActivity.class);
        intent.putExtra("fragment_id", 20001);
        if(selectedPlace != null && "M".equals(selectedPlace.getUserType())) {
            intent.putExtra("selected_place", selectedPlace);
            startActivityWithTransition(intent, BaseActivity.TRANSITION_UP);
        } else
            AppUtils.showSnackbar("Guest cannot edit place");
    }

    /**
     * Both bottom buttons share one listener, so the action is chosen by the clicked view's id.
     * Ids other than the two below are ignored.
     */
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_manage_users:
                if(viewModel.selectedPlace.get() != null && "M".equals(viewModel.selectedPlace.get().getUserType()))
                    openManageUsers();
                else
                    AppUtils.showSnackbar("Guest cannot manage users");
                break;

            case R.id.bt_leave_place:
                confirmLeavePlace();
                break;
        }
    }

    /**
     * Holding one listener instance lets observePlace attach the same object to both buttons.
     */
    private final View.OnClickListener clickListener = this::onClick;

    /**
     * The "yes" button runs leavePlace; the "no" button is given no action, so it only dismisses
     * the dialog.
     */
    private void confirmLeavePlace() {
        AppUtils.createGenericDialog(requireActivity(), "LEAVE",
                getString(R.string.place_delete_check_message), true, getString(R.string.bt_yes), this::leavePlace,
                getString(R.string.btn_no), null).show();
    }

    private void openManageUsers() {
        Intent intent = new Intent(getContext(), GuestActivity.class);
        intent.putExtra("tab_id", 1);
        startActivityWithTransition(intent, BaseActivity.TRANSITION_FORWARD);
    }

    private PlaceViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity,
                AppViewModelFactory.getInstance(activity.getApplication())).get(PlaceViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Removes the same callback instance that observePlace stored, so the view model no longer
     * rebinds this fragment's views after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (viewModel != null) {
            viewModel.selectedPlace.removeOnPropertyChangedCallback(placeChangedCallback);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            case R.id.edit_menu:
                // Edit goes through openEditPlace, which applies the same "M" user-type check as
                // managing users.
                openEditPlace(viewModel.selectedPlace.get());
                return true;

            case android.R.id.home:
                handleBackPress();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void observePlace() {
        // The callback is assigned to the field as it is registered, so onDetach can remove
        // exactly this instance.
        viewModel.selectedPlace.addOnPropertyChangedCallback(placeChangedCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                binding.setPlace(viewModel.selectedPlace.get());
                binding.executePendingBindings();
            }
        });

        binding.secondaryButton.setOnClickListener(clickListener);
        binding.primaryButton.setOnClickListener(clickListener);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A failure does nothing, so the screen stays open. On success, getActivity is checked because
     * the fragment may have been detached before the result arrived.
     */
    private void leavePlace() {
        viewModel.leavePlace(viewModel.selectedPlace.get(), new ApiResult.ApiCallback<Void>() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Void result) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        // Closes with the back transition and reports the press as handled.
        finishActivity(BaseActivity.TRANSITION_BACK);
        return true;
    }
}
