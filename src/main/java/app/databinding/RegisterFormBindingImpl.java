/*
 * Fills the email and name inputs from the user held in the view model's observable user field,
 * and copies typed text back into that same user object. executeBindings reads viewModel.user
 * under mask 0x7 and registers it at local field 0, so setting a new user marks bit 0x1, then
 * writes both texts. The two InverseBindingListener fields are attached as text watchers only on
 * an invalidate-all pass. On each change, each one walks view model, user field and user, and
 * drops the text if any link is null.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.hbb20.CountryCodePicker;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

/**
 * Two-way binds viewModel.user: emailInput to emailId and nameInput to userName.
 */
public class RegisterFormBindingImpl extends RegisterBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Nine views are mapped by id to slots 3 to 11; slots 0 to 2 are the root layout and the two
     * bound inputs.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nsv_container, 3);
        sViewsWithIds.put(R.id.iv_placeholder, 4);
        sViewsWithIds.put(R.id.et_phone_number, 5);
        sViewsWithIds.put(R.id.tv_reset_auth, 6);
        sViewsWithIds.put(R.id.textView7, 7);
        sViewsWithIds.put(R.id.bt_register, 8);
        sViewsWithIds.put(R.id.ccp, 9);
        sViewsWithIds.put(R.id.toolbar_simple, 10);
        sViewsWithIds.put(R.id.toolbar_shadow, 11);
    }
    // views
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RegisterFormBindingImpl(DataBindingComponent bindings, View root) {
        this(bindings, root, mapBindings(bindings, root, 12, sIncludes, sViewsWithIds));
    }
    private RegisterFormBindingImpl(DataBindingComponent bindings, View root, Object[] bindingObjs) {
        // One local field, for viewModel.user; the cast order hands each slot to its base-class
        // view field.
        super(bindings, root, 1
            , (CircularProgressButton) bindingObjs[8]
            , (CountryCodePicker) bindingObjs[9]
            , (EditText) bindingObjs[1]
            , (EditText) bindingObjs[5]
            , (EditText) bindingObjs[2]
            , (ImageView) bindingObjs[4]
            , (ScrollView) bindingObjs[3]
            , (TextView) bindingObjs[7]
            , (View) bindingObjs[11]
            , (Toolbar) bindingObjs[10]
            , (TextView) bindingObjs[6]
            );
        this.emailInput.setTag(null);
        this.nameInput.setTag(null);
        this.rootLayout = (ConstraintLayout) bindingObjs[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The emailWatcher and nameWatcher initializers have already run here, because Java runs
        // field initializers before the constructor body, so the first pass can attach them.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x4 enables the watcher block, so the watchers are attached again on each
                // invalidateAll call but not on ordinary data changes.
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
    public void setViewModel(UserAccountViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next pass reread viewModel.user and re-register field 0 against
            // the new view model's user field.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUser((ObservableField<User>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUser(ObservableField<User> User, int fieldId) {
        // Only fieldId 0 marks the user dirty; other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelUserEmailId = null;
        User user = null;
        UserAccountViewModel viewModel = this.viewModel;
        java.lang.String viewModelUserUserName = null;
        ObservableField<User> viewModelUser = null;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.user
                    viewModelUser = viewModel.user;
                }
                // Registered even if null, so switching view models stops observing the old user
                // field.
                updateRegistration(0, viewModelUser);

                if (viewModelUser != null) {
                    // read viewModel.user.get()
                    user = viewModelUser.get();
                }

                // A null view model, field or user leaves both strings null, and both inputs are
                // still written with null under the same mask.
                if (user != null) {
                    // read viewModel.user.get().emailId
                    viewModelUserEmailId = user.getEmailId();
                    // read viewModel.user.get().userName
                    viewModelUserUserName = user.getUserName();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.emailInput, viewModelUserEmailId);
            TextViewBindingAdapter.setText(this.nameInput, viewModelUserUserName);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Passing null for the before, on and after callbacks leaves only the inverse
            // listener, which runs on each text change.
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, null, emailWatcher);
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, nameWatcher);
        }
    }
    private InverseBindingListener emailWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.user.get().emailId
            //         is user.setEmailId(text of emailInput)
            java.lang.String viewModelUserEmailId = TextViewBindingAdapter.getTextString(emailInput);
            // Reads the outer field at change time, so the watcher targets the current view model,
            // not the one present when it was attached.
            UserAccountViewModel viewModel = RegisterFormBindingImpl.this.viewModel;

            if (viewModel != null) {
                ObservableField<User> viewModelUser = viewModel.user;
                if (viewModelUser != null) {
                    User userGet = viewModelUser.get();
                    if (userGet != null) {
                        // Writes into the User object already in the field rather than setting a
                        // new one into it.
                        userGet.setEmailId(viewModelUserEmailId);
                    }
                }
            }
        }
    };
    private InverseBindingListener nameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.user.get().userName
            //         is user.setUserName(text of nameInput)
            java.lang.String nameInputTextString = TextViewBindingAdapter.getTextString(nameInput);
            UserAccountViewModel viewModel = RegisterFormBindingImpl.this.viewModel;

            if (viewModel != null) {
                ObservableField<User> viewModelUser = viewModel.user;
                if (viewModelUser != null) {
                    User userGet = viewModelUser.get();
                    if (userGet != null) {
                        // Same null chain as emailWatcher: a missing view model, field or user
                        // drops the typed name.
                        userGet.setUserName(nameInputTextString);
                    }
                }
            }
        }
    };
    /* flag mapping
        flag 0 (0x1L): viewModel.user
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
