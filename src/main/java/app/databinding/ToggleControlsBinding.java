/*
 * Declares the views and bindable inputs for a fan-mode panel: four layout containers, three
 * toggle buttons and a front view in the mode area. The inputs are fanOn, lightOn and a
 * PeripheralCommand named deviceViewModel. A generated subclass assigns the views and implements
 * the setters that push these inputs into the views.
 */
package app.databinding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.syrotix.util.PeripheralCommand;

public abstract class ToggleControlsBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout firstLayout;
    @NonNull
    public final ConstraintLayout secondLayout;
    @NonNull
    public final ConstraintLayout thirdLayout;
    @NonNull
    public final ConstraintLayout modeLayout;
    @NonNull
    public final ToggleButton breezeButton;
    @NonNull
    public final ToggleButton ottoButton;
    @NonNull
    public final ToggleButton turboButton;
    @NonNull
    public final View modeFrontView;

    /**
     * Boxed Booleans let the fan and light states be unset (null) as well as true or false.
     */
    @Bindable
    protected Boolean fanOn;
    @Bindable
    protected Boolean lightOn;
    /**
     * The PeripheralCommand passed to setDeviceViewModel, kept for the layout's expressions.
     */
    @Bindable
    protected PeripheralCommand deviceViewModel;

    /**
     * fieldCount is passed to ViewDataBinding as the number of observable fields. Each view
     * reference is required and final.
     */
    protected ToggleControlsBinding(@Nullable Object component, @NonNull View root, int fieldCount,
                                    @NonNull ConstraintLayout firstLayout,
                                    @NonNull ConstraintLayout secondLayout,
                                    @NonNull ConstraintLayout thirdLayout,
                                    @NonNull ConstraintLayout modeLayout,
                                    @NonNull ToggleButton breezeButton,
                                    @NonNull ToggleButton ottoButton,
                                    @NonNull ToggleButton turboButton,
                                    @NonNull View modeFrontView) {
        super(component, root, fieldCount);

        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.modeLayout = modeLayout;
        this.breezeButton = breezeButton;
        this.ottoButton = ottoButton;
        this.turboButton = turboButton;
        this.modeFrontView = modeFrontView;
    }

    public abstract void setFanOn(@Nullable Boolean fanOn);

    public abstract void setLightOn(@Nullable Boolean lightOn);

    public abstract void setDeviceViewModel(@Nullable PeripheralCommand deviceViewModel);

}
