/*
 * Binds a temperature slider row whose one variable, on, controls the visibility of
 * brightnessValue. setOn stores the value, sets bit 0x1 and requests a rebind, and executeBindings
 * hides the view when on is true and shows it otherwise. invalidateAll sets bit 0x2, so the first
 * pass applies this rule even before setOn is called.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

public class TemperatureBinding extends BrightnessSliderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views referenced only by id take slots 2 and 3; slot 0 is the root and slot 1 holds the
        // plain View passed to the superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_temp_label, 2);
        sViewsWithIds.put(R.id.sb_temperature, 3);
    }
    // views
    private final ConstraintLayout mRootLayout;

    public TemperatureBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TemperatureBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observables are watched, so localFieldCount is 0 and onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
                , (android.widget.SeekBar) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.view.View) bindings[1]
        );
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.brightnessValue.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public void setOn(Boolean On) {
        this.mOn = On;
        synchronized(this) {
            // Bit 0x1 falls in the 0x3 mask that executeBindings tests.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are read and cleared under the lock before any view is touched.
            mDirtyFlags = 0;
        }
        java.lang.Boolean on = mOn;
        int labelVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            // read ViewDataBinding.safeUnbox(on)
            boolean isOn = ViewDataBinding.safeUnbox(on);
            // Bits 0x4 and 0x8 only record the branch in the local copy; nothing reads them.
            if((dirtyFlags & 0x3L) != 0) {
                if(isOn) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // Example: on true gives GONE; false or null unboxes to false and keeps 0, which is
            // View.VISIBLE.
            if(isOn) {
                labelVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.brightnessValue.setVisibility(labelVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
