/*
 * Declares the views of a device list item (connect button, icon image, name and model text views)
 * and a Device variable for a subclass to bind through setDevice. The views are assigned once in
 * the constructor and stay fixed.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.model.Device;

public abstract class DeviceItemBinding extends ViewDataBinding {
    public final Button connectButton;

    public final ImageView iconImage;

    public final TextView nameText;

    public final TextView modelText;

    protected Device mDevice;

    protected DeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount, Button connectButton,
            ImageView iconImage, TextView nameText, TextView modelText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.connectButton = connectButton;
        this.iconImage = iconImage;
        this.nameText = nameText;
        this.modelText = modelText;
    }

    /**
     * The implementing class decides which of the four views the device's data fills.
     */
    public abstract void setDevice(Device device);
}
