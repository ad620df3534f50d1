/*
 * Binds the devices screen to a DeviceViewModel: setHomeViewModel marks 0x4, and executeBindings
 * reads the view model's devices list, registers an observer on it and uses its size to choose
 * visibilities and the root background. When the observed list changes, onFieldChange routes to
 * onChangeViewModelDevices, which marks 0x1 so the next pass recomputes the same values. All state
 * changes go through mDirtyFlags under the instance lock, and each rebind takes and clears it in
 * one step.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dratalor.syrotix.R;

public class DevicesFragmentBindingImpl extends DevicesFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 9 to 12 hold views that are only looked up by id and take part in no binding
        // expression.
        sViewsWithIds.put(R.id.cl_empty_dash, 9);
        sViewsWithIds.put(R.id.master_all_on, 10);
        sViewsWithIds.put(R.id.spacing, 11);
        sViewsWithIds.put(R.id.master_all_off, 12);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DevicesFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
            View root) {
        // Thirteen slots: 0 to 8 are views with binding expressions, 9 to 12 come from
        // sViewsWithIds.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private DevicesFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // One observed field slot is reserved; executeBindings registers the devices list in slot
        // 0.
        super(bindingComponent, root, 1
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageButton) bindings[4]
                , (android.widget.Button) bindings[10]
                , (android.widget.Button) bindings[12]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
                , (androidx.recyclerview.widget.RecyclerView) bindings[8]
                , (android.view.View) bindings[11]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
        );
        this.headerImage.setTag(null);
        this.backButton.setTag(null);
        this.emptyDashLayout.setTag(null);
        // The root ConstraintLayout in slot 0 is kept privately because its background is
        // recolored on every rebind.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contentLayout.setTag(null);
        this.devicesList.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.countText.setTag(null);
        setRootTag(root);
        // initialize invalidate flag
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the devices list, so the cast matches what updateRegistration put
                // there; any other slot returns false.
                return onChangeViewModelDevices((androidx.databinding.ObservableList<com.dratalor.syrotix.model.Device>) object,
                        fieldId);
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Invalidate-all is 0x8 here, and it is included in the 0xd mask that drives every
            // update below.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    private boolean onChangeViewModelDevices(androidx.databinding.ObservableList<com.dratalor.syrotix.model.Device> ViewModelDevices,
            int fieldId) {
        // Only fieldId 0 marks the list dirty; returning true tells the framework that a rebind is
        // needed.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setMasterViewModel(com.dratalor.syrotix.ui.viewmodel.PlaceViewModel MasterViewModel) {
        // Stores the value without setting a dirty bit or requesting a rebind, unlike
        // setHomeViewModel.
        this.mMasterViewModel = MasterViewModel;
    }

    @Override
    public void setHomeViewModel(com.dratalor.syrotix.ui.viewmodel.DeviceViewModel HomeViewModel) {
        this.mHomeViewModel = HomeViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // The value 22 is passed as given to notifyPropertyChanged, alongside setting bit 0x4 and
        // requesting a rebind.
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelDevicesJavaUtilListSize = 0;
        com.dratalor.syrotix.ui.viewmodel.DeviceViewModel viewModel = mHomeViewModel;
        androidx.databinding.ObservableList<com.dratalor.syrotix.model.Device> viewModelDevices = null;
        boolean viewModelDevicesJavaUtilListSize3 = false;
        int viewModelDevicesJavaUtilListSize3Int0 = 0;
        int viewModelDevicesJavaUtilListSize3Int8 = 0;
        int viewModelDevicesJavaUtilListSize3Int8Viewbackgroundcolor = 0;

        // 0xd combines the list bit 0x1, the view-model bit 0x4 and invalidate-all 0x8, so any of
        // them recomputes the whole screen.
        if ((dirtyFlags & 0xdL) != 0) {
            if (viewModel != null) {
                // read ViewModel.devices
                viewModelDevices = viewModel.devices;
            }
            // Runs even when the list is null, so the observer in slot 0 always follows the
            // current view model's list rather than an older one.
            updateRegistration(0, viewModelDevices);

            // A null view model or null list leaves the size at 0, so it is shown exactly like an
            // empty list.
            if (viewModelDevices != null) {
                // read ViewModel.devices.size()
                viewModelDevicesJavaUtilListSize = viewModelDevices.size();
            }

            // Worked case: with 3 devices this is true, so the header image, back button and three
            // text views get 8 (GONE), emptyDashLayout and contentLayout get 0 (VISIBLE), and the
            // root uses bg_color; with 0 devices every value is reversed and the root turns
            // colorWhite.
            viewModelDevicesJavaUtilListSize3 = viewModelDevicesJavaUtilListSize > 0;

            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModelDevicesJavaUtilListSize3) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }


            // an empty list shows the header views, a non-empty one shows the list layouts
            viewModelDevicesJavaUtilListSize3Int8 = ((viewModelDevicesJavaUtilListSize3) ? (8) : (0));
            // The color resources are resolved against the root view's context on each pass, so a
            // theme or resource change shows up at the next rebind.
            viewModelDevicesJavaUtilListSize3Int8Viewbackgroundcolor = ((viewModelDevicesJavaUtilListSize3) ? (ViewDataBinding.getColorFromResource(mboundView0, R.color.bg_color)) : (ViewDataBinding.getColorFromResource(mboundView0, R.color.colorWhite)));
            viewModelDevicesJavaUtilListSize3Int0 = ((viewModelDevicesJavaUtilListSize3) ? (0) : (8));
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.headerImage.setVisibility(viewModelDevicesJavaUtilListSize3Int8);
            this.backButton.setVisibility(viewModelDevicesJavaUtilListSize3Int8);
            this.emptyDashLayout.setVisibility(viewModelDevicesJavaUtilListSize3Int0);
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(viewModelDevicesJavaUtilListSize3Int8Viewbackgroundcolor));
            this.contentLayout.setVisibility(viewModelDevicesJavaUtilListSize3Int0);
            // Passes the list itself, possibly null, so the adapter logic in bindDevices sees the
            // same instance that is being observed.
            com.dratalor.syrotix.ui.viewmodel.RecyclerViewBindings.bindDevices(this.devicesList, viewModelDevices);
            this.titleText.setVisibility(viewModelDevicesJavaUtilListSize3Int8);
            this.subtitleText.setVisibility(viewModelDevicesJavaUtilListSize3Int8);
            this.countText.setVisibility(viewModelDevicesJavaUtilListSize3Int8);
        }
    }
    // dirty flags: 0x1 devices list, 0x4 homeViewModel, 0x8 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
