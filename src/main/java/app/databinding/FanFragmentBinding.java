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

/**
 * Holds the views of R.layout.fragment_fan and five bindable values. A subclass implements the
 * setters.
 */
public abstract class FanFragmentBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final Button powerButton;

  @NonNull
  public final Button oscillateButton;

  @NonNull
  public final Button timerButton;

  @NonNull
  public final LinearLayout controlsLayout;

  /**
   * A nested binding object rather than a view, and its own views are reached through it.
   */
  @NonNull
  public final ToggleControlsBinding toggleControls;

  @NonNull
  public final View spacer;

  @NonNull
  public final ImageView iconFan;

  @NonNull
  public final ImageView iconSpeed;

  @NonNull
  public final ImageView iconTimer;

  @NonNull
  public final ImageView iconLight;

  @NonNull
  public final ImageView iconPower;

  /**
   * Also a nested binding object rather than a view.
   */
  @NonNull
  public final ActiveSeekBinding activeSeekBar;

  @NonNull
  public final ScrollingImageView scrollingImage;

  @NonNull
  public final SplitSeekBar speedSeekBar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView speedText;

  @NonNull
  public final TextView modeText;

  @Bindable
  protected PeripheralCommand mViewModel;

  /**
   * These Boolean values may be null, so code reading them must not unbox them directly.
   */
  @Bindable
  protected Boolean mOscillating;

  @Bindable
  protected Device mDevice;

  @Bindable
  protected Boolean mTimerOn;

  @Bindable
  protected Boolean mPowerOn;

  /**
   * _localFieldCount goes to ViewDataBinding unchanged, and each view argument is stored as
   * passed.
   */
  protected FanFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button powerButton, Button oscillateButton, Button timerButton, LinearLayout controlsLayout,
      ToggleControlsBinding toggleControls, View spacer, ImageView iconFan, ImageView iconSpeed,
      ImageView iconTimer, ImageView iconLight, ImageView iconPower, ActiveSeekBinding activeSeekBar,
      ScrollingImageView scrollingImage, SplitSeekBar speedSeekBar, ScrollView scrollView,
      ConstraintLayout rootLayout, TextView titleText, TextView statusText, TextView subtitleText,
      TextView timerText, TextView speedText, TextView modeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.powerButton = powerButton;
    this.oscillateButton = oscillateButton;
    this.timerButton = timerButton;
    this.controlsLayout = controlsLayout;
    this.toggleControls = toggleControls;
    this.spacer = spacer;
    this.iconFan = iconFan;
    this.iconSpeed = iconSpeed;
    this.iconTimer = iconTimer;
    this.iconLight = iconLight;
    this.iconPower = iconPower;
    this.activeSeekBar = activeSeekBar;
    this.scrollingImage = scrollingImage;
    this.speedSeekBar = speedSeekBar;
    this.scrollView = scrollView;
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.timerText = timerText;
    this.speedText = speedText;
    this.modeText = modeText;
  }

  public abstract void setViewModel(@Nullable PeripheralCommand viewModel);

  /**
   * Only viewModel and timerOn have getters here. The other values are reachable only through the
   * protected fields.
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

  @NonNull
  public static FanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component held by DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component. The three-argument form uses the default one instead.
   */
  @NonNull
  @Deprecated
  public static FanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root. With false, root only supplies
    // layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_fan, root, attachToRoot, component);
  }
}
