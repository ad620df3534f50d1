/*
 * Generated concrete binding for the change-phone layout. A static table maps view ids to slots in
 * the bindings array, and the constructor unpacks those slots into the parent's fields, with the
 * root ConstraintLayout in slot 0. The layout declares no variables or observed fields. Its single
 * dirty bit therefore only records that a rebind is pending, and executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.hbb20.CountryCodePicker;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.utils.CircularProgressButton;

public class ChangePhoneBindingImpl extends ChangePhoneBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes =null;
  /**
   * Slot numbers must match the indices cast in the constructor. Ten ids plus the root make the
   * array size of 11 passed to mapBindings.
   */
  private static final SparseIntArray sViewsWithIds=new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tb_phone_auth,1);
    sViewsWithIds.put(R.id.nsv_container,2);
    sViewsWithIds.put(R.id.cl_auth,3);
    sViewsWithIds.put(R.id.iv_placeholder,4);
    sViewsWithIds.put(R.id.tv_title_msg,5);
    sViewsWithIds.put(R.id.cl_phonelayout,6);
    sViewsWithIds.put(R.id.ccp,7);
    sViewsWithIds.put(R.id.et_phone_number,8);
    sViewsWithIds.put(R.id.tv_info,9);
    sViewsWithIds.put(R.id.bt_send_otp,10);
  }
  private final ConstraintLayout mboundView0;
  /**
   * Starts at -1 (all bits set), so hasPendingBindings reports true before the first bind.
   */
  private long mDirtyFlags=-1L;
  public ChangePhoneBindingImpl(DataBindingComponent bindingComponent, View root) {
    // sIncludes is null because this layout includes no other binding layouts.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private ChangePhoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (CircularProgressButton) bindings[10]
        , (CountryCodePicker) bindings[7]
        , (ConstraintLayout) bindings[3]
        , (ConstraintLayout) bindings[6]
        , (EditText) bindings[8]
        , (ImageView) bindings[4]
        , (ScrollView) bindings[2]
        , (View) bindings[1]
        , (TextView) bindings[9]
        , (TextView) bindings[5]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only bit used; it means everything must be rebound.
        mDirtyFlags = 0x1L;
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
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
      return false;
  }

  @Override
  protected void executeBindings() {
      synchronized(this) {
        // There are no expressions to write to views, so clearing the flags is the whole bind.
        mDirtyFlags = 0;
      }
  }
}
