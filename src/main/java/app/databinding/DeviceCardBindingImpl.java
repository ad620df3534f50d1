/*
 * Binds one device card: each setter flags its own bit in mDirtyFlags and requests a rebind, and
 * executeBindings later takes and clears those bits under the lock and applies only the matching
 * view updates. Clicks on the root layout and the radio button go through two BindingClickListener
 * objects to onClick, which reads the current listener and device at click time. The views are
 * found by mapBindings, and the text views receive the device's model and serial numbers.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dratalor.syrotix.R;

public class DeviceCardBindingImpl extends DeviceCardBinding implements callback.BindingClickListener.ClickCallback {

    /**
     * No included layouts, and the only views that get ids without binding expressions are the fan
     * image (slot 4) and the connect button (slot 5).
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_device_fan, 4);
        sViewsWithIds.put(R.id.bt_connect, 5);
    }

    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback1;

    public DeviceCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
            View root) {
        // Six slots: slots 0 to 3 hold views that have binding expressions, and slots 4 and 5 hold
        // the views listed in sViewsWithIds.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DeviceCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The third argument is 0 because this binding observes no fields; views are read from the
        // array by slot, so a slot must match the view type it is cast to.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.RadioButton) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[3]
        );
        // Clearing these tags removes the markers that mapBindings relied on, once each view has
        // been found.
        this.rootLayout.setTag(null);
        this.selectCheck.setTag(null);
        this.modelText.setTag(null);
        this.slNoText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new callback.BindingClickListener(this, 2);
        mCallback1 = new callback.BindingClickListener(this, 1);
        // initialize invalidate flag
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit remains set, including the all-ones initial value before the
            // first executeBindings.
            return (mDirtyFlags != 0);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so no field change can trigger a rebind.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites with just the invalidate bit; 0x4 alone is enough, because
            // executeBindings uses it to reapply the click listeners and, through the 0x5 mask,
            // the texts.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public void setDevice(com.dratalor.syrotix.model.Device Device) {
        this.mDevice = Device;
        synchronized (this) {
            // Setting a listener only marks 0x2, which executeBindings does not test; the change
            // takes effect because onClick reads mListener directly.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setListener(app.device.ui.ItemClickListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    // source 1: root layout click, source 2: radio button click
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // Both sources behave the same: a null listener drops the click, and mDevice is passed
        // even when it is null.
        switch(sourceId) {
            case 1: {
                app.device.ui.ItemClickListener cvtListener = mListener;
                com.dratalor.syrotix.model.Device viewModelDevice = mDevice;
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (cvtListener) != (null);
                if (viewModelJavaLangObjectNull) {




                    cvtListener.onItemClick(viewModelDevice, callbackArg_0);
                }
                break;
            }
            case 2: {
                app.device.ui.ItemClickListener cvtListener = mListener;
                com.dratalor.syrotix.model.Device viewModelDevice = mDevice;
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (cvtListener) != (null);
                if (viewModelJavaLangObjectNull) {




                    cvtListener.onItemClick(viewModelDevice, callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a setter called during the rebind
            // marks its bit again and gets a later pass, instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDeviceSlNo = null;
        java.lang.String viewModelDeviceModelNo = null;
        com.dratalor.syrotix.model.Device viewModel = mDevice;


        // 0x5 is device or invalidate-all; for example, setDevice after the first bind leaves
        // flags 0x1, so the texts update (0x1 & 0x5) but the click listeners are not attached
        // again (0x1 & 0x4 is 0).
        if ((dirtyFlags & 0x5L) != 0) {


            if (viewModel != null) {
                // read viewModel.slNo
                viewModelDeviceSlNo = viewModel.getSlNo();
                // read viewModel.modelNo
                viewModelDeviceModelNo = viewModel.getModelNo();
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Attached only on a full invalidate, because the callback objects are final and never
            // need replacing.
            this.rootLayout.setOnClickListener(mCallback1);
            this.selectCheck.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // When viewModel is null both strings stay null and the two text views are set to that
            // null value.
            TextViewBindingAdapter.setText(this.modelText, viewModelDeviceModelNo);
            TextViewBindingAdapter.setText(this.slNoText, viewModelDeviceSlNo);
        }
    }
    // dirty flags: 0x1 device, 0x2 listener, 0x4 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
