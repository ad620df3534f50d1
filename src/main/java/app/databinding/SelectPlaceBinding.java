/*
 * Keeps typed views for the place selection layout and a PlaceViewModel variable. It inflates
 * R.layout.fragment_select_place through ViewDataBinding.inflateInternal. The three-argument
 * inflate fills in DataBindingUtil's default component before calling the four-argument form.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;

public abstract class SelectPlaceBinding extends ViewDataBinding {
  public final Button submitButton;

  public final RecyclerView recyclerView;

  public final ScrollView scrollContainer;

  public final View toolbar;

  /**
   * Stored by the subclass's setViewModel, which also schedules the rebind that feeds the model's
   * places list to recyclerView.
   */
  protected PlaceViewModel mViewModel;

  /**
   * recyclerView comes second; the subclass takes it from an array slot that has no ID entry.
   */
  protected SelectPlaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button submitButton, RecyclerView recyclerView, ScrollView scrollContainer, View toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.recyclerView = recyclerView;
    this.scrollContainer = scrollContainer;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(PlaceViewModel viewModel);

  public static SelectPlaceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectPlaceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_select_place, root, attachToRoot, component);
  }
}
