/*
 * Abstract binding for the fragment_manage_guest layout, exposing its guest list container,
 * footer, images, text and guests RecyclerView as final fields. The constructor only stores the
 * views a concrete binding supplies after mapping the layout. setViewModel is left abstract so
 * that subclass can mark itself dirty and rebind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;

public abstract class ManageGuestBinding extends ViewDataBinding {
  public final ConstraintLayout guestListLayout;

  public final ConstraintLayout constraintLayout3;

  public final ConstraintLayout layoutFooter;

  public final ImageView imageView10;

  public final ImageView imageView8;

  public final RecyclerView rvGuests;

  public final TextView textView20;

  /**
   * Its guestList feeds rvGuests; null until setViewModel is called.
   */
  protected PlaceViewModel mViewModel;

  /**
   * _localFieldCount is the number of observables a subclass may register; the shown
   * implementation passes 1.
   */
  protected ManageGuestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout guestListLayout, ConstraintLayout constraintLayout3,
      ConstraintLayout layoutFooter, ImageView imageView10,
      ImageView imageView8, RecyclerView rvGuests, TextView textView20) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guestListLayout = guestListLayout;
    this.constraintLayout3 = constraintLayout3;
    this.layoutFooter = layoutFooter;
    this.imageView10 = imageView10;
    this.imageView8 = imageView8;
    this.rvGuests = rvGuests;
    this.textView20 = textView20;
  }

  public abstract void setViewModel(PlaceViewModel viewModel);

  /**
   * Delegates to the four-argument overload with DataBindingUtil's default component.
   */
  public static ManageGuestBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ManageGuestBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Throws ClassCastException if the binding registered for R.layout.fragment_manage_guest is
    // not a ManageGuestBinding.
    return (ManageGuestBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_manage_guest, root, attachToRoot, component);
  }
}
