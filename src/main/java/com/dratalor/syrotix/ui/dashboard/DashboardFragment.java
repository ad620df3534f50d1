/*
 * Runs the dashboard screen. It builds a data-bound layout with a side drawer, a toolbar toggle, a
 * device list and a list of the other places, and keeps them in step with three activity-scoped
 * view models. onAttach must run first: it captures the host callback and fetches the view models
 * that onCreateView binds and observes. One property-changed callback, dataChangeObserver, takes
 * changes from five observable fields and routes each one to a places refresh, a screen launch,
 * the toggle's dot or the device adapter; onDestroyView removes it. Most clicks launch
 * DrawerActivity with an integer "fragment_id" extra and then close the drawer, which stays locked
 * closed except when it is opened from the home button.
 */
package com.dratalor.syrotix.ui.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.databinding.Observable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.fota.FotaActivity;
import com.dratalor.syrotix.ui.guest.GuestActivity;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.NonScrollListView;

import app.device.ui.PlaceAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.databinding.DashboardBinding;
import app.resources.AppViewModelFactory;
import app.ui.screens.ViewClickListener;
import app.syrotix.util.AppUtils;
import app.syrotix.util.DotDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class DashboardFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private PlaceViewModel placesViewModel;
    private UserAccountViewModel devicesViewModel;
    private DeviceViewModel accountViewModel;
    private DashboardBinding binding;
    /**
     * Holds the host activity from onAttach, used to request screen 20002; onDetach clears it.
     */
    private BaseFragment.DataCallback fragmentInteractionListener;

    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * Loaded once in onCreateView and played on the places panel each time drawerOpened turns
     * false in onClick.
     */
    private Animation slideDownAnimation;
    private DashboardAdapter dashboardAdapter;
    /**
     * Also serves as the drawer toggle's icon, so updateLoadingState can show or hide a dot on it.
     */
    private DotDrawable loadingIndicator;
    private NonScrollListView navPlacesList;

    /**
     * Passed to the binding through setDrawerState; it handles the drawer's menu rows by view id.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onClick(View v) {
            // Each case builds an Intent for one destination. Ids not listed here skip straight to
            // the drawer close below.
            switch (v.getId()) {
                case R.id.userContainer:
                    Intent intentProfile = new Intent(getContext(), DrawerActivity.class);
                    intentProfile.putExtra("fragment_id", 30000);
                    startActivityWithTransition(intentProfile, BaseActivity.TRANSITION_FORWARD);
                    break;

                case R.id.nav_add_place:
                    Intent intentAdd = new Intent(getContext(), DrawerActivity.class);
                    intentAdd.putExtra("fragment_id", 20001);
                    startActivityWithTransition(intentAdd, BaseActivity.TRANSITION_UP);
                    break;

                case R.id.nav_invite_user:
                    // Inviting is allowed only when a place is selected and its user type is "M".
                    // A null selection or any other type shows the snackbar instead.
                    if (placesViewModel.selectedPlace.get() != null && placesViewModel.selectedPlace.get().getUserType().equals("M")) {
                        Intent intent1 = new Intent(getContext(), GuestActivity.class);
                        intent1.putExtra("tab_id", 0);
                        intent1.putExtra("upNavigate", false);
                        startActivityWithTransition(intent1, BaseActivity.TRANSITION_FORWARD);
                    } else {
                        AppUtils.showSnackbar("Guest cannot invite users");
                    }
                    break;

                case R.id.nav_place_settings:
                    Intent intent1 = new Intent(getContext(), DrawerActivity.class);
                    intent1.putExtra("fragment_id", 30004);
                    // Sends the currently selected Place to the settings screen as the
                    // "selected_place" extra.
                    intent1.putExtra("selected_place", placesViewModel.selectedPlace.get());
                    startActivityWithTransition(intent1, BaseActivity.TRANSITION_FORWARD);
                    break;

                case R.id.nav_firmware:
                    Intent otaIntent = new Intent(requireContext(), FotaActivity.class);
                    startActivityWithTransition(otaIntent, BaseActivity.TRANSITION_FORWARD);
                    break;

                case R.id.nav_service:
                    Intent intent = new Intent(getContext(), DrawerActivity.class);
                    intent.putExtra("fragment_id", 30006);
                    startActivityWithTransition(intent, BaseActivity.TRANSITION_FORWARD);
                    break;

                case R.id.nav_notifications:
                    Intent intent2 = new Intent(getContext(), DrawerActivity.class);
                    intent2.putExtra("fragment_id", 30012);
                    startActivityWithTransition(intent2, BaseActivity.TRANSITION_FORWARD);
                    break;

                case R.id.nav_talk_to_us:
                    Intent intent3 = new Intent(getContext(), DrawerActivity.class);
                    intent3.putExtra("fragment_id", 30009);
                    startActivityWithTransition(intent3, BaseActivity.TRANSITION_FORWARD);
                    break;
            }
            // Runs after every case, unmatched ids included; the false argument closes the drawer
            // without animation.
            drawerLayout.closeDrawer(GravityCompat.START, false);
        }
    };

    /**
     * Rebuilt by refreshNavPlaces to hold every loaded place except the selected one, compared by
     * place id.
     */
    private ArrayList<Place> navPlaces = new ArrayList<>();
    /**
     * updateDashboard sets this from the selected place's user type, with "G" making it false.
     * onPrepareOptionsMenu reads it. It stays true until a place is selected.
     */
    private boolean isMasterUser = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the menu callbacks onCreateOptionsMenu and onPrepareOptionsMenu run for this
        // fragment.
        setHasOptionsMenu(true);
        binding = DashboardBinding.inflate(inflater, container, false);
        // The view models must already exist from onAttach; otherwise null is bound here.
        binding.setHomeViewModel(accountViewModel);
        binding.setViewModel(devicesViewModel);
        binding.setUserViewModel(placesViewModel);
        binding.setDrawerOpened(true);
        binding.setDrawerState(onClickListener);
        toolbar = binding.getRoot().findViewById(R.id.Dashtoolbar);
        drawerLayout = binding.getRoot().findViewById(R.id.drawer_layout);
        navPlacesList = binding.bottomNavBadge.nonScrollListView;
        // Starts locked closed so the drawer cannot be swiped open. onOptionsItemSelected unlocks
        // it for the home button, and onDrawerClosed locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Re-locks after every close, so the toolbar home button stays the only way to
                // open the drawer.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        };
        loadingIndicator = new DotDrawable(requireContext());
        // Replaces the toggle's default arrow with the DotDrawable, so the dot state shows on the
        // toolbar icon.
        drawerToggle.setDrawerArrowDrawable(loadingIndicator);

        drawerLayout.addDrawerListener(drawerToggle);

        final NavigationView navigationView = binding.getRoot().findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is set only if a place is already selected; otherwise updateDashboard sets
            // it when a selection arrives.
            if (placesViewModel.selectedPlace.get() != null) {
                String placeName = placesViewModel.selectedPlace.get().getName();
                activity.getSupportActionBar().setTitle(placeName);
            }
        }
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();

        final RecyclerView recyclerView = binding.navigationHeader.devicesList;
        // Starts with an empty list. It is refreshed only through notifyDataSetChanged when
        // uiState changes.
        dashboardAdapter = new DashboardAdapter(Collections.emptyList(), accountViewModel, getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(dashboardAdapter);
        slideDownAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.view_slide_down);
        // Order matters: the listeners need the binding, and updateDashboard needs toolbar and
        // navPlacesList. Observing starts last, so callbacks arrive only after the views are
        // ready.
        bindClickListeners();
        updateDashboard();
        observeViewModels();
        return binding.getRoot();
    }

    /**
     * Precondition: a place must be selected, or Objects.requireNonNull throws
     * NullPointerException. Example: places A, B, C with B selected give navPlaces A, C.
     */
    private void refreshNavPlaces() {
        navPlaces.clear();
        for (int i = 0; i < placesViewModel.places.size(); i++) {
            if (!Objects.requireNonNull(placesViewModel.selectedPlace.get()).getPlaceId().equals(placesViewModel.places.get(i).getPlaceId())) {
                navPlaces.add(placesViewModel.places.get(i));
            }
        }
        // Each call creates and sets a new adapter over the rebuilt list.
        final PlaceAdapter placeAdapter = new PlaceAdapter(getContext(), R.layout.list_nav_places, navPlaces, placesViewModel);
        navPlacesList.setAdapter(placeAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs with the view teardown, because the callbacks touch binding, toolbar and
        // drawerLayout.
        removeObservers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentInteractionListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.addItem) {
            // Hands navigation to the host with screen id 20002 and an upward transition.
            fragmentInteractionListener.onScreenSelected(20002, BaseActivity.TRANSITION_UP);
            return true;
        }
        if (id == android.R.id.home) {
            // Home opens the drawer. It sets drawerOpened to true, resets the badge rotation and
            // unlocks the drawer before the toggle handles the tap, because a locked drawer would
            // not open.
            binding.setDrawerOpened(true);
            binding.bottomNavCard.badgeView.setRotation(0f);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.onOptionsItemSelected(item);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false marks no navigation item as handled here.
        return false;
    }

    /**
     * Called just before the menu is shown to the user, the app can dynamically change the menu
     * before it is shown to the user.
     *
     * @param menu The options menu as last shown or first initialized by
     *             onCreateOptionsMenu().
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The add item shows only for a master user. invalidateOptionsMenu in updateDashboard
        // makes this run again after each selection change.
        MenuItem drawerItem = menu.findItem(R.id.addItem);
        if (isMasterUser) {
            drawerItem.setVisible(true);
        } else {
            drawerItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the UserAccountViewModel and recomputes the dot, since either flag may have
        // changed while paused. onPause stops it again.
        devicesViewModel.onStart();
        updateLoadingState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because the view models stay null when onAttach found no activity.
        if (devicesViewModel != null) {
            devicesViewModel.onStop();
        }
    }

    private void bindClickListeners() {
        // Routes the place card to onClick below, which acts only on the id cl_nav_place_selected;
        // the other buttons use method references.
        binding.bottomNavCard.container.setOnClickListener(DashboardFragment.this);
        // userEmail opens the Play Store through onSignOutClick, and userName opens screen 30007
        // through onOpenDrawerScreenClick.
        binding.userEmail.setOnClickListener(this::onSignOutClick);
        binding.userName.setOnClickListener(this::onOpenDrawerScreenClick);
        // The all-on and all-off buttons pass true and false to sendToggle on the DeviceViewModel.
        binding.navigationHeader.allOnButton.setOnClickListener(this::onGuestModeOnClick);
        binding.navigationHeader.allOffButton.setOnClickListener(this::onGuestModeOffClick);
        binding.navigationHeader.backButton.setOnClickListener(this::onAddPlaceClick);
    }

    /**
     * Compares the sender with each observed field to pick an action. One instance serves all five
     * registrations, so removeObservers can unregister it by the same reference.
     */
    private Observable.OnPropertyChangedCallback dataChangeObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // A new selection rebuilds the places list, closes the drawer without animation and
            // refreshes the whole dashboard, and that refresh calls refreshNavPlaces again.
            if (sender.equals(placesViewModel.selectedPlace)) {
                DashboardFragment.this.refreshNavPlaces();
                drawerLayout.closeDrawer(GravityCompat.START, false);
                updateDashboard();
            } else if (sender.equals(placesViewModel.loadingPlaces)) {
                // Only a change to true starts the 20001 screen; a change to false does nothing.
                // It uses plain startActivity, without the transition helper.
                if (placesViewModel.loadingPlaces.get()) {
                    Intent intent = new Intent(DashboardFragment.this.getContext(), DrawerActivity.class);
                    intent.putExtra("fragment_id", 20001);
                    requireActivity().startActivity(intent);
                }
            } else if (sender.equals(devicesViewModel.notificationsEnabled) || sender.equals(accountViewModel.updatesAvailable)) {
                updateLoadingState();
            } else if (sender.equals(accountViewModel.uiState)) {
                // Rebinds every row of the device list.
                dashboardAdapter.notifyDataSetChanged();
            }
        }
    };

    private void onGuestModeOnClick(View view) {
        accountViewModel.sendToggle(true);
    }

    private void onGuestModeOffClick(View view) {
        accountViewModel.sendToggle(false);
    }

    private void onAddPlaceClick(View view) {
        fragmentInteractionListener.onScreenSelected(20002, BaseActivity.TRANSITION_UP);
    }

    @SuppressLint("SetTextI18n")
    private void updateDashboard() {
        // When isSupported returns false, fixed text replaces the user name label.
        if (!AppUtils.isSupported()) {
            binding.userName.setText("About (Debug)");
        }
        if (placesViewModel.selectedPlace.get() != null) {
            Place place = placesViewModel.selectedPlace.get();
            String placeName = place.getName();
            binding.bottomNavCard.subtitleView.setText(placeName.trim());
            binding.bottomNavCard.titleView.setText(place.getAddress());
            toolbar.setTitle(placeName);
            // Type "G" marks a guest: the guest icon shows, the subtitle hides and the guest
            // empty-state title is used. Any other type is treated as master.
            if (place.getUserType().equals("G")) {
                isMasterUser = false;
                toolbar.findViewById(R.id.iv_guest_mode).setVisibility(View.VISIBLE);
                binding.navigationHeader.subtitleText.setVisibility(View.GONE);
                binding.navigationHeader.titleText.setText(getString(R.string.empty_dashboard_guest));
            } else {
                isMasterUser = true;
                toolbar.findViewById(R.id.iv_guest_mode).setVisibility(View.GONE);
                binding.navigationHeader.subtitleText.setVisibility(View.VISIBLE);
                binding.navigationHeader.titleText.setText(getString(R.string.empty_dashboard_master_title));
            }
            // Makes onPrepareOptionsMenu run again so the add item follows the new isMasterUser.
            requireActivity().invalidateOptionsMenu();
            // Only with a selection: places can be loaded before the selection is (NPE).
            refreshNavPlaces();
        }
    }

    private void updateLoadingState() {
        // Example: notificationsEnabled false and updatesAvailable true still pass true. The value
        // is false only when both flags are false.
        loadingIndicator.setShowDot(devicesViewModel.notificationsEnabled.get() || accountViewModel.updatesAvailable.get());
    }

    private void observeViewModels() {
        // Registers the same callback on all five fields; removeObservers must unregister this
        // same set.
        placesViewModel.selectedPlace.addOnPropertyChangedCallback(dataChangeObserver);
        placesViewModel.loadingPlaces.addOnPropertyChangedCallback(dataChangeObserver);
        devicesViewModel.notificationsEnabled.addOnPropertyChangedCallback(dataChangeObserver);
        accountViewModel.updatesAvailable.addOnPropertyChangedCallback(dataChangeObserver);
        accountViewModel.uiState.addOnPropertyChangedCallback(dataChangeObserver);
    }

    private void initViewModels(FragmentActivity activity) {
        // Activity-scoped providers, so fragments of the same activity share these instances. With
        // no activity, all three fields stay null.
        if (activity != null) {
            AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
            placesViewModel = ViewModelProviders.of(activity, factory).get(PlaceViewModel.class);
            devicesViewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
            accountViewModel = ViewModelProviders.of(activity, factory).get(DeviceViewModel.class);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_nav_place_selected:
                // Flips drawerOpened. The places panel animates only when the flag becomes false,
                // and the badge turns to 180 degrees for false and 0 for true.
                binding.setDrawerOpened(!binding.getDrawerOpened());

                if (!binding.getDrawerOpened()) {
                    binding.bottomNavBadge.getRoot().startAnimation(slideDownAnimation);
                }
                binding.bottomNavCard.badgeView.setRotation(binding.getDrawerOpened() ? 0f : 180f);
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement DataCallback; otherwise attaching throws
        // RuntimeException.
        if (context instanceof DataCallback) {
            fragmentInteractionListener = (DataCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
        // Fetches the view models here, before onCreateView binds and observes them.
        initViewModels(getActivity());
    }

    private void onSignOutClick(View view) {
        signOut(requireContext());
    }

    private void onOpenDrawerScreenClick(View view) {
        openDrawerScreen(requireContext());
    }

    private void openDrawerScreen(Context context) {
        Intent intent = new Intent(context, DrawerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the screen as a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment_id", 30007);
        startActivityWithTransition(intent, BaseActivity.TRANSITION_FORWARD);
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }

    private void signOut(Context context) {
        // Opens the Play Store through AppUtils.openPlayStore, then closes the drawer without
        // animation.
        AppUtils.openPlayStore(context);
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }

    private void removeObservers() {
        // Each view model is null-checked because onAttach may have left it unset. Removal is
        // keyed on the dataChangeObserver reference.
        if (placesViewModel != null) {
            placesViewModel.selectedPlace.removeOnPropertyChangedCallback(dataChangeObserver);
            placesViewModel.loadingPlaces.removeOnPropertyChangedCallback(dataChangeObserver);
        }
        if (devicesViewModel != null) {
            devicesViewModel.notificationsEnabled.removeOnPropertyChangedCallback(dataChangeObserver);
        }
        if (accountViewModel != null) {
            accountViewModel.updatesAvailable.removeOnPropertyChangedCallback(dataChangeObserver);
            accountViewModel.uiState.removeOnPropertyChangedCallback(dataChangeObserver);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back always shows the exit dialog and returns true, so the press counts as handled here.
        showExitDialog();
        return true;
    }


}
