/*
 * Drives the user profile screen from an editable flag and a view model whose user field is an
 * ObservableField<User>. The setters and the user observable set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes those bits and updates only the views whose inputs changed:
 * input backgrounds and enabled state from editable, texts and the verified badge from the user,
 * and the hint's visibility from both. Two InverseBindingListeners, attached on a full refresh,
 * copy edits in the email and user-name inputs back into the current User.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

public class FragmentUserProfileBindingImpl extends FragmentUserProfileBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 6–18 come from view ids. Slots 1–5 hold the five views that executeBindings writes
        // to, and slot 0 holds the root, which is why mapBindings is asked for 19 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tb_user_profile_screen, 6);
        sViewsWithIds.put(R.id.sv_device_screen, 7);
        sViewsWithIds.put(R.id.cl_container, 8);
        sViewsWithIds.put(R.id.constraintLayout1, 9);
        sViewsWithIds.put(R.id.iv_mode_icon, 10);
        sViewsWithIds.put(R.id.constraintLayout2, 11);
        sViewsWithIds.put(R.id.info_email, 12);
        sViewsWithIds.put(R.id.constraintLayout3, 13);
        sViewsWithIds.put(R.id.info_mobile, 14);
        sViewsWithIds.put(R.id.tv_change_num, 15);
        sViewsWithIds.put(R.id.constraintLayout7, 16);
        sViewsWithIds.put(R.id.tv_logout, 17);
        sViewsWithIds.put(R.id.bt_logout, 18);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // Inverse Binding Event Handlers
    private InverseBindingListener emailInputandroidTextAttrChanged = new InverseBindingListener() {
        // Called when the email input's text changes. It reads the current text, then walks
        // mViewModel, its user ObservableField and the User inside it; if any link is null, the
        // edit is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.user.emailId
            //         is viewModel.user.setEmailId((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(emailInput);
            // localize variables for thread safety
            // viewModel
            UserAccountViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.user
            androidx.databinding.ObservableField<User> viewModelUser = null;
            // viewModel.user
            User viewModelUser1 = null;
            // viewModel.user != null
            boolean viewModelUserJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelUser = viewModel.user;

                viewModelUserJavaLangObjectNull = (viewModelUser) != (null);
                if (viewModelUserJavaLangObjectNull) {

                    viewModelUser1 = viewModelUser.get();

                    viewModelUserJavaLangObjectNull = (viewModelUser1) != (null);
                    if (viewModelUserJavaLangObjectNull) {

                        // Calls the setter on the User held at this moment and does not set a new
                        // value on the ObservableField. If the view model later holds another
                        // User, later edits go to that one.
                        viewModelUser1.setEmailId(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Same walk as the email listener, but it copies the user-name input's text into setUserName.
     * If any link is null, the typed name is not stored.
     */
    private InverseBindingListener userNameInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.user.userName
            //         is viewModel.user.setUserName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(userNameInput);
            // localize variables for thread safety
            // viewModel.user != null
            boolean viewModelUserJavaLangObjectNull = false;
            // viewModel
            UserAccountViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.user
            User viewModelUser = null;
            // viewModel.user
            androidx.databinding.ObservableField<User> viewModelUser1 = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelUser1 = viewModel.user;

                viewModelUserJavaLangObjectNull = (viewModelUser1) != (null);
                if (viewModelUserJavaLangObjectNull) {

                    viewModelUser = viewModelUser1.get();

                    viewModelUserJavaLangObjectNull = (viewModelUser) != (null);
                    if (viewModelUserJavaLangObjectNull) {

                        viewModelUser.setUserName(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentUserProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots: the root, five bound views and thirteen views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentUserProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the local field count, for the single observable watched (viewModel.user as field
        // 0). Slots are not in parameter order; for example, bindings[3] becomes emailInput and
        // bindings[1] becomes userNameInput.
        super(bindingComponent, root, 1
            , (Button) bindings[18]
            , (ConstraintLayout) bindings[8]
            , (ConstraintLayout) bindings[9]
            , (ConstraintLayout) bindings[11]
            , (ConstraintLayout) bindings[13]
            , (ConstraintLayout) bindings[16]
            , (EditText) bindings[3]
            , (EditText) bindings[1]
            , (TextView) bindings[12]
            , (TextView) bindings[14]
            , (ImageView) bindings[10]
            , (TextView) bindings[5]
            , (NestedScrollView) bindings[7]
            , (View) bindings[6]
            , (TextView) bindings[15]
            , (TextView) bindings[2]
            , (TextView) bindings[17]
            , (TextView) bindings[4]
            );
        // Clears the tags of the five bound views and of the root before setRootTag ties this
        // binding to the root view.
        this.emailInput.setTag(null);
        this.userNameInput.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mobileEmail.setTag(null);
        this.tvVerified.setTag(null);
        this.editHintText.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 is the full-refresh bit. Every mask in executeBindings (0xf, 0xa, 0xd and 0x8)
            // includes it, so the next pass rewrites every bound view and reattaches the text
            // watchers.
            mDirtyFlags = 0x8L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the viewModel.user ObservableField registered in executeBindings. No
        // other id is registered here, so any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onUserChanged((androidx.databinding.ObservableField<User>) object, fieldId);
        }
        return false ;
    }
    private boolean onUserChanged(androidx.databinding.ObservableField<User> User, int fieldId) {
        // field id 0 stands for any change of the observable
        if (fieldId == 0) {
            // Bit 0x1 falls under the 0xd and 0xf masks, so the next pass reloads the texts, the
            // badge and the hint. Returning true tells ViewDataBinding that the binding is now
            // dirty.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setEditable(@Nullable Boolean Editable) {
        this.mEditable = Editable;
        synchronized(this) {
            // Bit 0x2 reaches only editable-dependent work: backgrounds, enabled state and the
            // hint. notifyPropertyChanged then informs observers of this binding that the variable
            // changed.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable UserAccountViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 falls under the 0xd mask, so the next pass re-reads viewModel.user,
            // registers it again as local field 0 and refreshes every user-derived view.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are copied and cleared under the lock. A setter call or observable change that
        // arrives while this pass runs therefore sets fresh bits and is handled by a later pass
        // instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean editable = mEditable;
        UserAccountViewModel viewModel = mViewModel;
        boolean editableUnboxed = false;
        boolean editTextEnabled = false;
        Drawable editEmailBackground = null;
        Drawable editUserNameBackground = null;

        // Mask 0xf matches any of the four input bits. editable is unboxed once here (null gives
        // false), and branch bits are chosen; 0x1000 means not editable and gates the hint block
        // further down.
        if ((dirtyFlags & 0xfL) != 0) {
            editableUnboxed = ViewDataBinding.safeUnbox(editable);
            if ((dirtyFlags & 0xaL) != 0) {
                if (editableUnboxed) {
                        dirtyFlags |= 0x20L|0x80L|0x20000L;
                }
                else {
                        dirtyFlags |= 0x10L|0x40L|0x10000L;
                }
            }
            if ((dirtyFlags & 0xfL) != 0) {
                if (editableUnboxed) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            // Backgrounds and enabled state change only for bits 0x2 or 0x8. For example, editable
            // true gives both inputs the style_edit_text drawable and enables them; false or null
            // removes the background and disables them.
            if ((dirtyFlags & 0xaL) != 0) {
                // read editable ? @drawable/style_edit_text : null
                editUserNameBackground = editableUnboxed ? AppCompatResources.getDrawable(userNameInput.getContext(), R.drawable.style_edit_text) : null;
                editEmailBackground = editableUnboxed ? AppCompatResources.getDrawable(emailInput.getContext(), R.drawable.style_edit_text) : null;
                editTextEnabled = editableUnboxed;
            }
        }

        androidx.databinding.ObservableField<User> viewModelUser = null;
        User user = null;
        int userIsEmailVerified = 0;
        java.lang.String userEmailId = null;
        java.lang.String userUserName = null;
        java.lang.String phoneText = null;
        Drawable verifiedDrawable = null;
        java.lang.String verifiedText = null;
        // Mask 0xd covers the user observable, the view model and a full refresh, but not editable
        // alone. The block registers the current ObservableField as local field 0 so that later
        // changes to it are seen, then reads the User's fields.
        if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.user
                    viewModelUser = viewModel.user;
                }
            updateRegistration(0, viewModelUser);

                if (viewModelUser != null) {
                    // read viewModel.user.get()
                    user = viewModelUser.get();
                }

                // The phone line is the country code, a space and the number; for example,
                // countryCode "+44" and phone "700" give "+44 700".
                java.lang.String userCountryCode = null;
                java.lang.String userPhone = null;
                if (user != null) {
                    // read viewModel.user.countryCode
                    userCountryCode = user.getCountryCode();
                    // read viewModel.user.emailId
                    userEmailId = user.getEmailId();
                    // read viewModel.user.isEmailVerified
                    userIsEmailVerified = user.getIsEmailVerified();
                    // read viewModel.user.phone
                    userPhone = user.getPhone();
                    // read viewModel.user.userName
                    userUserName = user.getUserName();
                }

                // read viewModel.user.getCountryCode() + " "
                java.lang.String countryCodePrefix = userCountryCode + " ";
                // read viewModel.user.getIsEmailVerified() == 1
                boolean emailVerifiedCheck = (userIsEmailVerified) == (1);
                // read (viewModel.user.getCountryCode() + " ") + (viewModel.user.phone)
                phoneText = countryCodePrefix + userPhone;

                // Only an isEmailVerified value of exactly 1 counts as verified; 0 or any other
                // value gives the unverified badge and text.
                boolean emailVerified = ViewDataBinding.safeUnbox(emailVerifiedCheck);
            if ((dirtyFlags & 0x1000L) != 0) {
                if (emailVerified) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (emailVerified) {
                        dirtyFlags |= 0x800L|0x8000L;
                }
                else {
                        dirtyFlags |= 0x400L|0x4000L;
                }
            }

                // read viewModel.user.getIsEmailVerified() == 1 ? R.drawable.ic_label_verified : R.drawable.ic_label_unverified
                verifiedDrawable = AppCompatResources.getDrawable(tvVerified.getContext(), emailVerified ? R.drawable.ic_label_verified : R.drawable.ic_label_unverified);
                // The badge uses ic_label_verified with the verified string, or
                // ic_label_unverified with the unverified string, both resolved from tvVerified.
                if (emailVerified) {
                    // read @string/verified
                    verifiedText = tvVerified.getResources().getString(R.string.verified);
                }
                else {
                    // read @string/unverified
                    verifiedText = tvVerified.getResources().getString(R.string.unverified);
                }
        }

        // Runs only when the pass marked the profile not editable (0x1000). It reads the user
        // again because the 0xd block is skipped when only editable changed. If the user is null,
        // it falls back to userIsEmailVerified.
        long notEditableFlags = dirtyFlags & 0x1000L;
        int hintVisibility = android.view.View.VISIBLE;
        int verifiedHintVisibility = android.view.View.VISIBLE;
        if (notEditableFlags != 0) {
                if (viewModel != null) {
                    // read viewModel.user
                    viewModelUser = viewModel.user;
                }
            updateRegistration(0, viewModelUser);

                if (viewModelUser != null) {
                    // read viewModel.user.get()
                    user = viewModelUser.get();
                }

                // read viewModel.user.getIsEmailVerified() == 1
                boolean emailVerified = ViewDataBinding.safeUnbox((user != null ? user.getIsEmailVerified() : userIsEmailVerified) == 1);
            if (notEditableFlags != 0) {
                if (emailVerified) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (emailVerified) {
                        dirtyFlags |= 0x800L|0x8000L;
                }
                else {
                        dirtyFlags |= 0x400L|0x4000L;
                }
            }

                // read viewModel.user.getIsEmailVerified() == 1 ? View.GONE : View.VISIBLE
                verifiedHintVisibility = emailVerified ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // The hint shows only when the profile is not editable and the email is unverified. For
        // example, editable false with isEmailVerified 0 gives VISIBLE, editable false with 1
        // gives GONE, and editable true gives GONE without reading the user.
        long bindingFlags = dirtyFlags & 0xfL;
        if (bindingFlags != 0) {
            // read editable ? View.GONE : (verified ? View.GONE : View.VISIBLE)
            hintVisibility = editableUnboxed ? android.view.View.GONE : verifiedHintVisibility;
        }
        // batch finished

        if ((dirtyFlags & 0xaL) != 0) {
            // Views are written only after every value is computed, and each group is written
            // under the same mask that computed its values.
            ViewBindingAdapter.setBackground(this.emailInput, editEmailBackground);
            this.emailInput.setEnabled(editTextEnabled);
            ViewBindingAdapter.setBackground(this.userNameInput, editUserNameBackground);
            this.userNameInput.setEnabled(editTextEnabled);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // userEmailId and userUserName stay null when any link to the User is null, which
            // empties the inputs.
            TextViewBindingAdapter.setText(this.emailInput, userEmailId);
            TextViewBindingAdapter.setText(this.userNameInput, userUserName);
            TextViewBindingAdapter.setText(this.mobileEmail, phoneText);
            ViewBindingAdapter.setBackground(this.tvVerified, verifiedDrawable);
            TextViewBindingAdapter.setText(this.tvVerified, verifiedText);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Watchers are attached only on a full refresh (0x8). The same listener objects stay
            // in place across later passes and read mViewModel at the time of each edit.
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, null, emailInputandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.userNameInput, null, null, null, userNameInputandroidTextAttrChanged);
        }
        if (bindingFlags != 0) {
            // Applied whenever any input bit is set, so a change to editable, the view model or
            // the user re-evaluates the hint.
            this.editHintText.setVisibility(hintVisibility);
        }
    }
}
