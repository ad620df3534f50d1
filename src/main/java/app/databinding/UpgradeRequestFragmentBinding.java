/*
 * Declares the typed view fields and the single bindable viewModel for the
 * fragment_upgrade_request layout, plus the inflate entry points. The constructor passes the
 * component, root and observable-slot count to ViewDataBinding, then stores each of the sixteen
 * views in a final field. A subclass implements setViewModel, and the static inflate methods
 * return that binding typed as this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

public abstract class UpgradeRequestFragmentBinding extends ViewDataBinding {
    @NonNull
    public final CircularProgressButton submitButton;
    @NonNull
    public final ConstraintLayout typeLayout;
    @NonNull
    public final ConstraintLayout modelLayout;
    @NonNull
    public final ConstraintLayout notesLayout;
    @NonNull
    public final EditText phoneText;
    @NonNull
    public final ScrollView contentScroll;
    @NonNull
    public final Spinner placeSpinner;
    @NonNull
    public final Spinner timeSlotSpinner;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView urgencyLabel;
    @NonNull
    public final TextView notesLabel;
    @NonNull
    public final TextView counterText;
    @NonNull
    public final TextView helpText;
    @NonNull
    public final TextView footerText;
    /**
     * This is the only bindable variable. No getter is declared here, so outside code reaches it
     * only through setViewModel, which accepts null.
     */
    @Bindable
    protected ServiceViewModel viewModel;

    /**
     * Same-typed parameters (three ConstraintLayouts, two Spinners and seven TextViews) mean the
     * argument order alone ties each field to its view. A reordered call still compiles.
     */
    protected UpgradeRequestFragmentBinding(Object _bindingComponent, View _root,
        int _localFieldCount, CircularProgressButton submitButton, ConstraintLayout typeLayout,
        ConstraintLayout modelLayout, ConstraintLayout notesLayout, EditText phoneText,
        ScrollView contentScroll, Spinner placeSpinner, Spinner timeSlotSpinner, View divider,
        TextView titleText, TextView dateText, TextView urgencyLabel, TextView notesLabel,
        TextView counterText, TextView helpText, TextView footerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.typeLayout = typeLayout;
        this.modelLayout = modelLayout;
        this.notesLayout = notesLayout;
        this.phoneText = phoneText;
        this.contentScroll = contentScroll;
        this.placeSpinner = placeSpinner;
        this.timeSlotSpinner = timeSlotSpinner;
        this.divider = divider;
        this.titleText = titleText;
        this.dateText = dateText;
        this.urgencyLabel = urgencyLabel;
        this.notesLabel = notesLabel;
        this.counterText = counterText;
        this.helpText = helpText;
        this.footerText = footerText;
    }

    public abstract void setViewModel(@Nullable ServiceViewModel viewModel);

    @NonNull
    public static UpgradeRequestFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component. Callers that need another component use the
        // deprecated four-argument form.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static UpgradeRequestFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.fragment_upgrade_request under root, attaching it only when
        // attachToRoot is true.
        return ViewDataBinding.<UpgradeRequestFragmentBinding>inflate(inflater, R.layout.fragment_upgrade_request, root, attachToRoot, component);
    }
}
