/*
 * Implements the device settings binding by tracking which inputs changed in a bit mask and
 * applying only the affected view updates. The device setter sets bit 0x1, the update flag setter
 * sets 0x2 and invalidateAll sets 0x4; each then requests a rebind. The runtime later calls
 * executeBindings, which snapshots and clears the mask under the instance lock. Device changes
 * (mask 0x5) rebuild the formatted texts and the firmware section's visibility, and flag changes
 * (mask 0x6) restyle and enable or disable the name field.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;

import adapters.BackgroundBindingAdapter;
import adapters.BindingAdapters;
import resources.ContextDrawableHelper;

public class DeviceSettingsBindingImpl extends DeviceSettingsBinding {

    /**
     * Null because this layout has no included layouts for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views without binding expressions to slots 10 to 35; slots 0 to 9 are views the
     * runtime finds through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tb_device_settings, 10);
        sViewsWithIds.put(R.id.nestedScrollView, 11);
        sViewsWithIds.put(R.id.constraintLayout5, 12);
        sViewsWithIds.put(R.id.image_device_icon, 13);
        sViewsWithIds.put(R.id.bt_edit_device_name, 14);
        sViewsWithIds.put(R.id.cl_serial_number, 15);
        sViewsWithIds.put(R.id.tv_device_serial_title, 16);
        sViewsWithIds.put(R.id.constraintLayout4, 17);
        sViewsWithIds.put(R.id.tv_pcb_serial_title, 18);
        sViewsWithIds.put(R.id.constraintLayout9, 19);
        sViewsWithIds.put(R.id.tv_device_warrantee_title, 20);
        sViewsWithIds.put(R.id.tv_device_warrantee, 21);
        sViewsWithIds.put(R.id.pcb_warranty, 22);
        sViewsWithIds.put(R.id.tv_pcb_warranty_title, 23);
        sViewsWithIds.put(R.id.tv_pcb_warranty, 24);
        sViewsWithIds.put(R.id.constraintLayout7, 25);
        sViewsWithIds.put(R.id.tv_bdaddr_title, 26);
        sViewsWithIds.put(R.id.constraintLayout8, 27);
        sViewsWithIds.put(R.id.tv_uuid_title, 28);
        sViewsWithIds.put(R.id.constraintLayout6, 29);
        sViewsWithIds.put(R.id.tv_fw_version_title, 30);
        sViewsWithIds.put(R.id.tv_fw_update, 31);
        sViewsWithIds.put(R.id.bt_fw_update, 32);
        sViewsWithIds.put(R.id.tv_device_remove_title, 33);
        sViewsWithIds.put(R.id.tv_device_remove_info, 34);
        sViewsWithIds.put(R.id.bt_remove_device, 35);
    }

    private final ConstraintLayout rootLayout;
    private final TextView fwVersionText;
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings pass clears it.
     */
    private long mDirtyFlags = -1L;

    public DeviceSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Lets the runtime walk the inflated hierarchy into a 36-slot array, indices 0 to 35,
        // which the private constructor casts into typed fields.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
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
            // Assigns rather than ORs, because 0x4 alone is enough: every mask tested in
            // executeBindings includes it, and the 0x40 branch is then reached through the device
            // block, so all view updates run.
            this.mDirtyFlags = 0x4L;
        }
        this.requestRebind();
    }

    @Override
    public void setDevice(Device device) {
        // The field is written before the bit is set under the lock, so a pass that reads the bit
        // under the same lock also sees the new device.
        this.device = device;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        // Notifies registered property callbacks, then requests a rebind that runs executeBindings
        // later instead of inside this setter.
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setUpdateAvailable(Boolean updateAvailable) {
        // Same pattern as setDevice, using bit 0x2 for this variable.
        this.updateAvailable = updateAvailable;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a setter called during this pass sets
            // fresh bits and schedules another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        Device device = this.device;
        Boolean updateAvailable = this.updateAvailable;

        String deviceUuid = null;
        String deviceMac = null;
        String deviceName = null;
        String deviceModel = null;
        String deviceSerial = null;
        String devicePcbSerial = null;
        String deviceVersion = null;
        String deviceUpdateVersion = null;
        boolean hasUpdateUrl = false;


        // A device change or a full refresh, since 0x5 covers bits 0x1 and 0x4.
        if ((dirtyFlags & 0x5L) != 0L) {

            String firmwareUpdateUrl = null;
            int firmwareVerMajor = 0;
            int firmwareVerMinor = 0;
            int firmwareVerRevision = 0;
            int cnfVersion = 0;
            int firmwareVerMajorUpdate = 0;
            int firmwareVerMinorUpdate = 0;
            int firmwareVerRevisionUpdate = 0;
            String name = null;
            String modelNo = null;
            String slNo = null;
            String pcbModelNo = null;
            String pcbSlNo = null;

            // With a null device every string stays null and every number stays 0, so the texts
            // below come out in their literal "null" forms and the version reads "0.0.0 (0)".
            if (device != null) {

                firmwareUpdateUrl = device.getFirmwareUpdateUrl();
                firmwareVerRevision = device.getFirmwareVerRevision();
                firmwareVerMinorUpdate = device.getFirmwareVerMinorUpdate();
                deviceUuid = device.getUuid();
                firmwareVerMajorUpdate = device.getFirmwareVerMajorUpdate();
                firmwareVerMinor = device.getFirmwareVerMinor();
                cnfVersion = device.getCnfVersion();
                firmwareVerMajor = device.getFirmwareVerMajor();
                pcbSlNo = device.getPcbSlNo();
                deviceMac = device.getMac();
                firmwareVerRevisionUpdate = device.getFirmwareVerRevisionUpdate();
                slNo = device.getSlNo();
                name = device.getName();
                pcbModelNo = device.getPcbModelNo();
                modelNo = device.getModelNo();
            }

            hasUpdateUrl = firmwareUpdateUrl != null;

            // String.valueOf turns a null name into the text "null" rather than passing null to
            // the view.
            deviceName = String.valueOf(name);

            devicePcbSerial = pcbModelNo + pcbSlNo;

            deviceModel = "Model: " + String.valueOf(modelNo);

            // Example: model "AB" and serial "123" give "AB~123"; the concatenation renders a
            // missing part as "null".
            deviceSerial = modelNo + "~" + slNo;

            // Example: update values 2, 0 and 1 give "2.0.1".
            deviceUpdateVersion = firmwareVerMajorUpdate + "." + firmwareVerMinorUpdate + "." + firmwareVerRevisionUpdate;

            // Example: firmware 1, 2 and 3 with cnfVersion 4 give "1.2.3 (4)".
            deviceVersion = firmwareVerMajor + "." + firmwareVerMinor + "." + firmwareVerRevision + " (" + cnfVersion + ")";
            if ((dirtyFlags & 0x5L) != 0L) {
                // Records in the local mask whether an update URL exists; bit 0x40 is what lets
                // the local-file check below run.
                dirtyFlags |= (hasUpdateUrl) ? 0x40L : 0x20L;
            }
        }
        Drawable binderOffUpdateAvailableAppEditNameBa = null;
        boolean binderOffUpdateAvailable = false;
        // A flag change or a full refresh, since 0x6 covers bits 0x2 and 0x4.
        if ((dirtyFlags & 0x6L) != 0L) {

            // A null flag unboxes as false, which leaves the name field disabled and without the
            // edit background.
            binderOffUpdateAvailable = safeUnbox(updateAvailable);
            binderOffUpdateAvailableAppEditNameBa = (binderOffUpdateAvailable) ? ContextDrawableHelper.getDrawable(nameEditText.getContext(),
                    R.drawable.style_edit_text) : null;
            if ((dirtyFlags & 0x6L) != 0L) {
                dirtyFlags |= binderOffUpdateAvailable ? 0x100L : 0x80L;
                dirtyFlags |= binderOffUpdateAvailable ? 0x400L : 0x200L;
            }
        }
        boolean hasLocalUpdate = false;
        if ((dirtyFlags & 0x40L) != 0L) {

            // Reached only when an update URL exists; a null device counts as having no local
            // update.
            hasLocalUpdate = ((device != null) ? device.getFirmwareUpdateUriLocal() : null) != null;
        }

        int binderUrlAppVisibility = 0;

        if ((dirtyFlags & 0x5L) != 0L) {

            // The firmware section shows only with both an update URL and a local update file.
            if (!hasUpdateUrl) {
                hasLocalUpdate = false;
            }
            if ((dirtyFlags & 0x5L) != 0L) {
                dirtyFlags |= (hasLocalUpdate) ? 0x10L : 0x8L;
            }
            // 0 is View.VISIBLE and 8 is View.GONE. For example, a URL together with a local URI
            // shows the firmware section, while a URL alone hides it.
            binderUrlAppVisibility = (hasLocalUpdate) ? 0 : 8;
        }

        if ((dirtyFlags & 0x5L) != 0L) {


            this.firmwareLayout.setVisibility(binderUrlAppVisibility);
            BindingAdapters.setText(this.nameEditText, deviceName);
            // The private fwVersionText shows the available update version, while versionText
            // below shows the installed one.
            BindingAdapters.setText(this.fwVersionText, deviceUpdateVersion);
            BindingAdapters.setText(this.bdaddrText, deviceMac);
            BindingAdapters.setText(this.modelText, deviceModel);
            BindingAdapters.setText(this.serialText, deviceSerial);
            BindingAdapters.setText(this.versionText, deviceVersion);
            BindingAdapters.setText(this.pcbSerialText, devicePcbSerial);
            BindingAdapters.setText(this.uuidText, deviceUuid);
        }
        if ((dirtyFlags & 0x6L) != 0L) {


            // Applied together, so the field is both editable and given the edit style only when
            // the flag is true; when it is false the field gets a null drawable and is disabled.
            BackgroundBindingAdapter.setBackground(this.nameEditText, binderOffUpdateAvailableAppEditNameBa);
            this.nameEditText.setEnabled(binderOffUpdateAvailable);
        }
    }

    private DeviceSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 10 to 35 follow sViewsWithIds and slots 0 to 9 follow the layout's binding tags.
        // Each slot must hold the type it is cast to here, or the cast fails.
        super(bindingComponent, root, 0
                , (ImageView) bindings[14]
                , (Button) bindings[32]
                , (Button) bindings[35]
                , (ConstraintLayout) bindings[8]
                , (ConstraintLayout) bindings[15]
                , (ConstraintLayout) bindings[17]
                , (ConstraintLayout) bindings[12]
                , (ConstraintLayout) bindings[29]
                , (ConstraintLayout) bindings[25]
                , (ConstraintLayout) bindings[27]
                , (ConstraintLayout) bindings[19]
                , (EditText) bindings[1]
                , (ImageView) bindings[13]
                , (ScrollView) bindings[11]
                , (ConstraintLayout) bindings[22]
                , (View) bindings[10]
                , (TextView) bindings[5]
                , (TextView) bindings[26]
                , (TextView) bindings[2]
                , (TextView) bindings[34]
                , (TextView) bindings[33]
                , (TextView) bindings[3]
                , (TextView) bindings[16]
                , (TextView) bindings[21]
                , (TextView) bindings[20]
                , (TextView) bindings[31]
                , (TextView) bindings[7]
                , (TextView) bindings[30]
                , (TextView) bindings[4]
                , (TextView) bindings[18]
                , (TextView) bindings[24]
                , (TextView) bindings[23]
                , (TextView) bindings[6]
                , (TextView) bindings[28]
        );
        // Resets the tags that marked these views for binding, so the views' tag slots no longer
        // hold binding markers.
        this.firmwareLayout.setTag(null);
        this.nameEditText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.fwVersionText = (TextView) bindings[9];
        this.fwVersionText.setTag(null);
        this.bdaddrText.setTag(null);
        this.modelText.setTag(null);
        this.serialText.setTag(null);
        this.versionText.setTag(null);
        this.pcbSerialText.setTag(null);
        this.uuidText.setTag(null);
        // Marks the root view so that the runtime can later find this binding from the view.
        setRootTag(root);
        // Must come last, after every field is assigned, because the pass it requests writes to
        // those fields.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change ever triggers a rebind.
        return false;
    }
}
