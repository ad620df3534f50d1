/*
 * Gives the phone OTP screen typed access to its verify and resend buttons, progress button, code
 * input, toolbar and text views, and declares one bindable account view model. Callers obtain it
 * through inflate, which inflates the phone OTP fragment layout. The concrete binding implements
 * setViewModel and applies the model to the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;
import com.dratalor.syrotix.utils.PinEntryEditText;

public abstract class PhoneOtpFragmentBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final Button verifyButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CircularProgressButton progressButton;

  @NonNull
  public final PinEntryEditText otpInput;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button resendButton;

  @NonNull
  public final View divider;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView phoneText;

  /**
   * Protected so the concrete binding can store the model passed to setViewModel; this class
   * offers no getter for it.
   */
  @Bindable
  protected UserAccountViewModel mViewModel;

  /**
   * Receives views already located by the concrete binding and keeps each one; the component, root
   * and field count go to the base binding.
   */
  protected PhoneOtpFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button verifyButton, ConstraintLayout container, CircularProgressButton progressButton,
      PinEntryEditText otpInput, ImageView logoImage, ScrollView scrollView, Button resendButton,
      View divider, Toolbar toolbar, TextView tvInfo, TextView tvTitle,
      TextView phoneText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.verifyButton = verifyButton;
    this.container = container;
    this.progressButton = progressButton;
    this.otpInput = otpInput;
    this.logoImage = logoImage;
    this.scrollView = scrollView;
    this.resendButton = resendButton;
    this.divider = divider;
    this.toolbar = toolbar;
    this.tvInfo = tvInfo;
    this.tvTitle = tvTitle;
    this.phoneText = phoneText;
  }

  public abstract void setViewModel(@Nullable UserAccountViewModel viewModel);

  @NonNull
  public static PhoneOtpFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhoneOtpFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
    // and returns the binding generated for it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_phone_otp, root, attachToRoot, component);
  }
}
