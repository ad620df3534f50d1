/*
 * Abstract binding for a device row. It exposes the root layout, image, name and info texts and a
 * next button, and declares the device variable that the concrete subclass turns into the name
 * text.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.model.Device;

public abstract class DeviceBinding extends ViewDataBinding {
  public final ImageButton btNext;

  public final ConstraintLayout clRoot;

  public final ImageView deviceImage;

  public final TextView deviceName;

  public final TextView infoText;

  /**
   * Stored by setDevice in the subclass; null until a device is bound.
   */
  protected Device mDevice;

  protected DeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btNext, ConstraintLayout clRoot, ImageView deviceImage, TextView deviceName,
      TextView infoText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btNext = btNext;
    this.clRoot = clRoot;
    this.deviceImage = deviceImage;
    this.deviceName = deviceName;
    this.infoText = infoText;
  }

  public abstract void setDevice(Device device);
}
