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

	/**
	 * The translucent flag must be cleared and system bar backgrounds enabled, or
	 * setStatusBarColor has no visible effect.
	 */
	private void applyStatusBarColor(int res) {
		Window w = w1().getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(ContextCompat.getColor(w1(), res));
	}

	private void onNextClicked(ViewPager pager, View v) {
		int currentPosition = pager.getCurrentItem();
		// Index 2 is treated as the last page. If this stops matching the adapter's page count,
		// the button cannot reach later pages.
		if (currentPosition < 2) {
			currentPosition++;
			pager.setCurrentItem(currentPosition);
		} else {
			// On the last page, reset the status and ask the host to move on with 10001 and an
			// upward transition.
			viewModel.status.g(0);
			listener.onRangeChanged(10001, BaseActivity.TRANSITION_UP);
		}
	}

	private UserAccountViewModel obtainViewModel(FragmentActivity activity) {
		if (activity != null) {
			return ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(UserAccountViewModel.class);
		}
		return null;
	}

	@Override
	public View A0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		H1(false);
		binding = GettingStartedBinding.inflate(inflater, container, false);
		// With no activity available, obtainViewModel returns null and the binding receives null.
		viewModel = obtainViewModel(m());
		binding.setViewModel(viewModel);
		ViewPager pager = binding.getRoot().findViewById(R.id.view_pager);
		WormDotsIndicator indicator = binding.getRoot().findViewById(R.id.worm_dots_indicator);

		// context is set in t0 only when the host is a LoginActivity. Otherwise the adapter gets
		// null and fails when it inflates a page.
		pager.setAdapter(new OnboardingPagerAdapter(context));
		indicator.setViewPager(pager);
		binding.ownerButton.setOnClickListener(v -> onNextClicked(pager, v));
		pager.c(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float offset, final int offsetPx) {

			}

			@Override
			public void b(final int state) {

			}

			// The label follows the selected page, so it also updates when the user swipes instead
			// of tapping.
			@Override
			public void c(final int position) {
				// The last page turns the button into "get started".
				if (position == 2) {
					binding.ownerButton.setText(V(R.string.get_started));
				} else {
					binding.ownerButton.setText(V(R.string.next));
				}
			}
		});
		return binding.getRoot();
	}

	@Override
	public void E0() {
		// Undo the onboarding colour applied in t0.
		applyStatusBarColor(R.color.statusbar);
		// Drop host references so the detached fragment keeps no activity alive.
		listener = null;
		context = null;
		super.E0();
	}

	@Override
	public void t0(Context context) {
		super.t0(context);
		if (context instanceof LoginActivity) {
			this.context = context;
		}
		// The host must implement DataCallback, otherwise attaching fails with RuntimeException.
		if (context instanceof DataCallback) {
			listener = (DataCallback) context;
			applyStatusBarColor(R.color.pink_get_started);
		} else {
			throw new RuntimeException(context.toString() + " must implement OnInteractionListener");
		}
	}

	@Override
	public boolean handleBackPress() {
		// Back presses are not consumed here.
		return false;
	}

	@Override
	public void z0(final Menu menu, final MenuInflater inflater) {
		// Clear any items the host added, so onboarding shows no menu.
		menu.clear();
		super.z0(menu, inflater);
	}

	@Override
	public void R0() {
		super.R0();
	}

	@Override
	public void T0() {
		super.T0();
	}
}
