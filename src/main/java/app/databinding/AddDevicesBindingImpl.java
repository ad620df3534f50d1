/*
 * Shows either a discovered-device list or an empty state, depending on whether the view model's
 * discoveredDevices list has any items. setViewModel and list change events set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock, re-reads the list, re-registers it on observable slot 0, and pushes visibility and list
 * updates to the views. Bit 0x1 means the list changed, 0x2 that the view model was replaced, and
 * 0x4 a full rebind; any of them redoes the whole update.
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

public class AddDevicesBindingImpl extends AddDevicesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Views that only need an id go in slots 6 to 8. Slots 0 to 5 hold the root and the five
        // views this class writes to, which are found by tag.
        viewIdMap.put(R.id.tb_add_device, 6);
        viewIdMap.put(R.id.frameLayout, 7);
        viewIdMap.put(R.id.progressBar, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public AddDevicesBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 9 slots. The private constructor then casts each slot to
        // its view type, so the slot numbers in viewIdMap and the casts below must stay in step.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includes, viewIdMap));
    }
    private AddDevicesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; only slot 0, the device list, is used. The
        // casts follow the superclass parameter order, not slot order.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.iconView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.deviceList.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.footerText.setTag(null);
        // invalidateAll runs last, so the first pass, flagged 0x4, happens only after every view
        // field is set. It also replaces the all-ones start value of mDirtyFlags.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending; this binding holds no nested bindings to check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // A new view model only flags 0x2; discoveredDevices is not read from it until
            // executeBindings runs.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDevices((androidx.databinding.ObservableList<com.dratalor.syrotix.model.Device>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDevices(androidx.databinding.ObservableList<com.dratalor.syrotix.model.Device> DevicesObservableList, int fieldId) {
        // Only fieldId 0 marks the list dirty. Any other id returns false and schedules nothing.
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
            // Copying and clearing the flags under the lock means a change that arrives while the
            // views are being updated sets fresh bits and leads to another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int devicesSize = 0;
        int viewModelDevicesSizeViewVISIBLEViewGONE = 0;
        int viewModelDevicesEmptyViewVISIBLEViewGONE = 0;
        boolean devicesSizeInt0 = false;
        androidx.databinding.ObservableList<com.dratalor.syrotix.model.Device> devices = null;
        com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel viewModel = this.viewModel;

        // Each of the three bits (mask 0x7) leads to the same full re-read, so no partial update
        // exists.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.discoveredDevices
                    devices = viewModel.discoveredDevices;
                }
                // Re-registering on every pass ties slot 0 to the current list. With a null view
                // model, null is registered and the size stays 0.
                updateRegistration(0, devices);


                if (devices != null) {
                    // read viewModel.discoveredDevices.size()
                    devicesSize = devices.size();
                }


                // read viewModel.discoveredDevices.size() > 0
                devicesSizeInt0 = (devicesSize) > (0);
            if((dirtyFlags & 0x7L) != 0) {
                if(devicesSizeInt0) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read viewModel.discoveredDevices.size() > 0 ? View.VISIBLE : View.GONE
                viewModelDevicesSizeViewVISIBLEViewGONE = ((devicesSizeInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.discoveredDevices.size() > 0 ? View.GONE : View.VISIBLE
                viewModelDevicesEmptyViewVISIBLEViewGONE = ((devicesSizeInt0) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Example: a list of 3 devices gives devicesSize 3, so titleText becomes VISIBLE while
        // iconView, subtitleText and footerText become GONE. An empty or null list flips all four.
        if ((dirtyFlags & 0x7L) != 0) {
            this.iconView.setVisibility(viewModelDevicesEmptyViewVISIBLEViewGONE);
            // The list itself, possibly null, is passed to RecyclerViewBindings.bindDeviceUpdates
            // on every pass, not only when its size crosses zero.
            com.dratalor.syrotix.ui.viewmodel.RecyclerViewBindings.bindDeviceUpdates(this.deviceList, devices);
            this.titleText.setVisibility(viewModelDevicesSizeViewVISIBLEViewGONE);
            this.subtitleText.setVisibility(viewModelDevicesEmptyViewVISIBLEViewGONE);
            this.footerText.setVisibility(viewModelDevicesEmptyViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
