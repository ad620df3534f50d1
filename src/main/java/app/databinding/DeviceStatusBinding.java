/*
 * Declares a status binding made of four nested bindings of types DeviceBinding,
 * ActiveSeekBinding, FanControlsBinding and BrightnessSliderBinding, together with three Boolean
 * flags and a Device. Subclasses set these through the four setters, whose implementations choose
 * how the values reach the nested bindings.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.model.Device;

public abstract class DeviceStatusBinding extends ViewDataBinding {
    /**
     * Field names here do not match their types; go by the declared binding type when changing
     * what a field holds.
     */
    public final DeviceBinding statusButton;

    public final ActiveSeekBinding powerButton;

    public final FanControlsBinding onlineButton;

    public final BrightnessSliderBinding selectButton;

    /**
     * Boxed Boolean, so each of the three flags can be null as well as true or false.
     */
    protected Boolean mMasterOn;

    protected Boolean mFanOn;

    protected Boolean mSelected;

    protected Device mDevice;

    protected DeviceStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
            DeviceBinding statusButton, ActiveSeekBinding powerButton, FanControlsBinding onlineButton,
            BrightnessSliderBinding selectButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.statusButton = statusButton;
        this.powerButton = powerButton;
        this.onlineButton = onlineButton;
        this.selectButton = selectButton;
    }

    public abstract void setMasterOn(Boolean masterOn);

    public abstract void setFanOn(Boolean fanOn);

    public abstract void setSelected(Boolean selected);

    public abstract void setDevice(Device device);
}
