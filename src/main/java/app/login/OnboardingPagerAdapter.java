/*
 * Pager adapter with one page per OnboardingPage constant in declaration order, where position
 * indexes values(). Each page is inflated from its constant's layout with the stored context and
 * added to the container. The view itself is returned as the page key, so isViewFromObject
 * compares by identity and destroyItem removes the key as a view.
 */
package app.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class OnboardingPagerAdapter extends PagerAdapter {

	private Context context;

	public OnboardingPagerAdapter(final Context context) {
		this.context = context;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		// A position outside values() throws ArrayIndexOutOfBoundsException.
		OnboardingPage section = OnboardingPage.values()[position];
		return context.getString(section.getTitleResId());
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		OnboardingPage section = OnboardingPage.values()[position];
		// Inflated with attachToRoot false and added explicitly below, so the view added to the
		// container is the same one returned as the key.
		ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(section.getLayoutResId(), container, false);
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return OnboardingPage.values().length;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}
}
