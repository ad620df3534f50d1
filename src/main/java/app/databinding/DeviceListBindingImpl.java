/*
 * Keeps a device list screen in step with a view model. Changes are recorded as dirty bits,
 * requestRebind schedules a pass, and executeBindings reads the view model's devicesWithUpdates
 * list, hands it to recyclerView and swaps visibility with detailText. The list is watched at
 * local field 0, so list changes set bit 0x1 through onFieldChange and lead to another pass.
 * Setters and list callbacks only mark bits under the instance lock. Every view write happens in
 * executeBindings, which snapshots and clears the bits first.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;
import com.dratalor.syrotix.ui.viewmodel.RecyclerViewBindings;

public class DeviceListBindingImpl extends DeviceListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by id go into fixed slots 3 and 4 of the array mapBindings fills; slots 0 to 2
     * hold the root and the two bound views.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.containerBg, 3);
        sViewsWithIds.put(R.id.textView, 4);
    }
    // views
    private final ConstraintLayout rootLayout;
    // dirty flags: 0x1 devices list, 0x2 viewModel, 0x4 invalidate all
    private long mDirtyFlags = -1L;

    public DeviceListBindingImpl(DataBindingComponent bindings, View root) {
        this(bindings, root, mapBindings(bindings, root, 5, sIncludes, sViewsWithIds));
    }
    private DeviceListBindingImpl(DataBindingComponent bindings, View root, Object[] bindingObjs) {
        // The 1 is the number of observables this binding tracks, matching the single list
        // registered at local field 0; the cast order decides which slot feeds each base-class
        // view field.
        super(bindings, root, 1
            , (FrameLayout) bindingObjs[3]
            , (RecyclerView) bindingObjs[1]
            , (TextView) bindingObjs[4]
            , (TextView) bindingObjs[2]
            );
        this.rootLayout = (ConstraintLayout) bindingObjs[0];
        // Clears the tags mapBindings read to find these views, then setRootTag attaches this
        // binding to the root view.
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        this.detailText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops any individual bits. 0x4 alone is enough
                // because every block in executeBindings tests mask 0x7, which includes it.
                mDirtyFlags = 0x4L;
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
    public void setViewModel(FotaViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDevices((ObservableList<Device>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDevices(ObservableList<Device> Devices, int fieldId) {
        // Only fieldId 0 marks the list dirty; any other id returns false and requests no rebind.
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
            // Reading and zeroing in one locked step means a change that arrives during this pass
            // sets fresh bits and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int devicesSize = 0;
        int devicesSize0 = 0;
        boolean devicesSizeGreaterThanZero = false;
        boolean devicesSizeGreaterThanZero0 = false;
        ObservableList<Device> devices = null;
        FotaViewModel viewModel = this.viewModel;
        int viewModelDevicesWithUpdatesSizeGreaterThanZeroViewGONEViewVISIBLE = 0;
        int viewModelDevicesWithUpdatesSizeGreaterThanZeroViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.devicesWithUpdates
                    devices = viewModel.devicesWithUpdates;
                }
                // Called even when devices is null, so moving to a view model without a list stops
                // observing the previous one.
                updateRegistration(0, devices);

                // A null view model or list leaves both sizes at 0, which is treated as empty.
                if (devices != null) {
                    // read viewModel.devicesWithUpdates.size()
                    devicesSize = devices.size();
                    // read viewModel.devicesWithUpdates.size()
                    devicesSize0 = devices.size();
                }

                // read viewModel.devicesWithUpdates.size() > 0
                devicesSizeGreaterThanZero = (devicesSize) > (0);
                // read viewModel.devicesWithUpdates.size() > 0
                devicesSizeGreaterThanZero0 = (devicesSize0) > (0);
            if((dirtyFlags & 0x7L) != 0) {
                if(devicesSizeGreaterThanZero) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(devicesSizeGreaterThanZero0) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // read devicesSizeGreaterThanZero ? View.GONE : View.VISIBLE
                viewModelDevicesWithUpdatesSizeGreaterThanZeroViewGONEViewVISIBLE = ((devicesSizeGreaterThanZero) ? (View.GONE) : (View.VISIBLE));
                // read devicesSizeGreaterThanZero0 ? View.VISIBLE : View.GONE
                viewModelDevicesWithUpdatesSizeGreaterThanZeroViewVISIBLEViewGONE = ((devicesSizeGreaterThanZero0) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: a list of 3 devices gives 3 > 0, so recyclerView is VISIBLE and detailText
            // is GONE. A null or empty list gives the opposite, and bindDeviceUpdates still
            // receives that null or empty list.
            this.recyclerView.setVisibility(viewModelDevicesWithUpdatesSizeGreaterThanZeroViewVISIBLEViewGONE);
            RecyclerViewBindings.bindDeviceUpdates(this.recyclerView, devices);
            this.detailText.setVisibility(viewModelDevicesWithUpdatesSizeGreaterThanZeroViewGONEViewVISIBLE);
        }
    }
}
