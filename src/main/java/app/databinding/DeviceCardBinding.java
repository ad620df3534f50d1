/*
 * Declares the views and bound values for a device card: a connect button, the root layout, a fan
 * image, a radio button, two text views, and the Device and ItemClickListener in use. The concrete
 * setDevice and setListener store these values in mDevice and mListener, mark them dirty and
 * schedule a rebind that updates the card.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.device.ui.ItemClickListener;
import com.dratalor.syrotix.model.Device;

public abstract class DeviceCardBinding extends ViewDataBinding {
    public final Button connectButton;

    public final ConstraintLayout rootLayout;

    public final ImageView fanImage;

    public final RadioButton selectCheck;

    public final TextView modelText;

    public final TextView slNoText;

    /**
     * Device whose serial and model numbers the card displays; it may be null, which leaves both
     * texts empty.
     */
    protected com.dratalor.syrotix.model.Device mDevice;

    /**
     * Listener called on card or radio-button clicks; it is read when each click happens, not when
     * the listener is set.
     */
    protected app.device.ui.ItemClickListener mListener;

    /**
     * Each view reference is stored once in a final field, so it stays fixed for the binding's
     * lifetime.
     */
    protected DeviceCardBinding(Object _bindingComponent, View _root, int _localFieldCount, Button connectButton,
            ConstraintLayout rootLayout, ImageView fanImage, RadioButton selectCheck, TextView modelText,
            TextView slNoText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.connectButton = connectButton;
        this.rootLayout = rootLayout;
        this.fanImage = fanImage;
        this.selectCheck = selectCheck;
        this.modelText = modelText;
        this.slNoText = slNoText;
    }

    public abstract void setDevice(Device device);

    public abstract void setListener(ItemClickListener listener);
}
