/*
 * Shows the notifications list. onCreateView gets the activity-scoped view models, binds the
 * layout to ServiceViewModel and sets up the toolbar with an up arrow. It then attaches a
 * NotificationAdapter before asking the view model to load the signed-in user's notifications.
 * Tearing down the view restarts notification sync, and back or up closes the hosting activity.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import app.syrotix.util.AppUtils;

import app.resources.AppViewModelFactory;

import app.databinding.NotificationsBinding;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

public class NotificationsFragment extends BaseFragment {
    private ServiceViewModel ticketViewModel;
    private UserAccountViewModel userViewModel;
    private NotificationsBinding binding;

    private void initViewModels(FragmentActivity activity) {
        AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
        ticketViewModel = ViewModelProviders.of(activity, factory).get(ServiceViewModel.class);
        userViewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
    }

    private void setupRecyclerView() {
        RecyclerView notificationList = binding.notificationList;
        // The adapter gets the activity as its context, which lets feedback clicks reach
        // DrawerActivity, and it shares this fragment's ServiceViewModel.
        NotificationAdapter adapter = new NotificationAdapter(requireActivity(), ticketViewModel);
        notificationList.setHasFixedSize(true);
        notificationList.setAdapter(adapter);
        // Loading starts only after the adapter is attached and needs a user already loaded in
        // userViewModel; this method does not hand the result to the adapter itself.
        ticketViewModel.loadNotifications(userViewModel.user.get().getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = NotificationsBinding.inflate(inflater, container, false);
        initViewModels(requireActivity());
        binding.setViewModel(ticketViewModel);
        final Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle("Notifications");

        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setupRecyclerView();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restarts notification sync every time the view is torn down, whether through back
        // navigation or otherwise.
        AppUtils.startNotificationsSync();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleBackPress() {
        // Ends the activity with the back transition and returns true, so the back press is
        // reported as handled.
        finishActivity(BaseActivity.TRANSITION_BACK);
        return true;
    }
}
