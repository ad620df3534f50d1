/*
 * Concrete PhoneVerifyFragmentBinding for the login layout: it finds the screen's views through
 * mapBindings and passes them to the superclass constructor. The layout has no binding
 * expressions, so executeBindings only clears the flags, and setViewModel just stores the
 * UserAccountViewModel. The dirty-flag methods keep the usual lock-guarded pattern so
 * hasPendingBindings and invalidateAll behave like those of other bindings.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

public class LoginFragmentBinding extends PhoneVerifyFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Fourteen views found by id in slots 1 to 14; slot 0 is left for the root layout.
        sViewsWithIds.put(R.id.nsv_container, 1);
        sViewsWithIds.put(R.id.cl_auth, 2);
        sViewsWithIds.put(R.id.iv_placeholder, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.imageView4, 5);
        sViewsWithIds.put(R.id.divider, 6);
        sViewsWithIds.put(R.id.cl_container, 7);
        sViewsWithIds.put(R.id.cl_phonelayout, 8);
        sViewsWithIds.put(R.id.ccp, 9);
        sViewsWithIds.put(R.id.et_phone_number, 10);
        sViewsWithIds.put(R.id.bt_send_otp, 11);
        sViewsWithIds.put(R.id.tv_title, 12);
        sViewsWithIds.put(R.id.terms_info, 13);
        sViewsWithIds.put(R.id.terms_link, 14);
    }

    public LoginFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent,
            View root) {
        // Fifteen slots, covering the root at index 0 plus the fourteen ids.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private LoginFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The argument order must follow the superclass constructor's parameters; several
        // parameters share a type (ConstraintLayout, TextView, ImageView), so a swapped slot would
        // compile and only fail when the wrong view is used.
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[11]
                , (com.hbb20.CountryCodePicker) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (android.view.View) bindings[6]
                , (android.widget.EditText) bindings[10]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ScrollView) bindings[1]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[14]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (android.widget.TextView) bindings[12]
        );
        // Only cardLayout's tag is cleared; the other views were found by id, not by a binding
        // tag.
        this.cardLayout.setTag(null);
        setRootTag(root);
        // initialize invalidate flag
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so nothing can request a rebind this way.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Invalidate-all is 0x2 here; since executeBindings tests no bits, it only makes
            // hasPendingBindings true until the next pass.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // No expressions exist, so a rebind just resets the flags while holding the lock.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public void setViewModel(com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel ViewModel) {
        // Stores the view model without marking it dirty or requesting a rebind; the layout binds
        // nothing to it.
        this.mViewModel = ViewModel;
    }
}
