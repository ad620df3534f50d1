/*
 * Abstract binding for the fragment_repair_request layout. It keeps final references to that
 * layout's views and a ServiceViewModel, and its static inflate methods build an instance from
 * that layout. The constructor receives the views in a fixed order and stores each one in a field,
 * and a subclass implements setViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

public abstract class RepairRequestBinding extends ViewDataBinding {

    public final CircularProgressButton submitButton;
    public final ConstraintLayout sectionOne;
    public final ConstraintLayout sectionTwo;
    public final ConstraintLayout sectionThree;
    public final ConstraintLayout sectionFour;
    public final EditText phoneInput;
    public final ScrollView scrollContainer;
    public final Spinner roleSpinner;
    public final Spinner countrySpinner;
    public final Spinner typeSpinner;
    public final View divider;
    public final TextView titleText;
    public final TextView labelText;
    public final TextView valueText;
    public final TextView hintText;
    public final TextView errorText;
    public final TextView helperText;
    public final TextView footerText;
    public final TextView actionText;

    /**
     * Holds the view model a subclass receives through setViewModel; the base class only stores
     * the reference.
     */
    protected ServiceViewModel mViewModel;

    /**
     * Arguments are taken by position, so each view lands in the field it is assigned to, whatever
     * its parameter name; _localFieldCount passes straight to ViewDataBinding.
     */
    protected RepairRequestBinding(Object _bindingComponent, View _root, int _localFieldCount, com.dratalor.syrotix.utils.CircularProgressButton btRegister, androidx.constraintlayout.widget.ConstraintLayout clModeBreeze, androidx.constraintlayout.widget.ConstraintLayout clModeOtto, androidx.constraintlayout.widget.ConstraintLayout clModeFour, androidx.constraintlayout.widget.ConstraintLayout togglesCl, android.widget.EditText etPhoneNumber, android.widget.ScrollView nsvContainer, android.widget.Spinner rolesSpinner, android.widget.Spinner titleSpinner, android.widget.Spinner typeSpinner, android.view.View gradientDeviceNameEnd, android.widget.TextView textView, android.widget.TextView textView2, android.widget.TextView textView3, android.widget.TextView textView4, android.widget.TextView textView5, android.widget.TextView textView6, android.widget.TextView textView7, android.widget.TextView tvResetAuth) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = btRegister;
        this.sectionOne = clModeBreeze;
        this.sectionTwo = clModeOtto;
        this.sectionThree = clModeFour;
        this.sectionFour = togglesCl;
        this.phoneInput = etPhoneNumber;
        this.scrollContainer = nsvContainer;
        this.roleSpinner = rolesSpinner;
        this.countrySpinner = titleSpinner;
        this.typeSpinner = typeSpinner;
        this.divider = gradientDeviceNameEnd;
        this.titleText = textView;
        this.labelText = textView2;
        this.valueText = textView3;
        this.hintText = textView4;
        this.errorText = textView5;
        this.helperText = textView6;
        this.footerText = textView7;
        this.actionText = tvResetAuth;
    }

    public static RepairRequestBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent from DataBindingUtil, which stays
        // null unless one was installed.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RepairRequestBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal inflates fragment_repair_request and returns its binding; the cast
        // relies on that binding being a RepairRequestBinding subclass.
        return (RepairRequestBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_repair_request, root, attachToRoot, component);
    }

    /**
     * Abstract, so each subclass decides how a new ServiceViewModel reaches the views.
     */
    public abstract void setViewModel(ServiceViewModel viewModel);

}
