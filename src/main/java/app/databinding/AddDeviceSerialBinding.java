/*
 * Binds the add-device-by-serial screen, whose views include a product spinner, a serial field, a
 * camera preview with an overlay, a scanner bar and a progress button. The public constructor has
 * mapBindings find each view and store it in a slot array, then passes the slots to the superclass
 * as typed view fields. Nothing from a model is bound. The dirty flags therefore only track
 * whether the one-time pass after construction has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.utils.CircularProgressButton;
import com.dratalor.syrotix.utils.camera.CameraSourcePreview;
import com.dratalor.syrotix.utils.camera.GraphicOverlay;

public class AddDeviceSerialBinding extends ScannerBinding   {

    private static final ViewDataBinding.IncludedLayouts bindingComponents =
            null;
    /**
     * Maps each layout view id to its slot in the bindings array, for example R.id.preview to slot
     * 12, which the private constructor casts to CameraSourcePreview. The static block fills it
     * before any instance is built.
     */
    private static final SparseIntArray viewIdMap =
            new SparseIntArray();
    // dirty flag
    private   long dirtyFlags = -1L;

    static {
        viewIdMap.put(R.id.cl_installation, 1);
        viewIdMap.put(R.id.tv_model_name, 2);
        viewIdMap.put(R.id.fl_spinner_container, 3);
        viewIdMap.put(R.id.sp_product_code, 4);
        viewIdMap.put(R.id.et_serial_number, 5);
        viewIdMap.put(R.id.divider, 6);
        viewIdMap.put(R.id.tv_divider, 7);
        viewIdMap.put(R.id.divider2, 8);
        viewIdMap.put(R.id.tv_scan_title, 9);
        viewIdMap.put(R.id.cl_barcode_container, 10);
        viewIdMap.put(R.id.scannerBar, 11);
        viewIdMap.put(R.id.preview, 12);
        viewIdMap.put(R.id.overlay, 13);
        viewIdMap.put(R.id.cpbt_add_device_serial, 14);
    }

    public AddDeviceSerialBinding(DataBindingComponent  bindingComponent, View root) {
        // Uses 15 slots: slot 0 holds the root and ids 1 to 14 fill the rest, so raising a slot
        // number in the map needs a larger count here.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15 , bindingComponents, viewIdMap));
    }
    private AddDeviceSerialBinding(DataBindingComponent  bindingComponent, View root, Object[] bindings) {
        // Passes 0 because no observable fields are registered. The arguments follow the
        // superclass parameter order, not slot order, so bindings[0], the root ScrollView, comes
        // near the end.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[10]
                , (ConstraintLayout) bindings[1]
                , (CircularProgressButton) bindings[14]
                , (View) bindings[6]
                , (View) bindings[8]
                , (EditText) bindings[5]
                , (FrameLayout) bindings[3]
                , (GraphicOverlay) bindings[13]
                , (CameraSourcePreview) bindings[12]
                , (View) bindings[11]
                , (Spinner) bindings[4]
                , (ScrollView) bindings[0]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
                , (TextView) bindings[9]
        );
        // Clears the root's tag once mapBindings has used it to find the view.
        this.scrollContainer.setTag(null);
        setRootTag(root);
        invalidateAll();

    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false ;
    }

    @Override
    protected void executeBindings() {
        // Has no expressions to evaluate, so clearing the flags under the lock is the whole pass,
        // and hasPendingBindings then returns false.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
