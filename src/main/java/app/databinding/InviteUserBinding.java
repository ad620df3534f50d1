/*
 * Declares the typed view fields for the fragment_invite_user layout, which has a name field, a
 * phone field with a country code picker, a contact button, a checkbox and a submit button. It
 * also provides the inflate entry points that build the binding from that layout. A subclass
 * supplies setViewModel, which takes a PlaceViewModel. The inflate overloads delegate to
 * ViewDataBinding.inflateInternal with the layout resource, and the shorter one supplies
 * DataBindingUtil's default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hbb20.CountryCodePicker;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

public abstract class InviteUserBinding extends ViewDataBinding {
  public final CircularProgressButton submitButton;

  public final CheckBox checkBox;

  public final CountryCodePicker countryPicker;

  public final ConstraintLayout addressLayout;

  public final ConstraintLayout phoneLayout;

  public final ConstraintLayout contactLayout;

  public final EditText phoneInput;

  public final ImageButton contactButton;

  public final ImageView flagIcon;

  public final TextView nameInput;

  public final TextView nameLabel;

  public final TextView emailLabel;

  public final TextView addressLabel;

  /**
   * Holds the PlaceViewModel given to the subclass's setViewModel. It stays null until that call.
   */
  protected PlaceViewModel viewModel;

  /**
   * Stores each view in the public final field of the same name. The local field count goes
   * unchanged to ViewDataBinding.
   */
  protected InviteUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircularProgressButton submitButton, CheckBox checkBox, CountryCodePicker countryPicker,
      ConstraintLayout addressLayout, ConstraintLayout phoneLayout, ConstraintLayout contactLayout,
      EditText phoneInput, ImageButton contactButton, ImageView flagIcon, TextView nameInput,
      TextView nameLabel, TextView emailLabel, TextView addressLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.checkBox = checkBox;
    this.countryPicker = countryPicker;
    this.addressLayout = addressLayout;
    this.phoneLayout = phoneLayout;
    this.contactLayout = contactLayout;
    this.phoneInput = phoneInput;
    this.contactButton = contactButton;
    this.flagIcon = flagIcon;
    this.nameInput = nameInput;
    this.nameLabel = nameLabel;
    this.emailLabel = emailLabel;
    this.addressLabel = addressLabel;
  }

  public abstract void setViewModel(PlaceViewModel viewModel);

  /**
   * Uses the default binding component so callers need not pass one.
   */
  public static InviteUserBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.fragment_invite_user into root, attaching it only when attachToRoot is true,
   * and returns its binding.
   */
  @Deprecated
  public static InviteUserBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_invite_user, root, attachToRoot, component);
  }
}
