/*
 * Abstract binding for the fragment_change_phone_otp layout, exposing twelve of its views as final
 * fields and one UserAccountViewModel variable. Callers get an instance through inflate, which
 * goes through DataBindingUtil to whatever binding class is registered for that layout. They then
 * call setViewModel, so that the concrete binding's executeBindings has data to write into the
 * views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;
import com.dratalor.syrotix.utils.PinEntryEditText;

public abstract class ChangePhoneOtpBinding extends ViewDataBinding {
  public final Button btnVerify;

  public final ConstraintLayout clAuth;

  public final CircularProgressButton etLogin;

  public final PinEntryEditText etOtp;

  public final ImageView imageView7;

  public final ScrollView nsbContainer;

  public final TextView tvResend;

  public final View tbPhoneAuth;

  public final TextView tvInfo;

  public final TextView textView;

  public final TextView tvPhoneNumber;

  public final TextView tvTitleMsg;

  /**
   * Read by the concrete binding's executeBindings. It stays null until setViewModel runs; the
   * shown subclass checks for null and then binds default values.
   */
  protected UserAccountViewModel mViewModel;

  protected ChangePhoneOtpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnVerify, ConstraintLayout clAuth, CircularProgressButton etLogin,
      PinEntryEditText etOtp, ImageView imageView7, ScrollView nsbContainer, TextView tvResend,
      View tbPhoneAuth, TextView tvInfo, TextView textView, TextView tvPhoneNumber,
      TextView tvTitleMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnVerify = btnVerify;
    this.clAuth = clAuth;
    this.etLogin = etLogin;
    this.etOtp = etOtp;
    this.imageView7 = imageView7;
    this.nsbContainer = nsbContainer;
    this.tvResend = tvResend;
    this.tbPhoneAuth = tbPhoneAuth;
    this.tvInfo = tvInfo;
    this.textView = textView;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvTitleMsg = tvTitleMsg;
  }

  public abstract void setViewModel(UserAccountViewModel viewModel);

  /**
   * Uses DataBindingUtil's default component. attachToRoot follows the usual LayoutInflater rule:
   * with false, root only supplies layout params.
   */
  public static ChangePhoneOtpBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same inflation with an explicit binding component, handed straight to inflateInternal.
   */
  @Deprecated
  public static ChangePhoneOtpBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast holds only if the binding registered for R.layout.fragment_change_phone_otp is a
    // ChangePhoneOtpBinding; otherwise it throws ClassCastException.
    return (ChangePhoneOtpBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_change_phone_otp, root, attachToRoot, component);
  }
}
