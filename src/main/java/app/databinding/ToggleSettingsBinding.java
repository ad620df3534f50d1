package app.databinding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.syrotix.util.PeripheralCommand;

/**
 * Holds the views and three variables of a toggle settings row; each setter is left to a subclass.
 */
public abstract class ToggleSettingsBinding extends ViewDataBinding {

  /**
   * A view field named root, separate from the binding's getRoot().
   */
  public final ConstraintLayout root;

  public final ToggleButton toggleEmail;

  public final ToggleButton togglePush;

  public final ToggleButton toggleSms;

  public final View divider;

  protected PeripheralCommand mSettings;

  /**
   * Boxed Booleans, so each of these may be null as well as true or false.
   */
  protected Boolean mPushEnabled;

  protected Boolean mMuted;

  protected ToggleSettingsBinding(Object _bindingComponent,
                                   View _root,
                                   int _localFieldCount,
                                   ConstraintLayout root,
                                   ToggleButton toggleEmail,
                                   ToggleButton togglePush,
                                   ToggleButton toggleSms,
                                   View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.toggleEmail = toggleEmail;
    this.togglePush = togglePush;
    this.toggleSms = toggleSms;
    this.divider = divider;
  }

  public abstract void setSettings(PeripheralCommand settings);

  public abstract void setPushEnabled(Boolean pushEnabled);

  public abstract void setMuted(Boolean muted);
}
