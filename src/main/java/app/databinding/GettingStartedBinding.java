/*
 * Keeps typed references to the views of the getting started layout, plus a slot for a
 * UserAccountViewModel variable. It inflates R.layout.fragment_getting_started through
 * ViewDataBinding.inflateInternal. The three-argument inflate supplies DataBindingUtil's default
 * component and calls the four-argument form.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.WormDotsIndicator;

public abstract class GettingStartedBinding extends ViewDataBinding {
  public final Button ownerButton;

  public final RelativeLayout container;

  public final ConstraintLayout footer;

  public final ViewPager viewPager;

  public final WormDotsIndicator wormDotsIndicator;

  /**
   * Set by the subclass's setViewModel and null until then.
   */
  protected UserAccountViewModel mViewModel;

  /**
   * Arguments must follow the field order, since the subclass passes each view by the array slot
   * it was collected into.
   */
  protected GettingStartedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button ownerButton, RelativeLayout container, ConstraintLayout footer, ViewPager viewPager,
      WormDotsIndicator wormDotsIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ownerButton = ownerButton;
    this.container = container;
    this.footer = footer;
    this.viewPager = viewPager;
    this.wormDotsIndicator = wormDotsIndicator;
  }

  /**
   * Implemented by the concrete binding, which decides what storing the model triggers.
   */
  public abstract void setViewModel(UserAccountViewModel viewModel);

  public static GettingStartedBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GettingStartedBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_getting_started, root, attachToRoot, component);
  }
}
