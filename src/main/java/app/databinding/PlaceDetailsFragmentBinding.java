/*
 * Declares the place-details views (two buttons, root layout, divider and six text views) and a
 * Place variable, with static inflate helpers that build the binding from the
 * fragment_place_details layout. The two-argument-plus-flag inflate uses the default binding
 * component, and the deprecated overload accepts an explicit component and casts what
 * inflateInternal returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;

public abstract class PlaceDetailsFragmentBinding extends ViewDataBinding {
    public final Button primaryButton;

    public final Button secondaryButton;

    public final ConstraintLayout rootLayout;

    public final View divider;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView addressText;

    public final TextView phoneText;

    public final TextView emailText;

    public final TextView websiteText;

    /**
     * Place bound by the subclass through setPlace; the text views it fills depend on that
     * implementation.
     */
    protected Place mPlace;

    /**
     * Ten views in fixed order; several share the Button or TextView type, so a misordered call
     * compiles but binds the wrong views.
     */
    protected PlaceDetailsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button primaryButton, Button secondaryButton, ConstraintLayout rootLayout, View divider,
            TextView titleText, TextView subtitleText, TextView addressText, TextView phoneText, TextView emailText,
            TextView websiteText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.rootLayout = rootLayout;
        this.divider = divider;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.addressText = addressText;
        this.phoneText = phoneText;
        this.emailText = emailText;
        this.websiteText = websiteText;
    }

    public abstract void setPlace(Place place);

    public static PlaceDetailsFragmentBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Passes DataBindingUtil.getDefaultComponent(), so any binding adapters needing a
        // component use the app-wide default.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    public static PlaceDetailsFragmentBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot,
            Object component) {
        // The cast throws ClassCastException if inflateInternal returns a binding of another class
        // for this layout; attachToRoot follows the usual LayoutInflater rule of adding the
        // inflated view to root when true.
        return (PlaceDetailsFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_place_details, root, attachToRoot, component);
    }
}
