/*
 * Declares the view references and the two bound variables, an editable flag and a
 * UserAccountViewModel, for the user profile layout. Callers create it with inflate, then supply
 * data through setEditable and setViewModel. The concrete subclass implements those setters by
 * storing the value in the protected fields and scheduling a rebind. The eighteen view fields are
 * set once by the protected constructor and are final. Unlike the add-serial binding, both inflate
 * overloads declare root as @NonNull.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

// user profile
public abstract class FragmentUserProfileBinding extends ViewDataBinding {
  @NonNull
  public final Button logoutButton;

  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final ConstraintLayout constraintLayout7;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final EditText userNameInput;

  @NonNull
  public final TextView infoEmail;

  @NonNull
  public final TextView infoMobile;

  @NonNull
  public final ImageView ivModeIcon;

  @NonNull
  public final TextView mobileEmail;

  @NonNull
  public final NestedScrollView svDeviceScreen;

  @NonNull
  public final View tbUserProfileScreen;

  @NonNull
  public final TextView changeNumberText;

  @NonNull
  public final TextView editHintText;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvVerified;

  /**
   * Boxed so it can be null. The subclass unboxes it with safeUnbox, which turns null into false,
   * so an unset value behaves as not editable.
   */
  protected Boolean mEditable;

  /**
   * Read by the subclass during each binding pass and by its text listeners. While it is null, the
   * inputs show no user data and typed text is not written back.
   */
  protected UserAccountViewModel mViewModel;

  /**
   * Arguments must arrive in this order. The last three are tvVerified, tvLogout and editHintText,
   * which differs from the field order above, so callers must keep to this list.
   */
  protected FragmentUserProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button logoutButton, ConstraintLayout clContainer, ConstraintLayout constraintLayout1,
      ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3,
      ConstraintLayout constraintLayout7, EditText emailInput, EditText userNameInput,
      TextView infoEmail, TextView infoMobile, ImageView ivModeIcon, TextView mobileEmail,
      NestedScrollView svDeviceScreen, View tbUserProfileScreen, TextView changeNumberText,
      TextView tvVerified, TextView tvLogout, TextView editHintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logoutButton = logoutButton;
    this.clContainer = clContainer;
    this.constraintLayout1 = constraintLayout1;
    this.constraintLayout2 = constraintLayout2;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayout7 = constraintLayout7;
    this.emailInput = emailInput;
    this.userNameInput = userNameInput;
    this.infoEmail = infoEmail;
    this.infoMobile = infoMobile;
    this.ivModeIcon = ivModeIcon;
    this.mobileEmail = mobileEmail;
    this.svDeviceScreen = svDeviceScreen;
    this.tbUserProfileScreen = tbUserProfileScreen;
    this.changeNumberText = changeNumberText;
    this.tvVerified = tvVerified;
    this.tvLogout = tvLogout;
    this.editHintText = editHintText;
  }

  /**
   * Implementations store the value and request a rebind, so the bound views change on the next
   * binding pass rather than during this call.
   */
  public abstract void setEditable(@Nullable Boolean editable);

  /**
   * Passing null empties the email and name inputs on the next pass and stops edits from reaching
   * any User.
   */
  public abstract void setViewModel(@Nullable UserAccountViewModel viewModel);

  /**
   * Uses the default binding component. root must not be null here, and attachToRoot decides
   * whether the inflated view is added to it.
   */
  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that names the component explicitly and inflates
   * R.layout.fragment_user_profile through inflateInternal.
   */
  @NonNull
  @Deprecated
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_user_profile, root, attachToRoot, component);
  }
}
