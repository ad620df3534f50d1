/*
 * Typed view holder for the change-phone-number layout. It exposes the toolbar, scroll container,
 * placeholder image, title and info texts, country code picker, phone input and submit button as
 * final fields. The inflate methods hand inflation of fragment_change_phone to the data binding
 * runtime. The concrete subclass then fills these fields from the slots it maps out of the
 * inflated view tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hbb20.CountryCodePicker;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.utils.CircularProgressButton;

public abstract class ChangePhoneBinding extends ViewDataBinding {
  /**
   * Mapped from the view with id bt_send_otp.
   */
  public final CircularProgressButton submitButton;

  public final CountryCodePicker countryCodePicker;

  public final ConstraintLayout clAuth;

  /**
   * Mapped from the view with id cl_phonelayout, which wraps the picker and the number input.
   */
  public final ConstraintLayout phoneLayout;

  public final EditText phoneNumberInput;

  public final ImageView ivPlaceholder;

  public final ScrollView nsvContainer;

  /**
   * Held as a plain View, so callers must cast it to use any toolbar-specific methods.
   */
  public final View tbPhoneAuth;

  public final TextView tvInfo;

  public final TextView tvTitleMsg;

  /**
   * Only stores the views. _localFieldCount is the number of observable fields the subclass
   * watches, which is 0 for this layout.
   */
  protected ChangePhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircularProgressButton submitButton, CountryCodePicker countryCodePicker, ConstraintLayout clAuth,
      ConstraintLayout phoneLayout, EditText phoneNumberInput, ImageView ivPlaceholder,
      ScrollView nsvContainer, View tbPhoneAuth, TextView tvInfo, TextView tvTitleMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.countryCodePicker = countryCodePicker;
    this.clAuth = clAuth;
    this.phoneLayout = phoneLayout;
    this.phoneNumberInput = phoneNumberInput;
    this.ivPlaceholder = ivPlaceholder;
    this.nsvContainer = nsvContainer;
    this.tbPhoneAuth = tbPhoneAuth;
    this.tvInfo = tvInfo;
    this.tvTitleMsg = tvTitleMsg;
  }

  public static ChangePhoneBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChangePhoneBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast relies on the runtime building this class's subclass for fragment_change_phone;
    // attachToRoot behaves as in LayoutInflater.inflate.
    return (ChangePhoneBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_change_phone, root, attachToRoot, component);
  }
}
