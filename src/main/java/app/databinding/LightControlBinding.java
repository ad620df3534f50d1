/*
 * Concrete binding for a light-control layout: it finds the views, then shows or hides the
 * inherited fanContainerView according to one Boolean flag. setFanOn stores the flag, marks it
 * dirty and requests a rebind. executeBindings later reads and clears the dirty bits under the
 * object lock and applies the visibility.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

public class LightControlBinding extends FanControlsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that have ids but no binding expressions to their slots in the
        // bindings array. Slot 0 is the root and slot 1 is the container, found through its tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_bright_label, 2);
        sViewsWithIds.put(R.id.tb_light_on_off, 3);
        sViewsWithIds.put(R.id.sb_brightness, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * All bits stay set until the constructor's invalidateAll replaces them with the full-refresh
     * bit.
     */
    private long mDirtyFlags = -1L;

    public LightControlBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LightControlBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.SeekBar) bindings[4]
            , (android.widget.Switch) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.fanContainerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything and 0x1 is the flag's bit; together they form
                // the 0x3 mask checked in executeBindings.
                mDirtyFlags = 0x2L;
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
    public void setFanOn(@Nullable java.lang.Boolean fanOn) {
        this.fanOn = fanOn;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property observers the variable changed before the rebind is queued.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean fanOn = this.fanOn;
        // field fanOn ? View.GONE : View.VISIBLE
        int ViewModelFanOnViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // read fanOn
                boolean ViewModelFanOn = ViewDataBinding.safeUnbox(fanOn);
            if((dirtyFlags & 0x3L) != 0) {
                if(ViewModelFanOn) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // A true flag hides the container with GONE. False, and a null flag that safeUnbox
                // turns into false, show it with VISIBLE.
                ViewModelFanOnViewGONEViewVISIBLE = ViewModelFanOn ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.fanContainerView.setVisibility(ViewModelFanOnViewGONEViewVISIBLE);
        }
    }
}
