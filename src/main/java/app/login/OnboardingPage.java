package app.login;

import com.dratalor.syrotix.R;

/**
 * The intro pages shown by OnboardingFragment, in order. Each page has a title and a layout;
 * OnboardingFragment treats index 2 as the last page.
 */
public enum OnboardingPage {

	CONTROL(R.string.onboarding_one, R.layout.layout_onboarding_one),
	PLACES(R.string.onboarding_two, R.layout.layout_onboarding_two),
	SERVICE(R.string.onboarding_three, R.layout.layout_onboarding_three);

	private final int titleResId;
	private final int layoutResId;

	OnboardingPage(int titleResId, int layoutResId) {
		this.titleResId = titleResId;
		this.layoutResId = layoutResId;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public int getLayoutResId() {
		return layoutResId;
	}
}
