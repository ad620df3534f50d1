/*
 * Binds a firmware update screen to a FotaViewModel. It shows the device's available and current
 * firmware versions, the release notes, the release date and the device name. executeBindings
 * reads the view model's selectedDevice field and registers an observer on it. A later change to
 * that field arrives in onFieldChange, sets bit 0x1 and triggers a fresh pass, so setViewModel
 * must be called for any text to appear. The back button's click is routed through onClick, which
 * calls markUpgradeStarted on the view model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableParcelable;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

import adapters.BindingAdapters;
import callback.BindingClickListener;

public class FirmwareUpdateBinding extends SettingsFragmentBinding implements BindingClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views with no binding expression, reached by id in slots 6 to 10. Slots 1 to 5 hold
        // tagged views and slot 0 holds the root.
        sViewsWithIds.put(R.id.textView, 6);
        sViewsWithIds.put(R.id.textView3, 7);
        sViewsWithIds.put(R.id.iv_icon, 8);
        sViewsWithIds.put(R.id.textView10, 9);
        sViewsWithIds.put(R.id.textView5, 10);
    }

    // Bits of pending changes; all set until the first binding pass
    private long dirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final View.OnClickListener clickListener;

    public FirmwareUpdateBinding(@NonNull DataBindingComponent component, @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 11, sIncludes, sViewsWithIds));
    }

    private FirmwareUpdateBinding(DataBindingComponent c, View root, Object[] bindings) {
        // Passes the views to the superclass in its parameter order, which differs from slot
        // order. The 1 is the single observed field, selectedDevice.
        super(c, root, 1,
                (Button) bindings[4],
                (ImageView) bindings[8],
                (TextView) bindings[6],
                (TextView) bindings[9],
                (TextView) bindings[5],
                (TextView) bindings[7],
                (TextView) bindings[10],
                (TextView) bindings[3],
                (TextView) bindings[2],
                (TextView) bindings[1]);

        this.backButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.valueText.setTag(null);
        this.detailText.setTag(null);
        this.actionText.setTag(null);
        this.footerText.setTag(null);

        setRootTag(root);
        // Wraps this binding as a plain View.OnClickListener created with listener id 1, so clicks
        // come back through onClick.
        this.clickListener = new BindingClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Property id 0 means the field's value was replaced, and that sets bit 0x1. Other property
     * ids are not handled.
     */
    private boolean onChangeDevice(@NonNull ObservableParcelable<Device> value, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x4 is a full refresh; it is also the only bit that wires the click listener.
            this.dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int id, Object value, int fieldId) {
        switch (id) {
            case 0:
                // Field 0 is the selectedDevice registration made in executeBindings. The cast is
                // unchecked and relies on that registration.
                return onChangeDevice((ObservableParcelable<Device>) value, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setViewModel(@Nullable FotaViewModel viewModel) {
        // Bit 0x2, together with property id 21. A new view model forces selectedDevice to be read
        // and registered again.
        this.mViewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final void onClick(int id, View view) {
        FotaViewModel vm = this.mViewModel;
        final boolean dirty = vm != null;
        if (dirty) {
            vm.markUpgradeStarted();
        }
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        FotaViewModel vm = this.mViewModel;

        String detailValue = null;
        String actionValue = null;
        String value = null;
        String footer = null;

        // Runs for a device change (0x1), a view-model change (0x2) or a full refresh (0x4).
        if ((flags & 0x7L) != 0L) {
            int majorUpdate = 0;
            int majorCurrent = 0;
            int minorUpdate = 0;
            int minorCurrent = 0;
            int revisionUpdate = 0;
            int revisionCurrent = 0;
            String releaseDate = null;
            ObservableField selectedDevice = vm != null ? vm.getSelectedDevice() : null;
            // Moves the observer on slot 0 to the current field. Passing null when there is no
            // view model drops any earlier registration.
            updateRegistration(0, selectedDevice);
            Device device = selectedDevice != null ? (Device) selectedDevice.get() : null;
            // With no device, every version part stays 0, so both version strings read 0.0.0 and
            // the text fields get null.
            if (device != null) {
                majorUpdate = device.getFirmwareVerMajorUpdate();
                majorCurrent = device.getFirmwareVerMajor();
                minorUpdate = device.getFirmwareVerMinorUpdate();
                minorCurrent = device.getFirmwareVerMinor();
                revisionUpdate = device.getFirmwareVerRevisionUpdate();
                revisionCurrent = device.getFirmwareVerRevision();
                value = device.getFirmwareUpdateReleaseNotes();
                releaseDate = device.getFirmwareUpdateReleaseDate();
                footer = device.getName();
            }

            // Builds major.minor.revision for each version. For example, update 2.5.1 and current
            // 2.4.0 give the detail text "2.5.1 | " plus the release date, and the action text the
            // current_version string, then "2.4.0 |  " and the same date.
            String updateVersion = majorUpdate + ".";
            String currentVersion = actionText.getResources().getString(R.string.current_version) + majorCurrent + ".";
            updateVersion += minorUpdate + ".";
            currentVersion += minorCurrent + ".";
            updateVersion += revisionUpdate;
            currentVersion += revisionCurrent;

            detailValue = updateVersion + " | " + releaseDate;
            actionValue = currentVersion + " |  " + releaseDate;
        }

        // The listener does not change between passes, so it is attached only on a full refresh.
        if ((flags & 0x4L) != 0L) {
            this.backButton.setOnClickListener(this.clickListener);
        }

        if ((flags & 0x7L) != 0L) {
            BindingAdapters.setText(this.valueText, value);
            BindingAdapters.setText(this.detailText, detailValue);
            BindingAdapters.setText(this.actionText, actionValue);
            BindingAdapters.setText(this.footerText, footer);
        }
    }

}
