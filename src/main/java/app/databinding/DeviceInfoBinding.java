/*
 * Binds a device row that shows only the device name; an icon, a version label and an update
 * button are looked up by id but not bound here. setDevice stores the device and sets bit 0x1.
 * invalidateAll sets bit 0x2, and executeBindings writes the name whenever either bit is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;

import adapters.BindingAdapters;

public class DeviceInfoBinding extends DeviceItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views without binding expressions are found by id and placed in slots 2 to 4. Slot 1 is
        // the tagged name text and slot 0 is the root.
        sViewsWithIds.put(R.id.iv_icon, 2);
        sViewsWithIds.put(R.id.tv_version, 3);
        sViewsWithIds.put(R.id.bt_update, 4);
    }

    // Bits of pending changes; all set until the first binding pass
    private long dirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    public DeviceInfoBinding(@NonNull DataBindingComponent component, @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 5, sIncludes, sViewsWithIds));
    }

    private DeviceInfoBinding(DataBindingComponent c, View root, Object[] bindings) {
        // The 0 is the count of observed fields: nothing here is observable, which is why
        // onFieldChange always returns false.
        super(c, root, 0,
                (Button) bindings[4],
                (ImageView) bindings[2],
                (TextView) bindings[1],
                (TextView) bindings[3]);

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Only the name text carries a binding tag, so only it and the root need their tags
        // cleared.
        this.nameText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        // Bit 0x2 stands for a full refresh.
        synchronized (this) {
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int id, Object value, int fieldId) {
        return false;
    }

    @Override
    public void setDevice(@Nullable Device device) {
        this.mDevice = device;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // Notifies listeners of the bindable property with generated id 2, then schedules the
        // pass.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        Device device = this.mDevice;

        String name = null;
        // A null device leaves name null, and that null is still passed to setText, so clearing
        // the device also updates the text.
        if ((flags & 0x3L) != 0L && device != null) {
            name = device.getName();
        }

        if ((flags & 0x3L) != 0L) {
            BindingAdapters.setText(this.nameText, name);
        }
    }

}
