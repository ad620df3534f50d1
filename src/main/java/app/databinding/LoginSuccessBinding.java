/*
 * Abstract binding for the login-success screen. It exposes the root guest layout, the new-user
 * and existing-user panels with their labels, messages and buttons, a divider, the toolbar and the
 * welcome text. One view model variable is declared with an abstract setter. inflate hands
 * fragment_login_success to the data binding runtime.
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
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public abstract class LoginSuccessBinding extends ViewDataBinding {
  /**
   * Mapped from the view with id bt_dashboard.
   */
  public final Button dashboardButton;

  /**
   * Mapped from the view with id bt_installation.
   */
  public final Button installationButton;

  public final ConstraintLayout clExistingUserConatiner;

  /**
   * The layout root, slot 0 in the concrete subclass.
   */
  public final ConstraintLayout clGuestLayout;

  public final ConstraintLayout clNewUserContainer;

  /**
   * Mapped from the view with id constraintLayout10.
   */
  public final ConstraintLayout clUserViewContainer;

  public final View divider3;

  public final View tbLoginSuccess;

  public final TextView textView18;

  public final TextView tvExistingUserLabel;

  public final TextView tvExistingUserMessage;

  public final TextView tvNewUserLabel;

  public final TextView tvNewUserMessage;

  /**
   * Its text is computed from the view model's user rather than set directly.
   */
  public final TextView tvWelcome;

  /**
   * Stored by setViewModel; null until then.
   */
  protected UserAccountViewModel mViewModel;

  protected LoginSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button dashboardButton, Button installationButton, ConstraintLayout clExistingUserConatiner,
      ConstraintLayout clGuestLayout, ConstraintLayout clNewUserContainer,
      ConstraintLayout clUserViewContainer, View divider3, View tbLoginSuccess, TextView textView18,
      TextView tvExistingUserLabel, TextView tvExistingUserMessage, TextView tvNewUserLabel,
      TextView tvNewUserMessage, TextView tvWelcome) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dashboardButton = dashboardButton;
    this.installationButton = installationButton;
    this.clExistingUserConatiner = clExistingUserConatiner;
    this.clGuestLayout = clGuestLayout;
    this.clNewUserContainer = clNewUserContainer;
    this.clUserViewContainer = clUserViewContainer;
    this.divider3 = divider3;
    this.tbLoginSuccess = tbLoginSuccess;
    this.textView18 = textView18;
    this.tvExistingUserLabel = tvExistingUserLabel;
    this.tvExistingUserMessage = tvExistingUserMessage;
    this.tvNewUserLabel = tvNewUserLabel;
    this.tvNewUserMessage = tvNewUserMessage;
    this.tvWelcome = tvWelcome;
  }

  public static LoginSuccessBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoginSuccessBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (LoginSuccessBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_login_success, root, attachToRoot, component);
  }

  public abstract void setViewModel(UserAccountViewModel viewModel);
}
