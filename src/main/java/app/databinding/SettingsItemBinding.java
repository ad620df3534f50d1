/*
 * Declares the typed view fields of a settings row, which has an icon, an arrow, a badge, a title,
 * a subtitle and value and detail texts. It also declares two abstract setters that a subclass
 * implements. One takes a ViewClickListener for the item, and the other takes a
 * UserAccountViewModel shared across settings. Unlike the other abstract bindings here, it has no
 * inflate method.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.ui.screens.ViewClickListener;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public abstract class SettingsItemBinding extends ViewDataBinding {
  public final ConstraintLayout container;

  public final ImageView iconView;

  public final ImageView arrowView;

  public final ImageView badgeView;

  public final TextView titleView;

  public final TextView subtitleView;

  public final TextView valueView;

  public final TextView detailView;

  public final ConstraintLayout rootLayout;

  /**
   * Holds the listener passed to setItemViewModel. It is null until that call.
   */
  protected ViewClickListener itemViewModel;

  /**
   * Holds the UserAccountViewModel passed to setSettingsViewModel.
   */
  protected UserAccountViewModel settingsViewModel;

  /**
   * Stores each view in the public final field of the same name, including rootLayout. The local
   * field count goes unchanged to ViewDataBinding.
   */
  protected SettingsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout container, ImageView iconView, ImageView arrowView, ImageView badgeView,
      TextView titleView, TextView subtitleView, TextView valueView, TextView detailView,
      ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.iconView = iconView;
    this.arrowView = arrowView;
    this.badgeView = badgeView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.valueView = valueView;
    this.detailView = detailView;
    this.rootLayout = rootLayout;
  }

  public abstract void setItemViewModel(ViewClickListener itemViewModel);

  public abstract void setSettingsViewModel(UserAccountViewModel settingsViewModel);
}
