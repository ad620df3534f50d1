/*
 * Declares the abstract data-binding type for the device settings screen. It holds final
 * references to each view of that layout that code or binding expressions use, plus two bound
 * variables: a Device and a Boolean update flag. Callers get an instance through inflate, which
 * inflates the fragment_device_settings layout through the data-binding runtime and returns the
 * concrete subclass. The view references are set once in the constructor and never change.
 * setDevice and setUpdateAvailable are left to the subclass, which stores the value and schedules
 * a rebind that pushes it into these views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;

public abstract class DeviceSettingsBinding extends ViewDataBinding {

    public final ImageView editIconView;
    public final Button firmwareUpdateButton;
    public final Button removeDeviceButton;
    public final ConstraintLayout firmwareLayout;
    public final ConstraintLayout serialNumberLayout;
    public final ConstraintLayout serialLayout;
    public final ConstraintLayout headerLayout;
    public final ConstraintLayout fwVersionLayout;
    public final ConstraintLayout bdaddrLayout;
    public final ConstraintLayout uuidLayout;
    public final ConstraintLayout warrantyLayout;
    public final EditText nameEditText;
    public final ImageView deviceIconView;
    public final ScrollView contentScrollView;
    public final ConstraintLayout pcbWarrantyLayout;
    public final View settingsView;
    public final TextView bdaddrText;
    public final TextView bdaddrTitleText;
    public final TextView modelText;
    public final TextView removeInfoText;
    public final TextView removeTitleText;
    public final TextView serialText;
    public final TextView serialTitleText;
    public final TextView warrantyText;
    public final TextView warrantyTitleText;
    public final TextView fwUpdateText;
    public final TextView versionText;
    public final TextView fwVersionTitleText;
    public final TextView pcbSerialText;
    public final TextView pcbSerialTitleText;
    public final TextView pcbWarrantyText;
    public final TextView pcbWarrantyTitleText;
    public final TextView uuidText;
    public final TextView uuidTitleText;
    /**
     * The bound device whose identity, serial and firmware values fill the text views; it is
     * written by the subclass's setDevice and may be null, in which case the subclass binds its
     * default text.
     */
    protected Device device;
    /**
     * Boxed so it can be null before any value is set; the subclass unboxes null as false when it
     * rebinds.
     */
    protected Boolean updateAvailable;

    /**
     * Keeps views the subclass has already located in the inflated layout; localFieldCount goes to
     * ViewDataBinding as the number of observable fields it must track.
     */
    protected DeviceSettingsBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView editIconView
            , Button firmwareUpdateButton
            , Button removeDeviceButton
            , ConstraintLayout firmwareLayout
            , ConstraintLayout serialNumberLayout
            , ConstraintLayout serialLayout
            , ConstraintLayout headerLayout
            , ConstraintLayout fwVersionLayout
            , ConstraintLayout bdaddrLayout
            , ConstraintLayout uuidLayout
            , ConstraintLayout warrantyLayout
            , EditText nameEditText
            , ImageView deviceIconView
            , ScrollView contentScrollView
            , ConstraintLayout pcbWarrantyLayout
            , View settingsView
            , TextView bdaddrText
            , TextView bdaddrTitleText
            , TextView modelText
            , TextView removeInfoText
            , TextView removeTitleText
            , TextView serialText
            , TextView serialTitleText
            , TextView warrantyText
            , TextView warrantyTitleText
            , TextView fwUpdateText
            , TextView versionText
            , TextView fwVersionTitleText
            , TextView pcbSerialText
            , TextView pcbSerialTitleText
            , TextView pcbWarrantyText
            , TextView pcbWarrantyTitleText
            , TextView uuidText
            , TextView uuidTitleText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.editIconView = editIconView;
        this.firmwareUpdateButton = firmwareUpdateButton;
        this.removeDeviceButton = removeDeviceButton;
        this.firmwareLayout = firmwareLayout;
        this.serialNumberLayout = serialNumberLayout;
        this.serialLayout = serialLayout;
        this.headerLayout = headerLayout;
        this.fwVersionLayout = fwVersionLayout;
        this.bdaddrLayout = bdaddrLayout;
        this.uuidLayout = uuidLayout;
        this.warrantyLayout = warrantyLayout;
        this.nameEditText = nameEditText;
        this.deviceIconView = deviceIconView;
        this.contentScrollView = contentScrollView;
        this.pcbWarrantyLayout = pcbWarrantyLayout;
        this.settingsView = settingsView;
        this.bdaddrText = bdaddrText;
        this.bdaddrTitleText = bdaddrTitleText;
        this.modelText = modelText;
        this.removeInfoText = removeInfoText;
        this.removeTitleText = removeTitleText;
        this.serialText = serialText;
        this.serialTitleText = serialTitleText;
        this.warrantyText = warrantyText;
        this.warrantyTitleText = warrantyTitleText;
        this.fwUpdateText = fwUpdateText;
        this.versionText = versionText;
        this.fwVersionTitleText = fwVersionTitleText;
        this.pcbSerialText = pcbSerialText;
        this.pcbSerialTitleText = pcbSerialTitleText;
        this.pcbWarrantyText = pcbWarrantyText;
        this.pcbWarrantyTitleText = pcbWarrantyTitleText;
        this.uuidText = uuidText;
        this.uuidTitleText = uuidTitleText;
    }

    /**
     * Uses DataBindingUtil's default component, so callers need not supply one; with attachToRoot
     * true the inflated view is added to root at once.
     */
    public static DeviceSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DeviceSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates the fixed fragment_device_settings layout. The runtime builds the concrete
        // binding class for that layout, whose constructor has already requested the first full
        // bind by the time this returns.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_device_settings, root, attachToRoot, component);
    }

    /**
     * Returns the flag as last stored, which may still be null.
     */
    public Boolean getUpdateAvailable() {
        return this.updateAvailable;
    }

    /**
     * Implementations store the device, mark their part of the binding dirty and request a rebind,
     * so the views change on a later executeBindings pass, not during this call.
     */
    public abstract void setDevice(Device device);

    /**
     * Same contract as setDevice, for the flag that the subclass uses to enable or disable name
     * editing.
     */
    public abstract void setUpdateAvailable(Boolean updateAvailable);
}
