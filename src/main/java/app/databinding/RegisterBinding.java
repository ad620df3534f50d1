/*
 * Declares the views of a registration screen and its UserAccountViewModel property, and provides
 * static factories. The factories inflate the fragment_register layout and return the generated
 * binding for it. Callers use inflate; a subclass implements setViewModel to bind the model.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hbb20.CountryCodePicker;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

public abstract class RegisterBinding extends ViewDataBinding {

    @NonNull
    public final CircularProgressButton submitButton;
    @NonNull
    public final CountryCodePicker countryCodePicker;
    @NonNull
    public final EditText emailInput;
    @NonNull
    public final EditText phoneInput;
    @NonNull
    public final EditText nameInput;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final View divider;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView resetAuthLink;

    @Bindable
    protected UserAccountViewModel viewModel;

    /**
     * fieldCount is handed to ViewDataBinding as the number of observable fields. The eleven view
     * references are stored once and never change.
     */
    protected RegisterBinding(@Nullable Object component, @NonNull View root, int fieldCount,
                              @NonNull CircularProgressButton submitButton,
                              @NonNull CountryCodePicker countryCodePicker,
                              @NonNull EditText emailInput,
                              @NonNull EditText phoneInput,
                              @NonNull EditText nameInput,
                              @NonNull ImageView logoImage,
                              @NonNull ScrollView scrollView,
                              @NonNull TextView titleText,
                              @NonNull View divider,
                              @NonNull Toolbar toolbar,
                              @NonNull TextView resetAuthLink) {
        super(component, root, fieldCount);

        this.submitButton = submitButton;
        this.countryCodePicker = countryCodePicker;
        this.emailInput = emailInput;
        this.phoneInput = phoneInput;
        this.nameInput = nameInput;
        this.logoImage = logoImage;
        this.scrollView = scrollView;
        this.titleText = titleText;
        this.divider = divider;
        this.toolbar = toolbar;
        this.resetAuthLink = resetAuthLink;
    }

    public abstract void setViewModel(@Nullable UserAccountViewModel viewModel);

    @NonNull
    public static RegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attach) {
        return inflateWithComponent(inflater, root, attach, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RegisterBinding inflateWithComponent(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup root, boolean attach, @Nullable Object component) {
        // inflateInternal inflates the layout and returns the binding created for it. The cast
        // holds only while fragment_register maps to a subclass of this type.
        return (RegisterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_register, root, attach, component);
    }

}
