package app.databinding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.syrotix.util.PeripheralCommand;

/**
 * Base binding for a set of toggles. Its state arrives as nullable Booleans plus a
 * PeripheralCommand.
 */
public abstract class ToggleControlsBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout firstLayout;
    @NonNull
    public final ConstraintLayout secondLayout;
    @NonNull
    public final ConstraintLayout thirdLayout;
    @NonNull
    public final ConstraintLayout fourthLayout;
    @NonNull
    public final ToggleButton firstToggle;
    @NonNull
    public final ToggleButton secondToggle;
    @NonNull
    public final ToggleButton thirdToggle;
    @NonNull
    public final View divider;

    /**
     * Boxed so that an unset value (null) stays distinct from false. Data binding's safeUnbox
     * reads null as false wherever a primitive is needed.
     */
    @Bindable
    protected Boolean fanOn;
    @Bindable
    protected Boolean lightOn;
    @Bindable
    protected PeripheralCommand deviceViewModel;

    /**
     * Four layouts but only three toggles. Arguments are stored in the order given, so subclasses
     * must pass them in this order.
     */
    protected ToggleControlsBinding(@Nullable Object component, @NonNull View root, int fieldCount,
                                    @NonNull ConstraintLayout firstLayout,
                                    @NonNull ConstraintLayout secondLayout,
                                    @NonNull ConstraintLayout thirdLayout,
                                    @NonNull ConstraintLayout fourthLayout,
                                    @NonNull ToggleButton firstToggle,
                                    @NonNull ToggleButton secondToggle,
                                    @NonNull ToggleButton thirdToggle,
                                    @NonNull View divider) {
        super(component, root, fieldCount);

        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
        this.firstToggle = firstToggle;
        this.secondToggle = secondToggle;
        this.thirdToggle = thirdToggle;
        this.divider = divider;
    }

    public abstract void setFanOn(@Nullable Boolean fanOn);

    public abstract void setLightOn(@Nullable Boolean lightOn);

    public abstract void setDeviceViewModel(@Nullable PeripheralCommand deviceViewModel);

}
