/*
 * Holds direct references to the six views of one action row (its layout, button, icon and three
 * text views), so callers can reach them without looking each one up by id.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ActionRowBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ConstraintLayout rowLayout;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView costText;

  @NonNull
  public final TextView modelNameText;

  @NonNull
  public final TextView serialText;

  /**
   * Passes the binding component, root and observed-field count to the base binding, then keeps
   * each supplied view in its final field.
   */
  protected ActionRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rowLayout, ImageButton actionButton, ImageView actionIcon, TextView costText,
      TextView modelNameText, TextView serialText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowLayout = rowLayout;
    this.actionButton = actionButton;
    this.actionIcon = actionIcon;
    this.costText = costText;
    this.modelNameText = modelNameText;
    this.serialText = serialText;
  }
}
