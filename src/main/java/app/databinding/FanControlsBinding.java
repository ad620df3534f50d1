/*
 * Abstract binding for a fan control row, holding its speed seek bar, on/off switch, label and
 * container view, plus a boxed fanOn variable for which subclasses must implement setFanOn.
 */
package app.databinding;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FanControlsBinding extends ViewDataBinding {

    public final SeekBar speedSeekBar;
    public final Switch onOffSwitch;
    public final TextView fanLabelText;
    public final View fanContainerView;
    protected Boolean fanOn;

    /**
     * Keeps views that the subclass has already located; the references never change after
     * construction.
     */
    protected FanControlsBinding(Object bindingComponent, View root, int localFieldCount
            , SeekBar speedSeekBar
            , Switch onOffSwitch
            , TextView fanLabelText
            , View fanContainerView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.speedSeekBar = speedSeekBar;
        this.onOffSwitch = onOffSwitch;
        this.fanLabelText = fanLabelText;
        this.fanContainerView = fanContainerView;
    }

    public abstract void setFanOn(Boolean fanOn);
}
