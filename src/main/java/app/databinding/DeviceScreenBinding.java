/*
 * Drives a device control screen from five variables (a device, a view-model command and the
 * oscillating, power and timer flags) plus two included child bindings, a mode group and a speed
 * panel. Each setter sets one dirty bit, and executeBindings then recomputes only the view
 * properties whose masks overlap the set bits. Oscillation swaps two groups of views. The device's
 * command converter decides whether the mode and intensity icons and the modify button show, and
 * the view model picks the range labels. Power and timer values flow to the children, whose passes
 * run last.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.syrotix.util.PeripheralCommand;
import app.syrotix.util.PeripheralHandler;

import com.dratalor.syrotix.model.Device;

public class DeviceScreenBinding extends FanFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Twenty-four binding slots; the layout in slot 16 holds the two included layouts, whose
        // bindings land in slots 17 and 18.
        sIncludes = new ViewDataBinding.IncludedLayouts(24);
        sIncludes.setIncludes(16,
                new String[] {"device_screen_mode", "comp_fan"},
                new int[] {17, 18},
                new int[] {com.dratalor.syrotix.R.layout.device_screen_mode,
                        com.dratalor.syrotix.R.layout.comp_fan});
        // Views referenced only by id take slots 19 to 23; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.dratalor.syrotix.R.id.topPanel, 19);
        sViewsWithIds.put(com.dratalor.syrotix.R.id.pan_fg, 20);
        sViewsWithIds.put(com.dratalor.syrotix.R.id.tv_mode_text, 21);
        sViewsWithIds.put(com.dratalor.syrotix.R.id.dot_customize, 22);
        sViewsWithIds.put(com.dratalor.syrotix.R.id.sv_device_screen, 23);
    }
    // views
    private final LinearLayout mRootLayout;
    /**
     * Status icon from slot 3, held here rather than in the superclass; it is hidden while
     * oscillating.
     */
    private final ImageView mStatusIcon;

    public DeviceScreenBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private DeviceScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves two observer slots, slot 0 for the speed panel and slot 1 for the mode group,
        // as onFieldChange reads them.
        super(bindingComponent, root, 2
                , (android.widget.Button) bindings[14]
                , (android.widget.Button) bindings[6]
                , (android.widget.Button) bindings[15]
                , (android.widget.LinearLayout) bindings[16]
                , (ToggleControlsBinding) bindings[17]
                , (android.view.View) bindings[22]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[10]
                , (ActiveSeekBinding) bindings[18]
                , (com.dratalor.syrotix.utils.ScrollingImageView) bindings[20]
                , (com.dratalor.syrotix.utils.SplitSeekBar) bindings[8]
                , (android.widget.ScrollView) bindings[23]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[11]
        );
        this.resetButton.setTag(null);
        this.modifyButton.setTag(null);
        this.doneButton.setTag(null);
        setContainedBinding(this.modeGroup);
        this.customizeView.setTag(null);
        this.fanImage.setTag(null);
        this.houseIcon.setTag(null);
        this.modeIcon.setTag(null);
        this.compIcon.setTag(null);
        setContainedBinding(this.speedPanel);
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mStatusIcon = (android.widget.ImageView) bindings[3];
        this.mStatusIcon.setTag(null);
        this.intensitySeekBar.setTag(null);
        this.statusText.setTag(null);
        this.intensityIcon.setTag(null);
        this.tvLow.setTag(null);
        this.tvHigh.setTag(null);
        this.humidityText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Only fieldId 0 marks a mode group change, as bit 0x2; any other id returns false and marks
     * nothing.
     */
    private boolean onDeviceScreenModeChanged(ToggleControlsBinding toggleControls, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * The speed panel follows the same rule, with bit 0x1.
     */
    private boolean onCompFanChanged(ActiveSeekBinding compFan, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts too, even when this binding's own flags
        // are clear.
        if (modeGroup.hasPendingBindings()) {
            return true;
        }
        if (speedPanel.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns instead of OR-ing: 0x80 is part of every mask tested in executeBindings, so
            // this one bit recomputes every view property.
            mDirtyFlags = 0x80L;
        }
        modeGroup.invalidateAll();
        speedPanel.invalidateAll();
        requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCompFanChanged((ActiveSeekBinding) object, fieldId);
            case 1 :
                return onDeviceScreenModeChanged((ToggleControlsBinding) object, fieldId);
        }
        return false;
    }
    @Override
    public void setViewModel(PeripheralCommand ViewModel) {
        // Every setter keeps one order: store the value, set its bit under the lock, notify
        // property observers, then request a rebind.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x20 feeds masks 0xa0, 0xa8 and 0xac, which cover the range labels, the mode and
            // intensity icons, and the modify button.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setDevice(Device Device) {
        this.mDevice = Device;
        synchronized(this) {
            // Bit 0x8 feeds masks 0xa8 and 0xac, since the device supplies the command converter.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setPowerOn(Boolean PowerOn) {
        this.mPowerOn = PowerOn;
        synchronized(this) {
            // Bit 0x10 feeds only mask 0x90, which covers the modify button's enabled state and
            // the power value passed to both children.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setOscillating(Boolean Oscillating) {
        this.mOscillating = Oscillating;
        synchronized(this) {
            // Bit 0x4 feeds masks 0x84 and 0xac, because oscillation both swaps two groups of
            // views and hides the modify button.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setTimerOn(Boolean TimerOn) {
        this.mTimerOn = TimerOn;
        synchronized(this) {
            // Bit 0x40 feeds only mask 0xc0, which forwards the value to the mode group's
            // setLightOn.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are taken and zeroed under the lock, so a setter running during this pass sets
            // its bit again and triggers the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean oscillating = mOscillating;
        Device device = mDevice;
        Boolean powerOn = mPowerOn;
        PeripheralCommand viewModel = mViewModel;
        Boolean timerOn = mTimerOn;
        boolean oscillatingOn = false;
        int visibleWhenOscillating = 0;
        int goneWhenOscillating = 0;
        PeripheralHandler commandConverter = null;
        boolean commandSupported = false;
        boolean commandUnsupported = false;
        int modeIconVisibility = 0;
        java.lang.String lowText = null;
        java.lang.String highText = null;
        boolean powerOnValue = false;
        boolean hidePowerButton = true;
        int powerButtonVisibility = 0;

        // Bits from 0x100 upward live only in this local copy and record which branch was taken;
        // of them, only 0x1000 is read back.
        if ((dirtyFlags & 0x84L) != 0) {
            // safeUnbox turns null into false, so an unset oscillating value behaves like false.
            oscillatingOn = ViewDataBinding.safeUnbox(oscillating);
            if((dirtyFlags & 0x84L) != 0) {
                if(oscillatingOn) {
                        dirtyFlags |= 0x80000L;
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x100000L;
                }
            }
            // Example: oscillating true makes the reset and done buttons, the seek bar and both
            // range labels VISIBLE, and hides the customize view, the fan image, the house, comp
            // and status icons, and the status and humidity texts; false or null gives the
            // reverse.
            goneWhenOscillating = oscillatingOn ? View.GONE : View.VISIBLE;
            visibleWhenOscillating = oscillatingOn ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0xacL) != 0) {
            // A null device or converter leaves commandSupported false, the same result as a
            // converter that rejects viewModel.
            if(device != null) {
                commandConverter = device.getCommandConverter();
            }
            if(commandConverter != null) {
                commandSupported = commandConverter.isCommandSupported(viewModel);
            }
            if((dirtyFlags & 0xa8L) != 0) {
                if(commandSupported) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            commandUnsupported = !commandSupported;
            if((dirtyFlags & 0xacL) != 0) {
                if(commandUnsupported) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            // Only passes carrying the device, view model or invalidate bit touch
            // modeIconVisibility; its default of 0 is View.VISIBLE.
            if((dirtyFlags & 0xa8L) != 0 && !commandSupported) {
                modeIconVisibility = View.GONE;
            }
            if ((dirtyFlags & 0xa0L) != 0) {
                // Compared by identity against the enum constant, so a null view model gets the
                // Strong and Mild labels.
                boolean isOtto = viewModel == PeripheralCommand.OTTO;
                if(isOtto) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x4000L;
                }
                highText = isOtto ? "High" : "Strong";
                lowText = isOtto ? "Low" : "Mild";
            }
        }
        if ((dirtyFlags & 0x90L) != 0) {
            // A null power value unboxes to false, which disables the modify button.
            powerOnValue = ViewDataBinding.safeUnbox(powerOn);
        }
        // Bit 0x1000 marks a supported command. Oscillation is re-read here because a pass started
        // only by the device or view model bit skipped the first block and left oscillatingOn
        // false. For example, flags 0x20 with a supported command still hide the modify button
        // while oscillating.
        if ((dirtyFlags & 0x1000L) != 0) {
            oscillatingOn = ViewDataBinding.safeUnbox(oscillating);
            if((dirtyFlags & 0x84L) != 0) {
                if(oscillatingOn) {
                        dirtyFlags |= 0x80000L;
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x100000L;
                }
            }
        }
        // Mask 0xac includes the oscillating bit, so a change in oscillation alone also recomputes
        // the modify button.
        if ((dirtyFlags & 0xacL) != 0) {
            // the power button is hidden when the command is unsupported or the device oscillates
            if(!commandUnsupported) {
                hidePowerButton = oscillatingOn;
            }
            if(hidePowerButton) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
            powerButtonVisibility = hidePowerButton ? View.GONE : View.VISIBLE;
        }

        if ((dirtyFlags & 0x84L) != 0) {
            this.resetButton.setVisibility(visibleWhenOscillating);
            this.doneButton.setVisibility(visibleWhenOscillating);
            this.customizeView.setVisibility(goneWhenOscillating);
            this.fanImage.setVisibility(goneWhenOscillating);
            this.houseIcon.setVisibility(goneWhenOscillating);
            this.compIcon.setVisibility(goneWhenOscillating);
            this.mStatusIcon.setVisibility(goneWhenOscillating);
            this.intensitySeekBar.setVisibility(visibleWhenOscillating);
            this.statusText.setVisibility(goneWhenOscillating);
            this.tvLow.setVisibility(visibleWhenOscillating);
            this.tvHigh.setVisibility(visibleWhenOscillating);
            this.humidityText.setVisibility(goneWhenOscillating);
        }
        // setEnabled gets the unboxed value, while both children receive powerOn as it is, null
        // included.
        if ((dirtyFlags & 0x90L) != 0) {
            this.modifyButton.setEnabled(powerOnValue);
            this.modeGroup.setFanOn(powerOn);
            this.speedPanel.setActive(powerOn);
        }
        if ((dirtyFlags & 0xacL) != 0) {
            this.modifyButton.setVisibility(powerButtonVisibility);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            // The view model is forwarded to the mode group on the same bits that recompute the
            // labels.
            this.modeGroup.setDeviceViewModel(viewModel);
            TextViewBindingAdapter.setText(this.tvLow, lowText);
            TextViewBindingAdapter.setText(this.tvHigh, highText);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            this.modeGroup.setLightOn(timerOn);
        }
        if ((dirtyFlags & 0xa8L) != 0) {
            // Mode and intensity icons share one value: GONE when the command is unsupported,
            // VISIBLE otherwise.
            this.modeIcon.setVisibility(modeIconVisibility);
            this.intensityIcon.setVisibility(modeIconVisibility);
        }
        // Children run their own pending bindings last, so the values passed to them above are
        // applied within this pass.
        ViewDataBinding.executeBindingsOn(this.modeGroup);
        ViewDataBinding.executeBindingsOn(this.speedPanel);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
