/*
 * Binds a device-control screen built from four included layouts: a device info header, a fan
 * control and two light sliders. Setters store a value, set a bit in dirtyFlags and request a
 * rebind, and executeBindings later reads and clears those bits to update only what changed. It
 * passes the device and fan state down to the included bindings and shows or hides them by
 * visibility. Change callbacks from the included bindings set their own bits. Those bits keep
 * hasPendingBindings true and trigger a rebind, but they are not tested in executeBindings.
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
import com.dratalor.syrotix.model.Device;

public class DeviceControlBinding extends DeviceStatusBinding {

    /**
     * Describes the four layouts included under view slot 0, the root. They are given binding
     * slots 1 to 4 in the order they are listed, and the constructor reads them back from those
     * slots.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No view is looked up by id; every child reached here comes through an include.
        sViewsWithIds = null;
        sIncludes.setIncludes(0, new String[]{"layout_device_info", "comp_fan", "comp_light_brightness", "comp_light_temperature"}, new int[]{1, 2, 3, 4}, new int[]{R.layout.layout_device_info, R.layout.comp_fan, R.layout.comp_light_brightness, R.layout.comp_light_temperature});
    }

    // Bits of pending changes; all set until the first binding pass
    private long dirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * mapBindings fills a five-slot array: slot 0 holds the root layout and slots 1 to 4 hold the
     * included bindings.
     */
    public DeviceControlBinding(@NonNull DataBindingComponent component, @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 5, sIncludes, sViewsWithIds));
    }

    private DeviceControlBinding(DataBindingComponent c, View root, Object[] bindings) {
        // The four included bindings are cast in slot order and handed to the superclass, which
        // exposes them as statusButton, powerButton, onlineButton and selectButton; 4 is the count
        // of observed fields.
        super(c, root, 4,
                (DeviceBinding) bindings[1],
                (ActiveSeekBinding) bindings[2],
                (FanControlsBinding) bindings[3],
                (BrightnessSliderBinding) bindings[4]);

        // Links each included binding to this one so their rebind requests are routed through this
        // binding rather than scheduled separately.
        setContainedBinding(statusButton);
        setContainedBinding(powerButton);
        setContainedBinding(onlineButton);
        setContainedBinding(selectButton);

        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, so the tag is not mistaken for
        // user data later.
        this.rootLayout.setTag(null);

        // Tags the root with this binding so it can be looked up from the view.
        setRootTag(root);
        // Marks everything dirty and schedules the first binding pass.
        invalidateAll();
    }

    /**
     * Called through onFieldChange for observed field 0. Only property id 0 (a whole-object
     * change) sets bit 0x1; any other property is reported as not handled.
     */
    private boolean onChangeDeviceInfo(@NonNull DeviceBinding value, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }

        return false;
    }

    /**
     * Observed field 3; a whole-object change sets bit 0x8.
     */
    private boolean onChangeFan(@NonNull ActiveSeekBinding value, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
            }
            return true;
        }

        return false;
    }

    /**
     * Observed field 2; a whole-object change sets bit 0x4.
     */
    private boolean onChangeBrightness(@NonNull FanControlsBinding value, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }

        return false;
    }

    /**
     * Observed field 1; a whole-object change sets bit 0x2.
     */
    private boolean onChangeTemperature(@NonNull BrightnessSliderBinding value, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        return this.statusButton.hasPendingBindings() || this.powerButton.hasPendingBindings()
                || this.onlineButton.hasPendingBindings() || this.selectButton.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x100L;
        }
        this.statusButton.invalidateAll();
        this.powerButton.invalidateAll();
        this.onlineButton.invalidateAll();
        this.selectButton.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int id, Object value, int fieldId) {
        switch (id) {
            case 0:
                return onChangeDeviceInfo((DeviceBinding) value, fieldId);
            case 1:
                return onChangeTemperature((BrightnessSliderBinding) value, fieldId);
            case 2:
                return onChangeBrightness((FanControlsBinding) value, fieldId);
            case 3:
                return onChangeFan((ActiveSeekBinding) value, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setDevice(@Nullable Device device) {
        this.mDevice = device;
        synchronized (this) {
            this.dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setFanOn(@Nullable Boolean fanOn) {
        this.mFanOn = fanOn;
        synchronized (this) {
            this.dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setMasterOn(@Nullable Boolean masterOn) {
        this.mMasterOn = masterOn;
        synchronized (this) {
            this.dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setSelected(@Nullable Boolean selected) {
        this.mSelected = selected;
        synchronized (this) {
            this.dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Takes and clears the bits under the lock. A setter called while this pass runs therefore
        // sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        Boolean selected = this.mSelected;
        Boolean masterOn = this.mMasterOn;
        Device device = this.mDevice;
        Boolean fanOn = this.mFanOn;

        boolean selectedValue = false;
        boolean masterOnValue = false;
        int selectedVisibility = 0;
        int masterOnVisibility = 0;

        // Runs on a selected change (0x10) or a full refresh (0x100). For example,
        // setSelected(true) gives flags 0x10, selectedValue true and visibility 0 (VISIBLE), while
        // null or false gives 8 (GONE).
        if ((flags & 0x110L) != 0L) {
            selectedValue = ViewDataBinding.safeUnbox(selected);
            if ((flags & 0x110L) != 0L) {
                // Records the chosen branch in the local flags: 0x400 for true, 0x200 for false.
                flags = selectedValue ? flags | 0x400L : flags | 0x200L;
            }
            selectedVisibility = selectedValue ? 0 : 8;
        }

        if ((flags & 0x120L) != 0L) {
            // safeUnbox turns a null Boolean into false, so an unset masterOn hides powerButton.
            masterOnValue = ViewDataBinding.safeUnbox(masterOn);
            if ((flags & 0x120L) != 0L) {
                flags = masterOnValue ? flags | 0x1000L : flags | 0x800L;
            }
            masterOnVisibility = masterOnValue ? 0 : 8;
        }

        // Runs for a device change (0x40) or a full refresh.
        if ((flags & 0x140L) != 0L) {
            this.statusButton.setDevice(device);
        }

        if ((flags & 0x120L) != 0L) {
            this.powerButton.getRoot().setVisibility(masterOnVisibility);
        }
        if ((flags & 0x180L) != 0L) {
            this.powerButton.setActive(fanOn);
            this.onlineButton.setFanOn(fanOn);
            this.selectButton.setOn(fanOn);
        }
        if ((flags & 0x110L) != 0L) {
            this.onlineButton.getRoot().setVisibility(selectedVisibility);
            this.selectButton.getRoot().setVisibility(selectedVisibility);
        }
        // Runs the included bindings' own pending work now, in the same pass, so the values just
        // pushed into them reach their views immediately.
        ViewDataBinding.executeBindingsOn(this.statusButton);
        ViewDataBinding.executeBindingsOn(this.powerButton);
        ViewDataBinding.executeBindingsOn(this.onlineButton);
        ViewDataBinding.executeBindingsOn(this.selectButton);
    }

}
