/*
 * Declares typed references to the fifteen views of the phone verification layout, among them a
 * country code picker and the phone input, plus a protected slot for the user account view model.
 * A subclass supplies the views through the constructor and implements setViewModel. The inflate
 * helpers load R.layout.fragment_phone_verify and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hbb20.CountryCodePicker;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

/**
 * Fields are public and final: fixed after construction and read directly by callers.
 */
public abstract class PhoneVerifyFragmentBinding extends ViewDataBinding {
    // fields
    public final ImageButton backButton;
    public final CountryCodePicker countryPicker;
    public final ConstraintLayout containerTop;
    public final ConstraintLayout containerMiddle;
    public final ConstraintLayout containerBottom;
    public final View dividerView;
    public final EditText phoneInput;
    public final ImageView logoImage;
    public final ImageView iconImage;
    public final ConstraintLayout cardLayout;
    public final ScrollView scrollContainer;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ConstraintLayout buttonLayout;
    public final TextView footerText;
    // variables;
    protected UserAccountViewModel mViewModel;

    /**
     * The list holds five ConstraintLayout and three TextView parameters, so a reordered argument
     * of the same type would compile and bind the wrong view.
     */
    protected PhoneVerifyFragmentBinding(Object bindingComponent, View root, int localFieldCount
        , ImageButton backButton
        , CountryCodePicker countryPicker
        , ConstraintLayout containerTop
        , ConstraintLayout containerMiddle
        , ConstraintLayout containerBottom
        , View dividerView
        , EditText phoneInput
        , ImageView logoImage
        , ImageView iconImage
        , ConstraintLayout cardLayout
        , ScrollView scrollContainer
        , TextView titleText
        , TextView subtitleText
        , ConstraintLayout buttonLayout
        , TextView footerText
    ) {
        // The base class reserves localFieldCount observable slots for the subclass before the
        // views are stored.
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.countryPicker = countryPicker;
        this.containerTop = containerTop;
        this.containerMiddle = containerMiddle;
        this.containerBottom = containerBottom;
        this.dividerView = dividerView;
        this.phoneInput = phoneInput;
        this.logoImage = logoImage;
        this.iconImage = iconImage;
        this.cardLayout = cardLayout;
        this.scrollContainer = scrollContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.buttonLayout = buttonLayout;
        this.footerText = footerText;
    }
    /**
     * Uses DataBindingUtil's default component.
     */
    public static PhoneVerifyFragmentBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToViewGroup) {return inflate(inflater, viewGroup, attachToViewGroup, DataBindingUtil.getDefaultComponent());}
    /**
     * Whether the inflated view joins viewGroup depends on attachToViewGroup; the cast fails if
     * the layout does not yield this type.
     */
    @Deprecated
    public static PhoneVerifyFragmentBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToViewGroup, Object bindingComponent) {return (PhoneVerifyFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_phone_verify, viewGroup, attachToViewGroup, bindingComponent);}
    /**
     * Abstract so callers holding the base type can set the model; the subclass decides how it
     * reaches the views.
     */
    public abstract void setViewModel(UserAccountViewModel viewModel);
}
