/*
 * Declares the view fields and two bindable variables, a Place and an isValid flag, for the
 * fragment_add_place form, along with static inflate methods that build it. The constructor passes
 * the component, root and observable-slot count to ViewDataBinding and stores each view once in a
 * final field. Subclasses implement setPlace and setIsValid; only isValid has a getter here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.utils.CircularProgressButton;

public abstract class AddPlaceFragmentBinding extends ViewDataBinding {
    @NonNull
    public final CircularProgressButton primaryButton;
    @NonNull
    public final ConstraintLayout nameLayout;
    @NonNull
    public final ConstraintLayout addressLayout;
    @NonNull
    public final ConstraintLayout phoneLayout;
    @NonNull
    public final EditText nameInput;
    @NonNull
    public final EditText addressInput;
    @NonNull
    public final EditText cityInput;
    @NonNull
    public final EditText pinCodeInput;
    @NonNull
    public final EditText addressLineTwoInput;
    @NonNull
    public final AutoCompleteTextView stateInput;
    @NonNull
    public final EditText landmarkInput;
    @NonNull
    public final ConstraintLayout footerLayout;
    @NonNull
    public final ScrollView formScroll;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView nameLabel;
    @NonNull
    public final TextView addressLabel;
    @NonNull
    public final TextView footerText;
    /**
     * place and isValid are protected, so only subclasses write them, through the abstract
     * setters.
     */
    @Bindable
    protected Place place;
    @Bindable
    protected Boolean isValid;

    /**
     * Several parameters share a type: six EditTexts, one AutoCompleteTextView and four
     * ConstraintLayouts. A call that reorders same-typed arguments still compiles but wires the
     * wrong views.
     */
    protected AddPlaceFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CircularProgressButton primaryButton, ConstraintLayout nameLayout,
        ConstraintLayout addressLayout, ConstraintLayout phoneLayout, EditText nameInput,
        EditText addressInput, EditText cityInput, EditText pinCodeInput, EditText addressLineTwoInput,
        AutoCompleteTextView stateInput, EditText landmarkInput,
        ConstraintLayout footerLayout, ScrollView formScroll, View divider, TextView titleText,
        TextView nameLabel, TextView addressLabel, TextView footerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
        this.nameLayout = nameLayout;
        this.addressLayout = addressLayout;
        this.phoneLayout = phoneLayout;
        this.nameInput = nameInput;
        this.addressInput = addressInput;
        this.cityInput = cityInput;
        this.pinCodeInput = pinCodeInput;
        this.addressLineTwoInput = addressLineTwoInput;
        this.stateInput = stateInput;
        this.landmarkInput = landmarkInput;
        this.footerLayout = footerLayout;
        this.formScroll = formScroll;
        this.divider = divider;
        this.titleText = titleText;
        this.nameLabel = nameLabel;
        this.addressLabel = addressLabel;
        this.footerText = footerText;
    }

    /**
     * Returns the field as is. Being a boxed Boolean, it starts as null and the setter accepts
     * null, so callers that unbox it must check for null first.
     */
    @Nullable
    public Boolean getIsValid() {
        return isValid;
    }

    public abstract void setIsValid(@Nullable Boolean isValid);

    public abstract void setPlace(@Nullable Place place);

    @NonNull
    public static AddPlaceFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates using DataBindingUtil.getDefaultComponent(), so both overloads end in the same
        // inflate call.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static AddPlaceFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.fragment_add_place and returns the binding cast to this type. root and
        // attachToRoot keep their usual LayoutInflater meaning.
        return ViewDataBinding.<AddPlaceFragmentBinding>inflate(inflater, R.layout.fragment_add_place, root, attachToRoot, component);
    }
}
