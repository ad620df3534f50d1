/*
 * Concrete binding for the add-serial layout: it locates the fifteen named views and the root,
 * hands them to FragmentAddSerialBinding, and keeps a dirty-flag word that records whether a
 * binding pass is pending. The layout binds no expressions, so after construction the flag is 0x1
 * until executeBindings clears it, and invalidateAll sets it back to 0x1. onFieldChange never
 * reports a change because nothing is observed.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.utils.CircularProgressButton;
import com.dratalor.syrotix.utils.camera.CameraSourcePreview;
import com.dratalor.syrotix.utils.camera.GraphicOverlay;

public class FragmentAddSerialBindingImpl extends FragmentAddSerialBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tb_installation, 1);
        sViewsWithIds.put(R.id.sv_container, 2);
        sViewsWithIds.put(R.id.cl_installation, 3);
        sViewsWithIds.put(R.id.tv_model_name, 4);
        sViewsWithIds.put(R.id.et_product_code, 5);
        sViewsWithIds.put(R.id.et_serial_number, 6);
        sViewsWithIds.put(R.id.divider, 7);
        sViewsWithIds.put(R.id.tv_divider, 8);
        sViewsWithIds.put(R.id.divider2, 9);
        sViewsWithIds.put(R.id.tv_scan_title, 10);
        sViewsWithIds.put(R.id.cl_barcode_container, 11);
        sViewsWithIds.put(R.id.scannerBar, 12);
        sViewsWithIds.put(R.id.preview, 13);
        sViewsWithIds.put(R.id.overlay, 14);
        sViewsWithIds.put(R.id.cpbt_add_device_serial, 15);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentAddSerialBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the array size: the root in slot 0 plus the fifteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentAddSerialBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts each slot to its view type in the parent constructor's parameter order, which
        // differs from slot order; for example, slot 11 becomes barcodeContainer first. The 0
        // means no observable is watched.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[11]
            , (ConstraintLayout) bindings[3]
            , (CircularProgressButton) bindings[15]
            , (View) bindings[7]
            , (View) bindings[9]
            , (EditText) bindings[5]
            , (EditText) bindings[6]
            , (GraphicOverlay) bindings[14]
            , (CameraSourcePreview) bindings[13]
            , (View) bindings[12]
            , (ScrollView) bindings[2]
            , (View) bindings[1]
            , (TextView) bindings[8]
            , (TextView) bindings[4]
            , (TextView) bindings[10]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag ties this binding to the root view; invalidateAll then marks the binding
        // dirty and requests the first pass.
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false ;
    }
}
