/*
 * Declares the typed fields for the fragment_light layout and the inflate entry points that build
 * it. The constructor passes the component, root and observable-slot count to ViewDataBinding,
 * then stores each view and nested binding once in a final field. The three-argument inflate
 * delegates to the four-argument form with the default binding component; that form inflates
 * R.layout.fragment_light and returns the binding typed as this class.
 */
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
 * brightnessControl and temperatureControl). Subclasses implement the setters.
 */
public abstract class LightFragmentBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final ToggleSettingsBinding guestPhoneBinding;
    @NonNull
    public final ImageButton partyButton;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ImageView statusIcon;
    @NonNull
    public final FanControlsBinding brightnessControl;
    @NonNull
    public final BrightnessSliderBinding temperatureControl;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ConstraintLayout backgroundLayout;
    @NonNull
    public final TextView brightnessText;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView humidityText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView temperatureText;
    /**
     * enabled and visible are boxed Booleans, so each can be null as well as true or false, and
     * the setters accept null.
     */
    @Bindable
    protected Boolean enabled;
    @Bindable
    protected Boolean visible;
    @Bindable
    protected PeripheralCommand lightItem;

    protected LightFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout container, ToggleSettingsBinding guestPhoneBinding, ImageButton partyButton,
        ImageView iconView, ImageView statusIcon, FanControlsBinding brightnessControl,
        BrightnessSliderBinding temperatureControl, ScrollView scrollView,
        ConstraintLayout backgroundLayout, TextView brightnessText, TextView nameText, TextView humidityText,
        TextView statusText, TextView temperatureText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.guestPhoneBinding = guestPhoneBinding;
        this.partyButton = partyButton;
        this.iconView = iconView;
        this.statusIcon = statusIcon;
        this.brightnessControl = brightnessControl;
        this.temperatureControl = temperatureControl;
        this.scrollView = scrollView;
        this.backgroundLayout = backgroundLayout;
        this.brightnessText = brightnessText;
        this.nameText = nameText;
        this.humidityText = humidityText;
        this.statusText = statusText;
        this.temperatureText = temperatureText;
    }

    public abstract void setEnabled(@Nullable Boolean enabled);

    public abstract void setVisible(@Nullable Boolean visible);

    public abstract void setItem(@Nullable PeripheralCommand item);

    @NonNull
    public static LightFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Passing DataBindingUtil.getDefaultComponent() keeps any app-wide binding component. With
        // attachToRoot false, root only supplies layout parameters, as with LayoutInflater.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LightFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // ViewDataBinding.inflate builds the view tree and returns the binding for this layout
        // cast to this type. The deprecated overload is the only one that lets callers pass their
        // own component.
        return ViewDataBinding.<LightFragmentBinding>inflate(inflater, R.layout.fragment_light, root, attachToRoot, component);
    }
}
