/*
 * Hosts one content container and swaps a screen into it, chosen by an integer id that starts from
 * the "fragment_id" intent extra. onCreate obtains an activity-scoped UserAccountViewModel and
 * starts it, and onDestroy stops it, so its run matches the activity's lifetime. Fragments report
 * screen choices back through onScreenSelected or onDataSelected. The fragment registered last
 * through registerFragment gets the first chance to consume Back.
 */
package com.dratalor.syrotix.ui.drawer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Data;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import app.resources.AppViewModelFactory;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import app.ui.place.AddPlaceFragment;
import app.ui.place.PlaceDetailsFragment;

import app.ui.screens.AboutFragment;
import app.ui.screens.ChangePhoneFragment;
import app.ui.screens.ContactUsFragment;
import app.ui.screens.FeedbackFragment;
import app.ui.screens.NotificationsFragment;
import screens.OptionsFragment;
import app.ui.screens.ProfileFragment;
import app.ui.screens.RepairRequestFragment;
import app.ui.screens.ServiceRequestFragment;
import app.ui.screens.UpgradeRequestFragment;

public class DrawerActivity extends BaseActivity implements BaseFragment.DataCallback, BaseFragment.BackHandler {
    /**
     * Set only through registerFragment; it is the fragment that onBackPressed asks first.
     */
    private BaseFragment currentFragment;
    private UserAccountViewModel viewModel;

    /**
     * Builds the view model through the application-wide factory, scoped to the given activity so
     * it survives configuration changes; a null activity yields null.
     */
    private UserAccountViewModel obtainViewModel(FragmentActivity activity) {
        if (activity != null) {
            AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
            return ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
        }
        return null;
    }

    @Override
    public void onDataSelected(Data data, int viewId, int transition) {
        switch (viewId) {
            case 30004:
                // The place comes from the launching intent, not from data, and is passed on even
                // when the extra is absent, which leaves a null argument.
                Place place = this.getIntent().getParcelableExtra("selected_place");
                PlaceDetailsFragment fragment = new PlaceDetailsFragment();
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putParcelable("selected_place", place);
                fragment.setArguments(fragmentArgs);
                replaceFragment(fragment, R.id.fl_drawer_items_container);
                break;
            case 30000:
                replaceFragmentWithTransition(new ProfileFragment(), R.id.fl_drawer_items_container, transition);
                break;
            case 30001:
                replaceFragmentWithTransition(new ChangePhoneFragment(), R.id.fl_drawer_items_container, transition);
                break;
            case 30002:
                replaceFragmentWithTransition(new OptionsFragment(), R.id.fl_drawer_items_container, transition);
                break;
            case 30008:
                replaceFragment(new FeedbackFragment(), R.id.fl_drawer_items_container);
                break;
            case 30007:
                replaceFragmentWithTransition(new AboutFragment(), R.id.fl_drawer_items_container, transition);
                break;
            case 30009:
                replaceFragment(new ContactUsFragment(), R.id.fl_drawer_items_container);
                break;
            case 30010:
                replaceFragmentWithTransition(new RepairRequestFragment(), R.id.fl_drawer_items_container, transition);
                break;
            case 30011:
                replaceFragmentWithTransition(new UpgradeRequestFragment(), R.id.fl_drawer_items_container, transition);
                break;
            case 30006:
                replaceFragment(new ServiceRequestFragment(), R.id.fl_drawer_items_container);
                break;
            case 30012:
                replaceFragment(new NotificationsFragment(), R.id.fl_drawer_items_container);
                break;
            case 20001:
                Fragment addPlaceFragment = new AddPlaceFragment();
                // Unlike 30004, the place is copied only when present, and "cancellable" defaults
                // to false when the intent lacks it.
                Place selectedPlace = getIntent().getParcelableExtra("selected_place");
                Bundle bundle = new Bundle();
                bundle.putBoolean("cancellable", getIntent().getBooleanExtra("cancellable", false));
                if (selectedPlace != null) {
                    bundle.putParcelable("selected_place", selectedPlace);
                }
                addPlaceFragment.setArguments(bundle);
                replaceFragment(addPlaceFragment, R.id.fl_drawer_items_container);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The registered fragment may consume Back; otherwise the activity finishes rather than
        // popping a fragment back stack.
        if (currentFragment != null && currentFragment.handleBackPress()) {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        viewModel = obtainViewModel(this);
        viewModel.onStart();

        // A missing "fragment_id" falls back to 30007. Routing through onScreenSelected means data
        // is always null on first display.
        onScreenSelected(getIntent().getIntExtra("fragment_id", 30007), TRANSITION_FORWARD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because obtainViewModel can return null.
        if(viewModel != null) {
            viewModel.onStop();
        }
    }

    @Override
    public void onScreenSelected(int viewId, int transition) {
        // Screen choices without data take the same route as data selections, with data set to
        // null.
        onDataSelected(null, viewId, transition);
    }

    @Override
    public void registerFragment(BaseFragment fragment) {
        // Only the latest registration is kept; each new fragment replaces the previous reference.
        this.currentFragment = fragment;
    }
}
