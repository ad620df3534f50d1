/*
 * Binds the layout behind this class from a single variable, active, which controls only whether
 * the divider view is shown. setActive stores the value in the inherited mActive field, sets dirty
 * bit 0x1 and requests a rebind, while invalidateAll sets 0x2. executeBindings snapshots and
 * clears the mask and, when either bit is set, hides the divider (8, View.GONE) for true and shows
 * it (0, View.VISIBLE) for false or null.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

public class FanControlsBindingImpl extends ActiveSeekBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only views without binding expressions are mapped here, into slots 2 to 4; slots 0 and 1
        // come from binding tags.
        sViewsWithIds.put(R.id.tv_fan_label, 2);
        sViewsWithIds.put(R.id.tb_fan_on_off, 3);
        sViewsWithIds.put(R.id.sb_fan_speed, 4);
    }

    /**
     * All bits are set at the start, so a binding stays pending until the first pass.
     */
    private long mDirtyFlags = -1L;

    public FanControlsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x2L;
        }
        this.requestRebind();
    }

    @Override
    public void setActive(Boolean active) {
        this.mActive = active;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Clearing inside the lock keeps a setter call made during this pass from being lost.
            this.mDirtyFlags = 0L;

        }
        Boolean active = mActive;


        int binderOffUrlAppVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0L) {

            // safeUnbox treats null as false, so an unset flag leaves the divider visible.
            final boolean activeBoolean = safeUnbox(active);
            binderOffUrlAppVisibility = (activeBoolean) ? 8 : 0;
            if ((dirtyFlags & 0x3L) != 0L) {
                dirtyFlags |= activeBoolean ? 0x8L : 0x4L;
            }
        }

        if ((dirtyFlags & 0x3L) != 0L) {

            this.divider.setVisibility(binderOffUrlAppVisibility);
        }
    }

    private FanControlsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root layout and slot 1 is the divider, the two views whose tags are
        // cleared below.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (SeekBar) bindings[4]
                , (Switch) bindings[3]
                , (TextView) bindings[2]
                , (View) bindings[1]
        );
        this.root.setTag(null);
        this.divider.setTag(null);
        setRootTag(root);
        // Requests the first full pass only after every field has been assigned.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
