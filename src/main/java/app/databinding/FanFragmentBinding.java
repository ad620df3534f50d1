/*
 * Gives a fan screen typed access to its inflated views, including two nested bindings for the
 * mode toggle and the speed panel, and declares five bindable variables: a command view model, the
 * device, and flags for oscillation, timer and power. Callers create it through inflate, which
 * inflates the fan fragment layout and returns the concrete binding. They then push data in
 * through the abstract setters, which the concrete subclass turns into view updates. Only the view
 * model and the timer flag have getters here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.utils.ScrollingImageView;
import com.dratalor.syrotix.utils.SplitSeekBar;
import app.syrotix.util.PeripheralCommand;

public abstract class FanFragmentBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final Button modifyButton;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final LinearLayout controlsLayout;

  /**
   * Nested binding for an included layout; its own views are reached through this object rather
   * than through fields of this class.
   */
  @NonNull
  public final ToggleControlsBinding modeGroup;

  @NonNull
  public final View customizeView;

  @NonNull
  public final ImageView fanImage;

  @NonNull
  public final ImageView intensityIcon;

  @NonNull
  public final ImageView compIcon;

  @NonNull
  public final ImageView houseIcon;

  @NonNull
  public final ImageView modeIcon;

  @NonNull
  public final ActiveSeekBinding speedPanel;

  @NonNull
  public final ScrollingImageView fanView;

  @NonNull
  public final SplitSeekBar intensitySeekBar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout backgroundLayout;

  @NonNull
  public final TextView temperatureText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView tvLow;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView tvHigh;

  @NonNull
  public final TextView humidityText;

  /**
   * Backing fields for the bindable variables. They are protected so the concrete binding that
   * implements the setters can write and read them.
   */
  @Bindable
  protected PeripheralCommand mViewModel;

  @Bindable
  protected Boolean mOscillating;

  @Bindable
  protected Device mDevice;

  @Bindable
  protected Boolean mTimerOn;

  @Bindable
  protected Boolean mPowerOn;

  /**
   * Called by the concrete binding with views it has already found. Each view is stored unchanged,
   * and the first three arguments go to the base binding.
   */
  protected FanFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button modifyButton, Button doneButton, Button resetButton, LinearLayout controlsLayout,
      ToggleControlsBinding modeGroup, View customizeView, ImageView fanImage, ImageView intensityIcon,
      ImageView compIcon, ImageView houseIcon, ImageView modeIcon, ActiveSeekBinding speedPanel,
      ScrollingImageView fanView, SplitSeekBar intensitySeekBar, ScrollView scrollView,
      ConstraintLayout backgroundLayout, TextView temperatureText, TextView statusText, TextView tvLow,
      TextView timerText, TextView tvHigh, TextView humidityText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.modifyButton = modifyButton;
    this.doneButton = doneButton;
    this.resetButton = resetButton;
    this.controlsLayout = controlsLayout;
    this.modeGroup = modeGroup;
    this.customizeView = customizeView;
    this.fanImage = fanImage;
    this.intensityIcon = intensityIcon;
    this.compIcon = compIcon;
    this.houseIcon = houseIcon;
    this.modeIcon = modeIcon;
    this.speedPanel = speedPanel;
    this.fanView = fanView;
    this.intensitySeekBar = intensitySeekBar;
    this.scrollView = scrollView;
    this.backgroundLayout = backgroundLayout;
    this.temperatureText = temperatureText;
    this.statusText = statusText;
    this.tvLow = tvLow;
    this.timerText = timerText;
    this.tvHigh = tvHigh;
    this.humidityText = humidityText;
  }

  /**
   * Each setter is left to the concrete binding, which decides how the new value reaches the
   * views; all of them are annotated to accept null.
   */
  public abstract void setViewModel(@Nullable PeripheralCommand viewModel);

  /**
   * Returns the current mViewModel field as it is, which may be null.
   */
  @Nullable
  public PeripheralCommand getViewModel() {
    return mViewModel;
  }

  public abstract void setOscillating(@Nullable Boolean oscillating);

  public abstract void setDevice(@Nullable Device device);

  public abstract void setTimerOn(@Nullable Boolean timerOn);

  public abstract void setPowerOn(@Nullable Boolean powerOn);

  @Nullable
  public Boolean getTimerOn() {
    return mTimerOn;
  }

  /**
   * Convenience overload that supplies the default binding component from DataBindingUtil, so
   * callers need not pass one.
   */
  @NonNull
  public static FanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fan fragment layout into root, attaching it only when
    // attachToRoot is true. It returns the binding generated for that layout, typed through its
    // generic return.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_fan, root, attachToRoot, component);
  }
}
