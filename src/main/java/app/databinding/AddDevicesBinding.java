/*
 * Declares the typed view fields for the fragment_add_devices layout and the inflate entry points
 * that create the binding from that layout. A subclass supplies setViewModel, which receives a
 * DeviceDiscoveryViewModel for the layout's expressions. Callers use inflate, which routes through
 * ViewDataBinding.inflateInternal with the layout resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel;

public abstract class AddDevicesBinding extends ViewDataBinding {
  public final FrameLayout container;

  public final ImageView iconView;

  public final ProgressBar progressBar;

  public final RecyclerView deviceList;

  public final View emptyView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView footerText;

  /**
   * Holds the model most recently passed to the subclass's setViewModel. It is null until that
   * call.
   */
  protected DeviceDiscoveryViewModel viewModel;

  /**
   * The local field count goes to ViewDataBinding. Each view argument is stored unchanged in the
   * public final field of the same name.
   */
  protected AddDevicesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, ImageView iconView, ProgressBar progressBar, RecyclerView deviceList,
      View emptyView, TextView titleText, TextView subtitleText, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.iconView = iconView;
    this.progressBar = progressBar;
    this.deviceList = deviceList;
    this.emptyView = emptyView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }

  public abstract void setViewModel(DeviceDiscoveryViewModel viewModel);

  /**
   * Uses DataBindingUtil's default component, so callers need not pass one.
   */
  public static AddDevicesBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.fragment_add_devices into root, attaching it only when attachToRoot is true,
   * and returns the binding created for it.
   */
  @Deprecated
  public static AddDevicesBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_add_devices, root, attachToRoot, component);
  }
}
