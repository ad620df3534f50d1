/*
 * Exposes the submit button, the place list and the hint text of a place-list layout. It also
 * holds two bound variables: a ViewClickListener for the button and a PlaceViewModel whose places
 * list controls the hint. Both are set through abstract setters that the concrete subclass
 * implements.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.ui.screens.ViewClickListener;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.utils.NonScrollListView;

public abstract class NonScrollPlaceListBinding extends ViewDataBinding {
  @NonNull
  public final Button btSubmit;

  @NonNull
  public final NonScrollListView nonScrollListView;

  @NonNull
  public final TextView tvHint;

  /**
   * The subclass reads this at click time, so it may stay null until set.
   */
  protected ViewClickListener mClickHandler;

  protected PlaceViewModel mPlacesViewModel;

  protected NonScrollPlaceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btSubmit, NonScrollListView nonScrollListView, TextView tvHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btSubmit = btSubmit;
    this.nonScrollListView = nonScrollListView;
    this.tvHint = tvHint;
  }

  public abstract void setClickHandler(@Nullable ViewClickListener clickHandler);

  public abstract void setPlacesViewModel(@Nullable PlaceViewModel placesViewModel);
}
