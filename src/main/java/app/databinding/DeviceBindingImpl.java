/*
 * Generated binding for the device row. The id table maps three views to slots, while the root
 * (slot 0) and the name text (slot 1) are found through their binding tags. setDevice stores the
 * device, marks its bit dirty and requests a rebind. executeBindings later copies the device's
 * name into the name text.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;

import adapters.BindingAdapters;

public class DeviceBindingImpl extends DeviceBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes =null;
  /**
   * Slot 1 is absent from the table because the name text is located by its binding tag; 5 slots
   * cover the root, the name text and these three views.
   */
  private static final SparseIntArray sViewsWithIds=new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.imageView2,2);
    sViewsWithIds.put(R.id.info_text2,3);
    sViewsWithIds.put(R.id.bt_next,4);
  }
  /**
   * Bit 0x1 marks a device change and 0x2 a full invalidation; -1 starts with every bit set.
   */
  private long mDirtyFlags=-1L;
  public DeviceBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private DeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageButton) bindings[4]
        , (ConstraintLayout) bindings[0]
        , (ImageView) bindings[2]
        , (TextView) bindings[1]
        , (TextView) bindings[3]
        );
    // These two views carried binding tags that mapBindings used to find them; the tags are
    // cleared once the views are mapped.
    this.clRoot.setTag(null);
    this.deviceName.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
      return false;
  }

  @Override
  public void setDevice(Device Device) {
    this.mDevice = Device;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Notifies property-change listeners on this binding with id 2 before scheduling the rebind.
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Flags are copied and reset under the lock, so a setDevice that runs during binding sets a
      // fresh bit for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.dratalor.syrotix.model.Device device = mDevice;
    java.lang.String deviceGetName = null;

    // Mask 0x3 covers both bits. For example, after setDevice alone the flags are 0x1, and 0x1 &
    // 0x3 = 1, so the text is rewritten.
    if ((dirtyFlags & 0x3L) != 0) {
        // A null device leaves deviceGetName null, and that null is passed to
        // BindingAdapters.setText.
        if (device != null) {
            // read device.getName()
            deviceGetName = device.getName();
        }
        BindingAdapters.setText(this.deviceName, deviceGetName);
    }
  }
}
