package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of one action row: a container, a button, an icon and three text lines. It has no bindable
 * values and no inflate helpers, so it is only obtained through a subclass instance.
 */
public abstract class ActionRowBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ConstraintLayout actionRow;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final TextView actionSubtitle;

  @NonNull
  public final TextView actionValue;

  protected ActionRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout actionRow, ImageButton actionButton, ImageView actionIcon, TextView actionTitle,
      TextView actionSubtitle, TextView actionValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionRow = actionRow;
    this.actionButton = actionButton;
    this.actionIcon = actionIcon;
    this.actionTitle = actionTitle;
    this.actionSubtitle = actionSubtitle;
    this.actionValue = actionValue;
  }
}
