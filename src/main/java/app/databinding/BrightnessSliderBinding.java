/*
 * Exposes the seek bar, value label and divider of a brightness slider layout, and declares one
 * bindable on/off flag that a concrete subclass applies to those views.
 */
package app.databinding;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class BrightnessSliderBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final SeekBar brightnessSeekBar;

  @NonNull
  public final TextView brightnessValue;

  @NonNull
  public final View divider;

  @Bindable
  protected Boolean mOn;

  protected BrightnessSliderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar brightnessSeekBar, TextView brightnessValue, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brightnessSeekBar = brightnessSeekBar;
    this.brightnessValue = brightnessValue;
    this.divider = divider;
  }

  /**
   * Declared abstract, so the concrete binding decides how the flag reaches the views; callers may
   * pass null.
   */
  public abstract void setOn(@Nullable Boolean on);
}
