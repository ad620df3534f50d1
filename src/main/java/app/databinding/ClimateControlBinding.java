/*
 * Binds a screen's root view to a PeripheralCommand item and to enabled and visible flags, and
 * passes these values on to three included layouts. Each setter stores its value, sets a dirty bit
 * and requests a rebind. executeBindings then sets the shuffle button's visibility, clickability
 * and image, forwards values into the included bindings and runs their pending work. invalidateAll
 * and hasPendingBindings also reach into the three includes, so a full refresh or a pending check
 * covers the whole tree.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import app.syrotix.util.PeripheralCommand;

import com.dratalor.syrotix.R;

public class ClimateControlBinding extends LightFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;

    static {
        // Slot 2, the container, holds three included layouts at slots 3, 4 and 5. The 15 matches
        // the slot count passed to mapBindings: the root at 0, partyButton at 1, the container,
        // the includes and the nine ids below.
        INCLUDES = new ViewDataBinding.IncludedLayouts(15);
        INCLUDES.setIncludes(2
                , new String[] {"layout_modes_light", "comp_light_brightness", "comp_light_temperature"}
                , new int[] {3 , 4 , 5}
                , new int[] {R.layout.layout_modes_light
                    , R.layout.comp_light_brightness, R.layout.comp_light_temperature});

        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.topPanel, 6);
        VIEW_IDS.put(R.id.tv_mode_text, 7);
        VIEW_IDS.put(R.id.tv_brightness_label, 8);
        VIEW_IDS.put(R.id.tv_brightness, 9);
        VIEW_IDS.put(R.id.iv_temp, 10);
        VIEW_IDS.put(R.id.tv_temperature, 11);
        VIEW_IDS.put(R.id.iv_humidity, 12);
        VIEW_IDS.put(R.id.tv_humidity, 13);
        VIEW_IDS.put(R.id.sv_device_screen, 14);
    }


    /**
     * Bits: 0x1, 0x2 and 0x4 are set by the three include handlers in onFieldChange; 0x8 is item,
     * 0x10 is enabled, 0x20 is visible and 0x40 is a full refresh. Every mask in executeBindings
     * includes 0x40.
     */
    private long dirtyFlags;
    private final LinearLayout rootLayout;


    public ClimateControlBinding(DataBindingComponent bindingComponent, View lightFragment) {
        this(bindingComponent, lightFragment, mapBindings(bindingComponent, lightFragment, 15,
                INCLUDES, VIEW_IDS));
    }

    private ClimateControlBinding(DataBindingComponent bindingComponent, View lightFragment,
                                  Object[] _bindings) {
        // Declares 3 observable fields, one for each case in onFieldChange.
        super(bindingComponent, lightFragment, 3,
                (LinearLayout) _bindings[2], (ToggleSettingsBinding) _bindings[3],
                (ImageButton) _bindings[1], (ImageView) _bindings[12],
                (ImageView) _bindings[10], (FanControlsBinding) _bindings[4],
                (BrightnessSliderBinding) _bindings[5], (ScrollView) _bindings[14],
                (ConstraintLayout) _bindings[6], (TextView) _bindings[9],
                (TextView) _bindings[8], (TextView) _bindings[13],
                (TextView) _bindings[7], (TextView) _bindings[11]);
        this.dirtyFlags = -1L;

        container.setTag(null);

        // Links each include to this binding so that rebind requests from the include go through
        // this binding.
        setContainedBinding(this.guestPhoneBinding);
        this.partyButton.setTag(null);
        setContainedBinding(this.brightnessControl);
        setContainedBinding(this.temperatureControl);
        this.rootLayout = (LinearLayout) _bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(lightFragment);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets only the full-refresh bit, then invalidates each include as well, so the
            // executeBindingsOn calls at the end of the next pass rebind them too.
            this.dirtyFlags = 0x40L;
        }
        this.guestPhoneBinding.invalidateAll();
        this.brightnessControl.invalidateAll();
        this.temperatureControl.invalidateAll();

        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks this binding's own bits under the lock first; if none are set, pending work in
        // any include still counts.
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return this.guestPhoneBinding.hasPendingBindings() || this.brightnessControl.hasPendingBindings()
                || this.temperatureControl.hasPendingBindings();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object _obj, int _variableId) {
        // Routes each local field slot to the handler that sets its bit. Any other slot is ignored
        // and reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeModesInclude(((FanControlsBinding) _obj), _variableId);
            case 1 :
                return onChangeBrightnessInclude(((BrightnessSliderBinding) _obj), _variableId);
            case 2 :
                return onChangeTemperatureInclude(((ToggleSettingsBinding) _obj), _variableId);
        }
        return false;
    }
    private boolean onChangeModesInclude(FanControlsBinding ModesInclude, int fieldId) {
        // field id 0 means every property of the observable changed
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBrightnessInclude(BrightnessSliderBinding BrightnessInclude, int fieldId) {
        // As above, only fieldId 0, a change of the whole observable, sets a bit; other ids return
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTemperatureInclude(ToggleSettingsBinding TemperatureInclude, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setEnabled(Boolean Enabled) {
        // Bit 0x10 only records the change; the three includes receive the value in the next
        // executeBindings pass.
        this.enabled = Enabled;
        synchronized(this) {
            this.dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setItem(PeripheralCommand Item) {
        // Stored in lightItem. executeBindings compares it by identity with
        // PeripheralCommand.PARTY.
        this.lightItem = Item;
        synchronized(this) {
            this.dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setVisible(Boolean Visible) {
        this.visible = Visible;
        synchronized(this) {
            this.dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so a setter called during this pass marks work for
        // the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PeripheralCommand item = this.lightItem;
        Boolean enabled = this.enabled;
        Boolean visible = this.visible;
        boolean shuffleButtonClickable = false;
        int shuffleButtonVisibility = 0;
        Drawable shuffleButtonDrawable = null;

        // Mask 0x48 means item changed or a full refresh. The raw View values are used: 0
        // (VISIBLE) only for PARTY, and 8 (GONE) for any other item, null included.
        if ((dirtyFlags & 0x48L) != 0) {

                boolean partyModeBool = item == PeripheralCommand.PARTY;
            if((dirtyFlags & 0x48L) != 0) {
                if(partyModeBool) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }

                // the shuffle button is only shown in party mode
                if (partyModeBool) {
                    shuffleButtonVisibility = 0;
                }
                else {
                    shuffleButtonVisibility = 8;
                }
        }
        if ((dirtyFlags & 0x60L) != 0) {

                // Mask 0x60 means visible changed or a full refresh. A null value unboxes to
                // false, which leaves the button clickable with ic_shuffle_btn; true makes it
                // unclickable and shows ic_shuffle_btn_off.
                boolean visibleBool = ViewDataBinding.safeUnbox(visible);
            if((dirtyFlags & 0x60L) != 0) {
                if(visibleBool) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                shuffleButtonClickable = !visibleBool;
                if (visibleBool) {
                    shuffleButtonDrawable = AppCompatResources.getDrawable(partyButton.getContext(), R.drawable.ic_shuffle_btn_off);
                }
                else {
                    shuffleButtonDrawable = AppCompatResources.getDrawable(partyButton.getContext(), R.drawable.ic_shuffle_btn);
                }
        }
        // batch finished
        if ((dirtyFlags & 0x50L) != 0) {

            // Mask 0x50 means enabled changed or a full refresh. The same possibly null Boolean
            // goes to all three includes under each include's own setter name.
            this.guestPhoneBinding.setPushEnabled(enabled);
            this.brightnessControl.setFanOn(enabled);
            this.temperatureControl.setOn(enabled);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            // The first include gets the item here and the visible flag as its muted value below.
            this.guestPhoneBinding.setSettings(item);
            this.partyButton.setVisibility(shuffleButtonVisibility);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            this.guestPhoneBinding.setMuted(visible);
            this.partyButton.setClickable(shuffleButtonClickable);
            ImageViewBindingAdapter.setImageDrawable(this.partyButton, shuffleButtonDrawable);
        }
        // Runs each include's pending bindings now, after the values above were pushed in, so the
        // parent and its children update in the same pass.
        ViewDataBinding.executeBindingsOn(guestPhoneBinding);
        ViewDataBinding.executeBindingsOn(brightnessControl);
        ViewDataBinding.executeBindingsOn(temperatureControl);
    }
}
