/*
 * Drives three mode toggle buttons (party, relax and TV) and a divider from three variables: the
 * selected PeripheralCommand, a mute flag and a push flag. The setters set dirty bits 0x1
 * (settings), 0x2 (pushEnabled) and 0x4 (muted), invalidateAll sets 0x8, and each requests a
 * rebind. executeBindings tests masks built from those bits: 0xd (settings, muted or all) updates
 * button backgrounds and clickability, 0x9 updates checked state and 0xa updates divider
 * visibility. Bits such as 0x4000 are set in the local mask within the same pass to decide which
 * clickability values get computed.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

import adapters.BackgroundBindingAdapter;
import adapters.CheckedBindingAdapter;
import resources.ContextDrawableHelper;
import app.syrotix.util.PeripheralCommand;

public class ModeControlsBindingImpl extends ToggleSettingsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every view in this layout is reached through its binding tag rather than an id.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;

    public ModeControlsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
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
            // 0x8 alone makes every masked block below run, since 0xd, 0xa and 0x9 all include it.
            this.mDirtyFlags = 0x8L;
        }
        this.requestRebind();
    }

    @Override
    public void setPushEnabled(Boolean pushEnabled) {
        // Each setter stores its value before marking its bit, so a pass that sees the bit also
        // sees the value.
        this.mPushEnabled = pushEnabled;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setSettings(PeripheralCommand settings) {
        this.mSettings = settings;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setMuted(Boolean muted) {
        this.mMuted = muted;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;

        }
        PeripheralCommand settings = mSettings;
        Boolean pushEnabled = mPushEnabled;
        Boolean muted = mMuted;

        boolean tvSelected = false;
        boolean relaxSelected = false;
        boolean partySelected = false;
        int binderOffPushEnabled = 0;
        boolean tvClickable = false;
        boolean relaxClickable = false;
        boolean partyClickable = false;
        boolean flag = false;
        boolean binderOffMuted = false;
        boolean partyMuted = false;
        boolean tvMuted = false;
        boolean relaxMuted = false;
        Drawable partyDrawable = null;
        Drawable tvDrawable = null;
        Drawable relaxDrawable = null;

        if ((dirtyFlags & 0xdL) != 0L) {

            // Reference comparison is enough for enum constants; a null settings value matches no
            // mode, so no button is checked.
            tvSelected = settings == PeripheralCommand.TV;
            relaxSelected = settings == PeripheralCommand.RELAX;
            partySelected = settings == PeripheralCommand.PARTY;
            // A null muted value counts as not muted.
            flag = safeUnbox(muted);
            binderOffMuted = flag;
            if ((dirtyFlags & 0xdL) != 0L) {
                dirtyFlags |= (tvSelected) ? 0x80L : 0x40L;
            }
            if ((dirtyFlags & 0xdL) != 0L) {
                dirtyFlags |= (relaxSelected) ? 0x20000L : 0x10000L;
            }
            if ((dirtyFlags & 0xdL) != 0L) {
                dirtyFlags |= (partySelected) ? 0x20L : 0x10L;
            }
            // Not muted sets 0x1000, 0x4000 and 0x40000, which later allow each button's
            // clickability to be computed from the selection; muted sets the other group instead.
            if ((dirtyFlags & 0xdL) != 0L) {
                if (flag) {
                    dirtyFlags |= 0x2000L | 0x8000L | 0x80000L;
                } else {
                    dirtyFlags |= 0x1000L | 0x4000L | 0x40000L;
                }
            }
        }
        if ((dirtyFlags & 0xaL) != 0L) {

            final boolean pushEnabledBoolean = safeUnbox(pushEnabled);
            // Push enabled hides the divider with 8 (View.GONE); false or null keeps it visible
            // with 0.
            binderOffPushEnabled = (pushEnabledBoolean) ? 8 : 0;
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= pushEnabledBoolean ? 0x200000L : 0x100000L;
            }
        }
        if ((dirtyFlags & 0x4000L) != 0L) {

            // Computed only when not muted: the button of the selected mode becomes non-clickable
            // and the others stay clickable.
            tvClickable = settings != PeripheralCommand.TV;
        }
        if ((dirtyFlags & 0xdL) != 0L) {

            // A button shows its off drawable only when it is both the selected mode and muted;
            // unselected buttons keep their normal mode drawable.
            partyMuted = binderOffMuted && partySelected;
            tvMuted = binderOffMuted && tvSelected;
            relaxMuted = binderOffMuted && relaxSelected;
            if ((dirtyFlags & 0xdL) != 0L) {
                dirtyFlags |= partyMuted ? 0x200L : 0x100L;
            }
            if ((dirtyFlags & 0xdL) != 0L) {
                dirtyFlags |= tvMuted ? 0x800L : 0x400L;
            }
            if ((dirtyFlags & 0xdL) != 0L) {
                dirtyFlags |= relaxMuted ? 0x800000L : 0x400000L;
            }

            // Example: settings RELAX with muted true give relax_off for the relax button, and
            // mode_party and mode_tv for the other two.
            partyDrawable = ContextDrawableHelper.getDrawable(partyButton.getContext(),
                    partyMuted ? R.drawable.party_off : R.drawable.mode_party);

            tvDrawable = (tvMuted) ?
                    ContextDrawableHelper.getDrawable(tvButton.getContext(),
                            R.drawable.tv_off) : ContextDrawableHelper.getDrawable(tvButton.getContext(), R.drawable.mode_tv);

            relaxDrawable = ContextDrawableHelper.getDrawable(relaxButton.getContext(),
                    relaxMuted ? R.drawable.relax_off : R.drawable.mode_relax);
        }
        if ((dirtyFlags & 0x1000L) != 0L) {

            relaxClickable = settings != PeripheralCommand.RELAX;
        }
        if ((dirtyFlags & 0x40000L) != 0L) {

            partyClickable = settings != PeripheralCommand.PARTY;
        }
        if ((dirtyFlags & 0xdL) != 0L) {

            // While muted every mode button stays clickable; otherwise the selected mode is not.
            if (binderOffMuted) {
                partyClickable = true;
            }
            if (binderOffMuted) {
                tvClickable = true;
            }
            if (binderOffMuted) {
                relaxClickable = true;
            }
        }

        // Example: settings TV and not muted leave TV non-clickable while party and relax stay
        // clickable; once muted, all three are clickable and TV shows tv_off.
        if ((dirtyFlags & 0xdL) != 0L) {

            BackgroundBindingAdapter.setBackground(this.partyButton, partyDrawable);
            this.partyButton.setClickable(partyClickable);
            BackgroundBindingAdapter.setBackground(this.relaxButton, relaxDrawable);
            this.relaxButton.setClickable(relaxClickable);
            BackgroundBindingAdapter.setBackground(this.tvButton, tvDrawable);
            this.tvButton.setClickable(tvClickable);
        }
        if ((dirtyFlags & 0x9L) != 0L) {

            // Checked state follows the selection alone, so a muted selected button stays checked.
            CheckedBindingAdapter.setChecked(this.partyButton, partySelected);
            CheckedBindingAdapter.setChecked(this.relaxButton, relaxSelected);
            CheckedBindingAdapter.setChecked(this.tvButton, tvSelected);
        }
        if ((dirtyFlags & 0xaL) != 0L) {

            this.divider.setVisibility(binderOffPushEnabled);
        }
    }

    private ModeControlsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 3 are the toggle buttons and slot 4 is the divider, cast in the order the
        // superclass constructor expects.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (ToggleButton) bindings[2]
                , (ToggleButton) bindings[3]
                , (ToggleButton) bindings[1]
                , (View) bindings[4]
        );
        this.root.setTag(null);
        this.partyButton.setTag(null);
        this.relaxButton.setTag(null);
        this.tvButton.setTag(null);
        this.divider.setTag(null);
        setRootTag(root);
        // Runs last so that the first full pass sees every field already assigned.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
