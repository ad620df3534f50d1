/*
 * Each setter stores its value, ORs in its own dirty bit under the instance lock and requests a
 * rebind. executeBindings then snapshots and clears the bits and updates only the views whose
 * inputs are dirty. Fan state (mask 0x9) drives modeFrontView alone. Light state and the selected
 * command (mask 0xe) drive each toggle's background and clickability. The command alone (mask 0xc)
 * decides which toggle is checked. Higher bits OR-ed into the local copy record which branch each
 * condition took, and some of them are read back for clickability.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.syrotix.util.PeripheralCommand;

import com.dratalor.syrotix.R;

/**
 * Binds three mode toggles to the selected PeripheralCommand and lightOn, and hides modeFrontView while
 * the fan is on. There are no observed fields, so only the setters trigger rebinds.
 */
public class ModeSelectorBindingImpl extends ToggleControlsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 5 to 7 are the three mode containers found by id; slots 0 to 4 are the root layout,
     * modeFrontView and the three toggles.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_mode_otto, 5);
        sViewsWithIds.put(R.id.cl_mode_breeze, 6);
        sViewsWithIds.put(R.id.cl_mode_four, 7);
    }
    // dirty flags: 0x1 fanOn, 0x2 lightOn, 0x4 deviceViewModel, 0x8 invalidate all
    private long mDirtyFlags = -1L;

    public ModeSelectorBindingImpl(DataBindingComponent bindings, View root) {
        this(bindings, root, mapBindings(bindings, root, 8, sIncludes, sViewsWithIds));
    }
    private ModeSelectorBindingImpl(DataBindingComponent bindings, View root, Object[] bindingObjs) {
        // Passes 0 local fields, so the base class tracks no observables for this binding.
        super(bindings, root, 0
            , (ConstraintLayout) bindingObjs[6]
            , (ConstraintLayout) bindingObjs[7]
            , (ConstraintLayout) bindingObjs[5]
            , (ConstraintLayout) bindingObjs[0]
            , (ToggleButton) bindingObjs[3]
            , (ToggleButton) bindingObjs[2]
            , (ToggleButton) bindingObjs[4]
            , (View) bindingObjs[1]
            );
        this.modeLayout.setTag(null);
        this.breezeButton.setTag(null);
        this.ottoButton.setTag(null);
        this.turboButton.setTag(null);
        this.modeFrontView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of masks 0x9, 0xe and 0xc, so an invalidate-all pass updates every
                // bound view.
                mDirtyFlags = 0x8L;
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
    public void setFanOn(Boolean FanOn) {
        this.fanOn = FanOn;
        synchronized(this) {
            // Bit 0x1 falls only under mask 0x9, so a fan change touches modeFrontView and nothing
            // else.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setLightOn(Boolean LightOn) {
        this.lightOn = LightOn;
        synchronized(this) {
            // Bit 0x2 falls under 0xe but not 0xc, so a light change redraws backgrounds and
            // clickability but leaves the checked states as they are.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setDeviceViewModel(PeripheralCommand DeviceViewModel) {
        this.deviceViewModel = DeviceViewModel;
        synchronized(this) {
            // Bit 0x4 is in both 0xe and 0xc, so a new command updates backgrounds, clickability
            // and which toggle is checked.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; bits set while this pass runs start another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean fanOn = this.fanOn;
        java.lang.Boolean lightOn = this.lightOn;
        PeripheralCommand deviceViewModel = this.deviceViewModel;
        int fanOnViewGONEViewVISIBLE = 0;
        boolean lightOnBoolean = false;
        boolean deviceViewModelOtto = false;
        boolean deviceViewModelTurbo = false;
        boolean deviceViewModelBreeze = false;
        Drawable ottoToggleBackground = null;
        Drawable breezeToggleBackground = null;
        Drawable turboToggleBackground = null;
        boolean ottoToggleClickable = false;
        boolean breezeToggleClickable = false;
        boolean turboToggleClickable = false;

        // safeUnbox turns a null fanOn into false, so modeFrontView stays VISIBLE until fanOn is
        // true.
        if ((dirtyFlags & 0x9L) != 0) {

                // read fanOn == null ? false : fanOn
                boolean fanOnBoolean = ViewDataBinding.safeUnbox(fanOn);
            if((dirtyFlags & 0x9L) != 0) {
                if(fanOnBoolean) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }

                // read fanOn ? View.GONE : View.VISIBLE
                fanOnViewGONEViewVISIBLE = ((fanOnBoolean) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0xeL) != 0) {

                // read lightOn == null ? false : lightOn
                lightOnBoolean = ViewDataBinding.safeUnbox(lightOn);
                // Reference comparison against the enum constants. A null command matches none,
                // leaving all three toggles unchecked and clickable.
                deviceViewModelOtto = (deviceViewModel) == (PeripheralCommand.OTTO);
                deviceViewModelTurbo = (deviceViewModel) == (PeripheralCommand.TURBO);
                deviceViewModelBreeze = (deviceViewModel) == (PeripheralCommand.BREEZE);
            if((dirtyFlags & 0xeL) != 0) {
                // The 0x400, 0x10000 and 0x100000 bits from this branch feed the not-selected
                // checks that decide clickability further down.
                if(lightOnBoolean) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x100000L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {
                if(deviceViewModelOtto) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {
                if(deviceViewModelTurbo) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {
                if(deviceViewModelBreeze) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
        }
        // the 0x100000L, 0x400L and 0x10000L flags are only set while the light is off
        boolean ottoModeNotSelected = ((dirtyFlags & 0x100000L) != 0) && (deviceViewModel != PeripheralCommand.OTTO);
        // A toggle counts as selected and lit only when its command is the current one and the
        // light is on; in every other case the value is false.
        if ((dirtyFlags & 0xeL) != 0) {

                // read mode == OTTO ? lightOn : false
                boolean ottoSelectedLightOn = ((deviceViewModelOtto) ? (lightOnBoolean) : (false));
                // read mode == BREEZE ? lightOn : false
                boolean breezeSelectedLightOn = ((deviceViewModelBreeze) ? (lightOnBoolean) : (false));
                // read mode == TURBO ? lightOn : false
                boolean turboSelectedLightOn = ((deviceViewModelTurbo) ? (lightOnBoolean) : (false));
            if((dirtyFlags & 0xeL) != 0) {
                if(ottoSelectedLightOn) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {
                if(breezeSelectedLightOn) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {
                if(turboSelectedLightOn) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // Example: TURBO with the light on gives turbo_off for turboButton and the
                // switch-style drawables for the other two. With the light off, all three get
                // their switch-style drawables.
                ottoToggleBackground = AppCompatResources.getDrawable(this.ottoButton.getContext(), ((ottoSelectedLightOn) ? (R.drawable.otto_off) : (R.drawable.style_device_screen_otto_switch)));
                breezeToggleBackground = AppCompatResources.getDrawable(this.breezeButton.getContext(), ((breezeSelectedLightOn) ? (R.drawable.breeze_off) : (R.drawable.style_device_screen_breeze_switch)));
                turboToggleBackground = AppCompatResources.getDrawable(this.turboButton.getContext(), ((turboSelectedLightOn) ? (R.drawable.turbo_off) : (R.drawable.style_device_screen_turbo_switch)));
        }
        boolean breezeModeNotSelected = ((dirtyFlags & 0x400L) != 0) && (deviceViewModel != PeripheralCommand.BREEZE);
        boolean turboModeNotSelected = ((dirtyFlags & 0x10000L) != 0) && (deviceViewModel != PeripheralCommand.TURBO);
        if ((dirtyFlags & 0xeL) != 0) {

                breezeToggleClickable = ((lightOnBoolean) ? (true) : (breezeModeNotSelected));
                turboToggleClickable = ((lightOnBoolean) ? (true) : (turboModeNotSelected));
                // Light on makes every toggle clickable; light off leaves only the toggles whose
                // command is not selected clickable. Example: light off with BREEZE selected makes
                // breezeButton unclickable while ottoButton and turboButton stay clickable.
                ottoToggleClickable = ((!lightOnBoolean) ? (ottoModeNotSelected) : (true));
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Backgrounds and clickability are written together under 0xe, so they reflect the
            // same light and command snapshot.
            ViewBindingAdapter.setBackground(this.breezeButton, breezeToggleBackground);
            this.breezeButton.setClickable(breezeToggleClickable);
            ViewBindingAdapter.setBackground(this.ottoButton, ottoToggleBackground);
            this.ottoButton.setClickable(ottoToggleClickable);
            ViewBindingAdapter.setBackground(this.turboButton, turboToggleBackground);
            this.turboButton.setClickable(turboToggleClickable);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // Runs under 0xc only, so a light-only change does not re-check toggles. Only the
            // toggle equal to the command is checked, or none when the command is null.
            CompoundButtonBindingAdapter.setChecked(this.breezeButton, deviceViewModelBreeze);
            CompoundButtonBindingAdapter.setChecked(this.ottoButton, deviceViewModelOtto);
            CompoundButtonBindingAdapter.setChecked(this.turboButton, deviceViewModelTurbo);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            this.modeFrontView.setVisibility(fanOnViewGONEViewVISIBLE);
        }
    }
}
