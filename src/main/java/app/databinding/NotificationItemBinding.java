/*
 * Holds the icon, title and body views of a notification item, plus a Notification variable that
 * the concrete subclass stores through setNotification. mNotification stays null until then, and
 * no inflate helper is declared here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.model.Notification;

public abstract class NotificationItemBinding extends ViewDataBinding {
  public final ImageView iconView;

  public final TextView titleView;

  public final TextView bodyView;

  protected Notification mNotification;

  protected NotificationItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView titleView, TextView bodyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.titleView = titleView;
    this.bodyView = bodyView;
  }

  public abstract void setNotification(Notification notification);
}
