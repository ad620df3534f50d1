/*
 * Binds the onboarding screen to a device discovery view model through four observables: the
 * association stage, two progress counters and the selected device. A stage from 0 to 3 drives the
 * three step circles, the "n / 3" counter, the status text and whether the action button is
 * enabled; the two counters feed the two progress bars. Changes set dirty bits, and
 * executeBindings takes and clears them in one step, then reads and writes only the groups those
 * bits select.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;
import adapters.BackgroundBindingAdapter;
import com.dratalor.syrotix.BR;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import resources.ContextDrawableHelper;

public class OnboardingBindingImpl extends OnboardingBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The progress container and the three step labels are found by id in slots 10 to 13; they
        // go to the superclass but executeBindings never writes to them.
        sViewsWithIds.put(R.id.cl_progress, 10);
        sViewsWithIds.put(R.id.tv_step_one, 11);
        sViewsWithIds.put(R.id.tv_step_two, 12);
        sViewsWithIds.put(R.id.tv_step_three, 13);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public OnboardingBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 14-slot array (indices 0 to 13) from the root view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private OnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 declares observable slots 0 to 3. Slot order differs from argument order: for
        // example bindings[9] is the button and bindings[1] the device name text.
        super(bindingComponent, root, 4
            , (Button) bindings[9]
            , (ConstraintLayout) bindings[10]
            , (ProgressBar) bindings[2]
            , (ProgressBar) bindings[3]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[5]
            , (TextView) bindings[1]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextView) bindings[11]
            , (TextView) bindings[13]
            , (TextView) bindings[12]
            );
        this.actionButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar1.setTag(null);
        this.progressBar2.setTag(null);
        this.stepOneLayout.setTag(null);
        this.stepThreeLayout.setTag(null);
        this.stepTwoLayout.setTag(null);
        this.deviceNameText.setTag(null);
        this.stepCountText.setTag(null);
        this.statusText.setTag(null);
        setRootTag(root);
        // Forces a full first pass so every view is set before any observable fires.
        invalidateAll();
    }
    // dirty flags: 0x1 current step, 0x2 second progress, 0x4 device, 0x8 first progress, 0x10 viewModel, 0x20 all
    private long dirtyFlags = -1L;
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs because 0x20 alone selects every view group.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local id matches updateRegistration below: 0 is associationStage (bit 0x1), 1 is
        // handshakeProgress (bit 0x2), 2 is selectedDevice (bit 0x4), 3 is associateProgress (bit
        // 0x8). Handler names do not follow this order, so match by id. Unknown ids return false.
        switch (localFieldId) {
        case 0 :
            return onStepOneChanged((ObservableInt) object, fieldId);
        case 1 :
            return onStepTwoChanged((ObservableInt) object, fieldId);
        case 2 :
            return onDeviceChanged((ObservableField<Device>) object, fieldId);
        case 3 :
            return onStepThreeChanged((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onStepOneChanged(ObservableInt StepOne, int fieldId) {
        // Only a whole-object change (BR._all) marks the group dirty.
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onStepTwoChanged(ObservableInt StepTwo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onDeviceChanged(ObservableField<Device> Device, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onStepThreeChanged(ObservableInt StepThree, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock lets changes that arrive mid-pass set bits for the
        // next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field declarations
        com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel viewModel = this.viewModel;
        int viewModelCurrentStepGet = 0;
        boolean stepThreeCurrent = false;
        java.lang.String stepCountString = null;
        Drawable stepOneBackground = null;
        int buttonTextColor = 0;
        Drawable stepThreeBackground = null;
        Drawable stepTwoBackground = null;
        int viewModelSecondProgressGet = 0;
        java.lang.String titleString = null;
        int viewModelFirstProgressGet = 0;
        boolean buttonEnabled = false;

        if ((dirtyFlags & 0x3fL) != 0) {

            // 0x31 is stage, view model or full refresh. Example, stage 2: circles one and two
            // enabled, three disabled, button disabled because 2 is not below 2, counter "2 / 3".
            // Stage 0 disables all circles, enables the button and shows "0 / 3"; a null model
            // reads as stage 0.
            if ((dirtyFlags & 0x31L) != 0) {
                // read viewModel.currentStep
                ObservableInt viewModelCurrentStep = (viewModel != null) ? viewModel.associationStage : null;
                updateRegistration(0, viewModelCurrentStep);
                if (viewModelCurrentStep != null) {
                    viewModelCurrentStepGet = viewModelCurrentStep.get();
                }
                boolean stepOneReached = viewModelCurrentStepGet >= 1;
                stepThreeCurrent = viewModelCurrentStepGet == 3;
                buttonEnabled = viewModelCurrentStepGet < 2;
                boolean stepThreeReached = viewModelCurrentStepGet >= 3;
                stepCountString = viewModelCurrentStepGet + " / 3";
                boolean stepTwoReached = viewModelCurrentStepGet >= 2;
                if ((dirtyFlags & 0x31L) != 0) {
                    if (stepOneReached) {
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                // Bit 0x100 is set whenever the stage is not 3; it makes the status string below
                // be built from the step-two check.
                if ((dirtyFlags & 0x31L) != 0) {
                    if (stepThreeCurrent) {
                        dirtyFlags |= 0x200L;
                    }
                    else {
                        dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    if (buttonEnabled) {
                        dirtyFlags |= 0x80L;
                    }
                    else {
                        dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    if (stepThreeReached) {
                        dirtyFlags |= 0x20000L;
                    }
                    else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    if (stepTwoReached) {
                        dirtyFlags |= 0x8000L;
                    }
                    else {
                        dirtyFlags |= 0x4000L;
                    }
                }

                stepOneBackground = stepOneReached
                        ? ContextDrawableHelper.getDrawable(stepOneLayout.getContext(), R.drawable.shape_circle_enabled)
                        : ContextDrawableHelper.getDrawable(stepOneLayout.getContext(), R.drawable.shape_circle_disabled);
                // The button text colour tracks the enabled state: pink while enabled, grey once
                // the stage reaches 2.
                buttonTextColor = getColorFromResource(actionButton, buttonEnabled ? R.color.pink_primary : R.color.grey);
                // Each circle gets the enabled or disabled shape from its own layout's context.
                Context stepThreeContext = stepThreeLayout.getContext();
                stepThreeBackground = stepThreeReached
                        ? ContextDrawableHelper.getDrawable(stepThreeContext, R.drawable.shape_circle_enabled)
                        : ContextDrawableHelper.getDrawable(stepThreeContext, R.drawable.shape_circle_disabled);
                stepTwoBackground = stepTwoReached
                        ? ContextDrawableHelper.getDrawable(stepTwoLayout.getContext(), R.drawable.shape_circle_enabled)
                        : ContextDrawableHelper.getDrawable(stepTwoLayout.getContext(), R.drawable.shape_circle_disabled);
            }
            // 0x32 is the second counter, view model or full refresh; a null model leaves the bar
            // value at 0.
            if ((dirtyFlags & 0x32L) != 0) {
                // read viewModel.secondProgress
                ObservableInt viewModelSecondProgress = (viewModel != null) ? viewModel.handshakeProgress : null;
                updateRegistration(1, viewModelSecondProgress);
                if (viewModelSecondProgress != null) {
                    viewModelSecondProgressGet = viewModelSecondProgress.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                // read viewModel.device
                ObservableField<Device> viewModelDevice = (viewModel != null) ? viewModel.selectedDevice : null;
                updateRegistration(2, viewModelDevice);
                Device viewModelDeviceGet = (viewModelDevice != null) ? viewModelDevice.get() : null;
                // A null device is handled by the ternary, but string concatenation then yields
                // the text "Onboarding null".
                titleString = "Onboarding " + (viewModelDeviceGet != null ? viewModelDeviceGet.getName() : null);
            }
            // 0x38 is the first counter, view model or full refresh; listener slot 3 follows this
            // observable.
            if ((dirtyFlags & 0x38L) != 0) {
                // read viewModel.firstProgress
                ObservableInt viewModelFirstProgress = (viewModel != null) ? viewModel.associateProgress : null;
                updateRegistration(3, viewModelFirstProgress);
                if (viewModelFirstProgress != null) {
                    viewModelFirstProgressGet = viewModelFirstProgress.get();
                }
            }
        }
        java.lang.String stepStatusString = null;
        // Only reached when the stage is not 3. Stage 2 picks associationTextTwo; stage 0, 1 or
        // anything above 3 picks please_wait.
        if ((dirtyFlags & 0x100L) != 0) {
            boolean stepTwoCurrent = viewModelCurrentStepGet == 2;
            if ((dirtyFlags & 0x100L) != 0) {
                if (stepTwoCurrent) {
                    dirtyFlags |= 0x800L;
                }
                else {
                    dirtyFlags |= 0x400L;
                }
            }
            stepStatusString = statusText.getResources().getString(stepTwoCurrent ? R.string.associationTextTwo : R.string.please_wait);
        }
        // Stage 3 shows associationTextThree; any other stage uses the string chosen just above.
        // Outside the 0x31 mask the status is not written.
        java.lang.String statusString = ((dirtyFlags & 0x31L) != 0)
                ? (stepThreeCurrent ? statusText.getResources().getString(R.string.associationTextThree) : stepStatusString)
                : null;

        // All stage-driven views are written together, since they all derive from the single stage
        // value read above.
        if ((dirtyFlags & 0x31L) != 0) {
            this.actionButton.setEnabled(buttonEnabled);
            this.actionButton.setTextColor(buttonTextColor);
            BackgroundBindingAdapter.setBackground(this.stepOneLayout, stepOneBackground);
            BackgroundBindingAdapter.setBackground(this.stepThreeLayout, stepThreeBackground);
            BackgroundBindingAdapter.setBackground(this.stepTwoLayout, stepTwoBackground);
            BindingAdapters.setText(this.stepCountText, stepCountString);
            BindingAdapters.setText(this.statusText, statusString);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // The first bar follows associateProgress and the second bar handshakeProgress, each
            // only when its own bit or a full refresh is dirty.
            this.progressBar1.setProgress(viewModelFirstProgressGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            this.progressBar2.setProgress(viewModelSecondProgressGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            BindingAdapters.setText(this.deviceNameText, titleString);
        }
    }
}
