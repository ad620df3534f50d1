/*
 * Binds a firmware update screen to its view model by tracking three observables (upload progress,
 * a finished flag and the selected device) plus the view model reference itself. Each change sets
 * a bit in dirtyFlags and asks for a rebind. executeBindings then takes and clears those bits in
 * one step, reads only the observables that feed dirty views, moves its change listeners onto
 * them, and writes text, visibility and progress. While the update runs the screen shows a
 * percentage and the live bar; once finished it shows the icon, a full bar and the device's
 * firmware version.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ObservableParcelable;

import adapters.BindingAdapters;
import com.dratalor.syrotix.BR;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import firmware.FirmwareProgress;

/**
 * The superclass constructor supplies actionButton, iconView, progressBar, titleText,
 * subtitleText, statusText and the time-remaining view; this class adds only the root layout and
 * the percent label.
 */
public class FirmwareUpdateBindingImpl extends FotaUpdateBinding  {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views listed here are found by id rather than by binding tag; the time-remaining view
        // goes into slot 8 and is handed to the superclass, but executeBindings never writes to
        // it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_time_remaining, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final TextView percentText;

    public FirmwareUpdateBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 9-slot array (indices 0 to 8) from the root view; the private
        // constructor casts each slot to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FirmwareUpdateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 declares the observable slots 0 to 2 that updateRegistration and onFieldChange
        // use.
        super(bindingComponent, root, 3
            , (Button) bindings[7]
            , (ImageView) bindings[4]
            , (ProgressBar) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            );
        // Clears the tag through which mapBindings located each bound view, once the view is held
        // in a field.
        this.actionButton.setTag(null);
        this.iconView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.percentText = (TextView) bindings[3];
        this.percentText.setTag(null);
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.statusText.setTag(null);
        // Links the root view to this binding before the first rebind is requested.
        setRootTag(root);
        // Forces a full first pass so every view gets a value even before any observable changes.
        invalidateAll();
    }
    // dirty flags: 0x1 progress, 0x2 update complete, 0x4 device, 0x8 viewModel, 0x10 all
    private long dirtyFlags = -1L;
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means at least one view still holds a stale value.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs because the full-refresh bit already selects every view
            // group, so the other bits add nothing.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onProgressChanged((ObservableField<FirmwareProgress>) object, fieldId);
        case 1 :
            return onUpdateSuccessChanged((ObservableBoolean) object, fieldId);
        case 2 :
            return onDeviceChanged((ObservableParcelable<Device>) object, fieldId);
        }
        return false;
    }
    private boolean onProgressChanged(ObservableField<FirmwareProgress> Progress, int fieldId) {
        // Only a whole-object change (BR._all) marks the group dirty; other property ids on the
        // observable are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onUpdateSuccessChanged(ObservableBoolean UpdateSuccess, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onDeviceChanged(ObservableParcelable<Device> Device, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.dratalor.syrotix.ui.viewmodel.FotaViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during this pass sets
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field declarations
        com.dratalor.syrotix.ui.viewmodel.FotaViewModel viewModel = this.viewModel;
        double viewModelProgressGetProgress = 0.0;
        java.lang.String percentString = null;
        boolean viewModelUpdateCompleteGet = false;
        java.lang.String titleString = null;
        int percentVisibility = 0;
        java.lang.String buttonString = null;
        ObservableField viewModelDevice = null;
        Device viewModelDeviceGet = null;
        java.lang.String viewModelDeviceGetName = null;
        FirmwareProgress viewModelProgressGet = null;
        int iconVisibility = 0;
        ObservableField<FirmwareProgress> viewModelProgress = null;
        int viewModelProgressInt = 0;

        // 0x1f covers the five base bits; extra bits are ORed into the local copy below only to
        // steer the later reads.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x19 is progress, view model or full refresh. Progress 42.7 becomes the int 42 and
            // the label "42%"; a null model or null progress gives 0 and "0%".
            if ((dirtyFlags & 0x19L) != 0) {
                // read viewModel.getUploadProgress()
                viewModelProgress = (viewModel != null) ? viewModel.getUploadProgress() : null;
                // Moves the slot-0 listener onto the current progress observable; with null the
                // slot simply stops listening.
                updateRegistration(0, viewModelProgress);
                viewModelProgressGet = (viewModelProgress != null) ? viewModelProgress.get() : null;
                if (viewModelProgressGet != null) {
                    viewModelProgressGetProgress = viewModelProgressGet.getProgress();
                }
                viewModelProgressInt = (int) viewModelProgressGetProgress;
                percentString = ("" + viewModelProgressInt) + "%";
            }

            // read viewModel.getUpgradeFinished()
            ObservableBoolean viewModelUpdateComplete = (viewModel != null) ? viewModel.getUpgradeFinished() : null;
            // The finished flag is read whenever any base bit is dirty, because the title, icon,
            // status and bar all branch on it; a null model counts as not finished.
            updateRegistration(1, viewModelUpdateComplete);
            if (viewModelUpdateComplete != null) {
                viewModelUpdateCompleteGet = viewModelUpdateComplete.get();
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModelUpdateCompleteGet) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x10000L;
                }
                else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x8000L;
                }
            }
            // Bit 0x400 is set only when the update is finished and a status-related bit is dirty;
            // it triggers the firmware version read below.
            if ((dirtyFlags & 0x1eL) != 0) {
                if (viewModelUpdateCompleteGet) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
            }
            // Bit 0x2000 is set only while the update is running and a bar-related bit is dirty;
            // it triggers the progress re-read below.
            if ((dirtyFlags & 0x1bL) != 0) {
                if (viewModelUpdateCompleteGet) {
                    dirtyFlags |= 0x4000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                }
            }

            if ((dirtyFlags & 0x1aL) != 0) {
                // 0x1a is finished flag, view model or full refresh. Both strings come from
                // resources, so they follow the current locale.
                titleString = titleText.getResources().getString(viewModelUpdateCompleteGet ? R.string.update_successful : R.string.updating_software);
                // The icon and the percent label are never shown together: finished shows the icon
                // and hides the percent, running does the reverse.
                iconVisibility = viewModelUpdateCompleteGet ? View.VISIBLE : View.GONE;
                percentVisibility = viewModelUpdateCompleteGet ? View.GONE : View.VISIBLE;
                buttonString = actionButton.getResources().getString(viewModelUpdateCompleteGet ? R.string.bt_done : R.string.cancel_update);
            }

            // 0x1c is device, view model or full refresh; a missing model or device leaves the
            // name null, which is then passed to the subtitle.
            if ((dirtyFlags & 0x1cL) != 0) {
                // read viewModel.getSelectedDevice()
                viewModelDevice = (viewModel != null) ? viewModel.getSelectedDevice() : null;
                updateRegistration(2, viewModelDevice);
                viewModelDeviceGet = (viewModelDevice != null) ? (Device) viewModelDevice.get() : null;
                viewModelDeviceGetName = (viewModelDeviceGet != null) ? viewModelDeviceGet.getName() : null;
            }
        }
        // progress is still needed for the bar while the update is running
        if ((dirtyFlags & 0x2000L) != 0) {
            // Needed when the flag changed but progress did not. Example: dirtyFlags 0x2 with the
            // update still running skips the 0x19 block, yet 0x1b matches and sets 0x2000, so
            // progress is read here and the bar keeps its real value instead of dropping to 0.
            if (viewModel != null) {
                viewModelProgress = viewModel.getUploadProgress();
            }
            updateRegistration(0, viewModelProgress);
            if (viewModelProgress != null) {
                viewModelProgressGet = viewModelProgress.get();
            }
            // Falls back to the value already read above, which stays 0.0 when no progress object
            // exists.
            viewModelProgressInt = (int) ((viewModelProgressGet != null) ? viewModelProgressGet.getProgress() : viewModelProgressGetProgress);
        }
        java.lang.String versionString = null;
        // Example: a device at firmware 2, 5, 1 produces the current-version string, a newline,
        // then "2.5.1"; a null device produces "0.0.0".
        if ((dirtyFlags & 0x400L) != 0) {
            if (viewModel != null) {
                viewModelDevice = viewModel.getSelectedDevice();
            }
            updateRegistration(2, viewModelDevice);
            if (viewModelDevice != null) {
                viewModelDeviceGet = (Device) viewModelDevice.get();
            }
            int firmwareVerMinor = 0;
            int firmwareVerRevision = 0;
            int firmwareVerMajor = 0;
            if (viewModelDeviceGet != null) {
                firmwareVerMinor = viewModelDeviceGet.getFirmwareVerMinor();
                firmwareVerRevision = viewModelDeviceGet.getFirmwareVerRevision();
                firmwareVerMajor = viewModelDeviceGet.getFirmwareVerMajor();
            }
            versionString = statusText.getResources().getString(R.string.current_version) + "\n" + firmwareVerMajor
                    + "." + firmwareVerMinor + "." + firmwareVerRevision;
        }
        // While running the status is the update_info string; once finished it is versionString,
        // which is built because 0x400 is set under the same condition (finished and 0x1e dirty).
        java.lang.String statusString = ((dirtyFlags & 0x1eL) != 0)
                ? (!viewModelUpdateCompleteGet ? statusText.getResources().getString(R.string.update_info) : versionString)
                : null;
        // The bar is forced to 100 once finished, otherwise it shows the truncated progress;
        // outside the 0x1b mask the value is not applied.
        int progressValue = ((dirtyFlags & 0x1bL) != 0) ? (viewModelUpdateCompleteGet ? 100 : viewModelProgressInt) : 0;

        // Each group of views is written only when its own mask is dirty, so unrelated changes
        // leave those views untouched.
        if ((dirtyFlags & 0x1aL) != 0) {
            BindingAdapters.setText(this.actionButton, buttonString);
            this.iconView.setVisibility(iconVisibility);
            this.percentText.setVisibility(percentVisibility);
            BindingAdapters.setText(this.titleText, titleString);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // percentString is computed only in the 0x19 block, matching this mask, so it is never
            // null here unless the concatenation path was skipped.
            BindingAdapters.setText(this.percentText, percentString);
        }
        if ((dirtyFlags & 0x1bL) != 0) {
            this.progressBar.setProgress(progressValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            BindingAdapters.setText(this.subtitleText, viewModelDeviceGetName);
        }
        if ((dirtyFlags & 0x1eL) != 0) {
            BindingAdapters.setText(this.statusText, statusString);
        }
    }
}
