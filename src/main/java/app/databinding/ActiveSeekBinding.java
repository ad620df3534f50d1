/*
 * Abstract data-binding base for a layout holding a seek bar, a switch, a value label and a
 * divider. The constructor stores the views that a concrete binding hands over after mapping the
 * layout, and the abstract setActive is where that binding receives its one bound variable.
 */
package app.databinding;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ActiveSeekBinding extends ViewDataBinding {

  public final ConstraintLayout root;

  public final SeekBar seekBar;

  public final Switch switchToggle;

  public final TextView tvValue;

  public final View divider;

  /**
   * Backing slot for the active flag. It is a boxed Boolean, so it may be null as well as true or
   * false.
   */
  protected Boolean mActive;

  protected ActiveSeekBinding(Object _bindingComponent,
                               View _root,
                               int _localFieldCount,
                               ConstraintLayout root,
                               SeekBar seekBar,
                               Switch switchToggle,
                               TextView tvValue,
                               View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.seekBar = seekBar;
    this.switchToggle = switchToggle;
    this.tvValue = tvValue;
    this.divider = divider;
  }

  public abstract void setActive(Boolean active);
}
