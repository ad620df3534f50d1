/*
 * Shows the post-login screen. onCreateView binds the layout to a UserAccountViewModel shared
 * through the host activity, installs the layout's toolbar as the action bar and wires two
 * buttons. One button starts InstallationActivity. The other records a new app state in
 * preferences and starts Dashboard as a fresh task. The toolbar's up arrow and back presses both
 * open the exit dialog instead of navigating back.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.installation.InstallationActivity;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import app.syrotix.util.AppUtils;
import app.databinding.LoginSuccessBinding;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import java.util.Objects;

public class LoginSuccessFragment extends BaseFragment {

	private DataCallback listener;
	private UserAccountViewModel viewModel;
	private LoginSuccessBinding binding;

	private void openInstallation(View v) {
		Intent intent = new Intent(getContext(), InstallationActivity.class);
		intent.putExtra("fragment_id", 50000);
		startActivityWithTransition(intent, BaseActivity.TRANSITION_FORWARD);
	}

	private void openDashboard(View v) {
		// The state is written before the activity starts, so it is already stored when Dashboard
		// is created.
		AppUtils.putPrefInt("app_state_prefrences", 20000);
		Intent intent = new Intent(getContext(), Dashboard.class);
		// NEW_TASK with CLEAR_TASK removes the existing task, including this screen, so back from
		// Dashboard cannot return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivityWithTransition(intent, BaseActivity.TRANSITION_FORWARD);
	}

	private void obtainViewModel(FragmentActivity activity) {
		if (activity != null) {
			// Scoping to the activity means every fragment of that activity that asks for this
			// class gets the same view model instance.
			viewModel = ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(UserAccountViewModel.class);
		}
	}

	private void setupClickListeners() {
		binding.installationButton.setOnClickListener(this::openInstallation);
		binding.dashboardButton.setOnClickListener(this::openDashboard);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = LoginSuccessBinding.inflate(inflater, container, false);
		// Must run before setViewModel so the binding receives the view model rather than null.
		obtainViewModel(requireActivity());
		binding.setViewModel(viewModel);
		Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
		// The cast throws ClassCastException if the host is not an AppCompatActivity.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			activity.setSupportActionBar(toolbar);
			// requireNonNull makes a missing action bar fail here with NullPointerException
			// instead of silently skipping the title.
			Objects.requireNonNull(activity.getSupportActionBar()).setTitle("Login Success");
			Objects.requireNonNull(activity.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		}
		setupClickListeners();
		return binding.getRoot();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The toolbar's up arrow arrives as android.R.id.home and is treated like a back press.
		if (item.getItemId() == android.R.id.home) {
			handleBackPress();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof BaseFragment.DataCallback) {
			listener = (BaseFragment.DataCallback) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment would not receive onOptionsItemSelected, so the up arrow
		// would never reach handleBackPress.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean handleBackPress() {
		showExitDialog();
		return true;
	}
}
