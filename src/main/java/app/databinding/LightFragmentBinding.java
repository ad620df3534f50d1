package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

import app.syrotix.util.PeripheralCommand;

/**
 * Base for fragment_light. It holds the views and three nested layout bindings (guestPhoneBinding,
 * fanControls and brightnessSlider). Subclasses implement the setters.
 */
public abstract class LightFragmentBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final ToggleSettingsBinding guestPhoneBinding;
    @NonNull
    public final ImageButton imageButton;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ImageView statusIcon;
    @NonNull
    public final FanControlsBinding fanControls;
    @NonNull
    public final BrightnessSliderBinding brightnessSlider;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView valueText;
    @NonNull
    public final TextView unitText;
    @NonNull
    public final TextView labelText;
    /**
     * Boxed, so null is a state distinct from false. Code that unboxes enabled or visible must
     * check for null first.
     */
    @Bindable
    protected Boolean enabled;
    @Bindable
    protected Boolean visible;
    @Bindable
    protected PeripheralCommand lightItem;

    /**
     * Several parameters share a type: five TextViews and two ImageViews. A call that swaps their
     * order still compiles but wires the wrong views.
     */
    protected LightFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout container, ToggleSettingsBinding guestPhoneBinding, ImageButton imageButton,
        ImageView iconView, ImageView statusIcon, FanControlsBinding fanControls,
        BrightnessSliderBinding brightnessSlider, ScrollView scrollView,
        ConstraintLayout contentLayout, TextView titleText, TextView nameText, TextView valueText,
        TextView unitText, TextView labelText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.guestPhoneBinding = guestPhoneBinding;
        this.imageButton = imageButton;
        this.iconView = iconView;
        this.statusIcon = statusIcon;
        this.fanControls = fanControls;
        this.brightnessSlider = brightnessSlider;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.nameText = nameText;
        this.valueText = valueText;
        this.unitText = unitText;
        this.labelText = labelText;
    }

    public abstract void setEnabled(@Nullable Boolean enabled);

    public abstract void setVisible(@Nullable Boolean visible);

    /**
     * This sets the lightItem field; the setter name differs from the field name.
     */
    public abstract void setItem(@Nullable PeripheralCommand item);

    /**
     * Uses the default binding component.
     */
    @NonNull
    public static LightFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LightFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Always inflates fragment_light, whatever binding the caller expects.
        return ViewDataBinding.<LightFragmentBinding>inflate(inflater, R.layout.fragment_light, root, attachToRoot, component);
    }
}
