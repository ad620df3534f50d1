/*
 * Abstract binding for a row of three toggle buttons above a divider, with three bound variables:
 * a PeripheralCommand and two Boolean flags. The constructor only stores the views a concrete
 * binding supplies. Each abstract setter is where that binding takes in one variable.
 */
package app.databinding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.syrotix.util.PeripheralCommand;

public abstract class ToggleSettingsBinding extends ViewDataBinding {

  public final ConstraintLayout root;

  public final ToggleButton partyButton;

  public final ToggleButton relaxButton;

  public final ToggleButton tvButton;

  public final View divider;

  protected PeripheralCommand mSettings;

  /**
   * Boxed Boolean, so it may be null as well as true or false; the same applies to mMuted.
   */
  protected Boolean mPushEnabled;

  protected Boolean mMuted;

  protected ToggleSettingsBinding(Object _bindingComponent,
                                   View _root,
                                   int _localFieldCount,
                                   ConstraintLayout root,
                                   ToggleButton partyButton,
                                   ToggleButton relaxButton,
                                   ToggleButton tvButton,
                                   View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.partyButton = partyButton;
    this.relaxButton = relaxButton;
    this.tvButton = tvButton;
    this.divider = divider;
  }

  public abstract void setSettings(PeripheralCommand settings);

  public abstract void setPushEnabled(Boolean pushEnabled);

  public abstract void setMuted(Boolean muted);
}
