/*
 * Generated binding for the login-success layout. It maps id-tagged views into slots and tracks
 * three dirty bits: 0x1 for the user field, 0x2 for the view model and 0x4 for a full
 * invalidation. It also observes the view model's user ObservableField as local field 0. When that
 * field or the view model changes, executeBindings rebuilds the welcome text from the user's name.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import adapters.BindingAdapters;

public class LoginSuccessBindingImpl extends LoginSuccessBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes =null;
  private static final SparseIntArray sViewsWithIds=new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tb_login_success,2);
    sViewsWithIds.put(R.id.constraintLayout10,3);
    sViewsWithIds.put(R.id.textView18,4);
    sViewsWithIds.put(R.id.cl_new_user_container,5);
    sViewsWithIds.put(R.id.tv_new_user_label,6);
    sViewsWithIds.put(R.id.tv_new_user_message,7);
    sViewsWithIds.put(R.id.bt_installation,8);
    sViewsWithIds.put(R.id.cl_existing_user_conatiner,9);
    sViewsWithIds.put(R.id.tv_existing_user_label,10);
    sViewsWithIds.put(R.id.tv_existing_user_message,11);
    sViewsWithIds.put(R.id.bt_dashboard,12);
    sViewsWithIds.put(R.id.divider3,13);
  }
  /**
   * -1 sets every bit, so the first bind runs all expressions.
   */
  private long mDirtyFlags=-1L;
  public LoginSuccessBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  private LoginSuccessBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves the single observed slot that updateRegistration(0, ...)
    // uses.
    super(bindingComponent, root, 1
        , (Button) bindings[12]
        , (Button) bindings[8]
        , (ConstraintLayout) bindings[9]
        , (ConstraintLayout) bindings[0]
        , (ConstraintLayout) bindings[5]
        , (ConstraintLayout) bindings[3]
        , (View) bindings[13]
        , (View) bindings[2]
        , (TextView) bindings[4]
        , (TextView) bindings[10]
        , (TextView) bindings[11]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[1]
        );
    this.clGuestLayout.setTag(null);
    // The root and the welcome text carried binding tags for mapping; the tags are cleared
    // afterwards.
    this.tvWelcome.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
      // Only local field 0, the user ObservableField, is observed, and any other id reports no
      // change.
      switch (localFieldId) {
          case 0 :
              return onChangeUser((ObservableField<User>) variable, fieldId);
      }
      return false;
  }

  /**
   * Returning true tells the runtime the binding needs a rebind; other field ids of the
   * ObservableField are ignored.
   */
  private boolean onChangeUser(ObservableField<User> User, int fieldId) {
      // field id 0 stands for a change of the whole field
      if (fieldId == 0) {
          synchronized(this) {
                  mDirtyFlags |= 0x1L;
          }
          return true;
      }
      return false;
  }

  @Override
  public void setViewModel(UserAccountViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    // Notifies property-change listeners on this binding with id 21 before scheduling the rebind.
    notifyPropertyChanged(21);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel viewModel = mViewModel;
    java.lang.String viewModelUserGetUserNameJavaLangObjectNull = null;

    // Mask 0x7 lets any of the three bits re-read the whole chain. For example, a user set()
    // leaves flags at 0x1, and 0x1 & 0x7 = 1.
    if ((dirtyFlags & 0x7L) != 0) {
        androidx.databinding.ObservableField<com.dratalor.syrotix.model.User> viewModelUser = null;
        if (viewModel != null) {
            // read viewModel.user
            viewModelUser = viewModel.user;
        }
        // Registering on each pass moves the listener to the current ObservableField, or drops it
        // when there is no view model, so later set() calls reach onChangeUser.
        updateRegistration(0, viewModelUser);

        com.dratalor.syrotix.model.User viewModelUserGet = null;
        if (viewModelUser != null) {
            // read viewModel.user.get()
            viewModelUserGet = viewModelUser.get();
        }

        java.lang.String viewModelUserGetGetUserName = null;
        if (viewModelUserGet != null) {
            // read viewModel.user.get().getUserName()
            viewModelUserGetGetUserName = viewModelUserGet.getUserName();
        }

        // read ("Welcome ") + (viewModel.user.get().getUserName())
        viewModelUserGetUserNameJavaLangObjectNull = ("Welcome ") + (viewModelUserGetGetUserName);
    }
    // Repeats the same mask, so the text view is written only when one of the three bits was set.
    if ((dirtyFlags & 0x7L) != 0) {
        BindingAdapters.setText(this.tvWelcome, viewModelUserGetUserNameJavaLangObjectNull);
    }
  }
}
