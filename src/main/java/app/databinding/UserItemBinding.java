/*
 * Drives one settings row in which the detail text follows the user field of a
 * UserAccountViewModel and the row's click goes to a ViewClickListener. Dirty bits 0x1 (user
 * changed), 0x2 (settings view model replaced) and 0x8 (full rebind) all re-run the user-name
 * chain in executeBindings. Only 0x8 also installs the click listener, a single
 * BindingClickListener built in the constructor with this object as its ClickCallback.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

import adapters.BindingAdapters;
import callback.BindingClickListener;
import app.ui.screens.ViewClickListener;

/**
 * Binds a user row. detailView shows settingsViewModel.user's user name, and clicks on
 * rootLayout go to itemViewModel.
 */
public class UserItemBinding extends SettingsItemBinding implements BindingClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Slots 1 and 2 are not in this map: they hold rootLayout and detailView, which
        // are found by tag.
        viewIdMap.put(R.id.tv_user_email, 3);
        viewIdMap.put(R.id.imageView9, 4);
        viewIdMap.put(R.id.cl_nav_place_selected, 5);
        viewIdMap.put(R.id.tv_selected_place, 6);
        viewIdMap.put(R.id.iv_expand, 7);
        viewIdMap.put(R.id.tv_selected_address, 8);
        viewIdMap.put(R.id.imageView, 9);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public UserItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots: the root at 0, rootLayout and detailView at 1 and 2, and the seven id-mapped
        // views at 3 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includes, viewIdMap));
    }
    private UserItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable slot, used for settingsViewModel.user. The casts follow
        // SettingsItemBinding's parameter order, which differs from slot order.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            );
        // mboundView0 is the root view itself. rootLayout, at slot 1, is the row that gets the
        // click listener.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.detailView.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit and the only one that installs the click listener.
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
    public void setItemViewModel(@Nullable ViewClickListener ViewModel) {
        this.itemViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is outside both masks, so swapping the listener rewrites no view. The click
            // handler reads itemViewModel when the click happens.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setSettingsViewModel(@Nullable com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel SettingsViewModel) {
        this.settingsViewModel = SettingsViewModel;
        synchronized(this) {
            // Flagging 0x2 makes the next pass re-read settingsViewModel.user and move the slot-0
            // registration to it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUser((androidx.databinding.ObservableField<com.dratalor.syrotix.model.User>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUser(androidx.databinding.ObservableField<com.dratalor.syrotix.model.User> UserObservableField, int fieldId) {
        // Only fieldId 0 on the user field sets 0x1; other ids return false and trigger nothing.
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
        java.lang.String userGetUserName = null;
        com.dratalor.syrotix.model.User userGet = null;
        com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel settingsViewModel = this.settingsViewModel;
        androidx.databinding.ObservableField<com.dratalor.syrotix.model.User> userObservableField = null;

        // 0xb is 0x1, 0x2 and 0x8 together, so any change that can affect the user name re-runs
        // the whole chain below.
        if ((dirtyFlags & 0xbL) != 0) {



                if (settingsViewModel != null) {
                    // read settingsViewModel.user
                    userObservableField = settingsViewModel.user;
                }
                // Registers the current user field on slot 0 so its changes arrive through
                // onFieldChange. A null settings view model registers null.
                updateRegistration(0, userObservableField);


                if (userObservableField != null) {
                    // read settingsViewModel.user.get()
                    userGet = userObservableField.get();
                }


                // Example: with settingsViewModel set and user holding a User, that user's
                // getUserName result goes to detailView. A null at any step sends null instead.
                if (userGet != null) {
                    // read settingsViewModel.user.get().UserName
                    userGetUserName = userGet.getUserName();
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {
            BindingAdapters.setText(this.detailView, userGetUserName);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Installed only on a full rebind, after construction or invalidateAll. The listener
            // object itself never changes.
            this.rootLayout.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        ViewClickListener itemViewModel = this.itemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;



        // Copying the field into a local first means a setItemViewModel call on another thread
        // cannot make it null between this check and the call.
        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        // With no itemViewModel set, the click is dropped.
        if (itemViewModelJavaLangObjectNull) {





            itemViewModel.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settingsViewModel.user
        flag 1 (0x2L): settingsViewModel
        flag 2 (0x4L): itemViewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
