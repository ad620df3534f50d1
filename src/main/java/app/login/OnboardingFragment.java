/*
 * Runs the onboarding pager inside the login flow and paints the status bar in the onboarding
 * colour while attached. One button advances the pager. On the last page it instead resets the
 * view model's status to 0 and asks the host, through DataCallback, for screen 10001 with an
 * upward transition. A page listener switches the button label to "get started" on that last page.
 * The pages come from OnboardingPagerAdapter.
 */
package app.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.login.LoginActivity;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.WormDotsIndicator;

import app.databinding.GettingStartedBinding;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

public class OnboardingFragment extends BaseFragment {

	private DataCallback listener;
	private Context context;
	private GettingStartedBinding binding;
	private UserAccountViewModel viewModel;

	private void applyStatusBarColor(int res) {
		Window w = requireActivity().getWindow();
		// A status bar colour only takes effect with the translucent flag cleared and system bar
		// background drawing enabled, so both flags are set first.
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(ContextCompat.getColor(requireActivity(), res));
	}

	private void onNextClicked(ViewPager pager, View v) {
		int currentPosition = pager.getCurrentItem();
		// Index 2 is treated as the last page. For example, a click on page 1 moves to page 2, and
		// the next click on page 2 takes the else branch. This bound must agree with
		// onPageSelected and the adapter's page count.
		if (currentPosition < 2) {
			currentPosition++;
			pager.setCurrentItem(currentPosition);
		} else {
			viewModel.status.set(0);
			listener.onScreenSelected(10001, BaseActivity.TRANSITION_UP);
		}
	}

	private UserAccountViewModel obtainViewModel(FragmentActivity activity) {
		if (activity != null) {
			return ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(UserAccountViewModel.class);
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		binding = GettingStartedBinding.inflate(inflater, container, false);
		viewModel = obtainViewModel(getActivity());
		binding.setViewModel(viewModel);
		ViewPager pager = binding.getRoot().findViewById(R.id.view_pager);
		WormDotsIndicator indicator = binding.getRoot().findViewById(R.id.worm_dots_indicator);

		// context is set in onAttach only when the host is a LoginActivity. Otherwise the adapter gets
		// null and fails when it inflates a page.
		pager.setAdapter(new OnboardingPagerAdapter(context));
		indicator.setViewPager(pager);
		binding.ownerButton.setOnClickListener(v -> onNextClicked(pager, v));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float offset, final int offsetPx) {

			}

			@Override
			public void onPageScrollStateChanged(final int state) {

			}

			@Override
			public void onPageSelected(final int position) {
				// The last page turns the button into "get started".
				if (position == 2) {
					// The label changes only when a page is selected, so before any page change
					// the button shows the text set by the layout.
					binding.ownerButton.setText(getString(R.string.get_started));
				} else {
					binding.ownerButton.setText(getString(R.string.next));
				}
			}
		});
		return binding.getRoot();
	}

	@Override
	public void onDetach() {
		// Undo the onboarding colour applied in onAttach.
		applyStatusBarColor(R.color.statusbar);
		// Dropping both host references lets the activity be released once the fragment is
		// detached.
		listener = null;
		context = null;
		super.onDetach();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// context is kept only for a LoginActivity host, while listener accepts any DataCallback
		// host. A host that is not a DataCallback throws before the status bar colour changes.
		if (context instanceof LoginActivity) {
			this.context = context;
		}
		if (context instanceof DataCallback) {
			listener = (DataCallback) context;
			applyStatusBarColor(R.color.pink_get_started);
		} else {
			throw new RuntimeException(context.toString() + " must implement OnInteractionListener");
		}
	}

	@Override
	public boolean handleBackPress() {
		// Returns false, so this fragment does not consume the back press.
		return false;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Clears every item already in the menu, including the host's, so no menu items show while
		// this screen is visible.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
