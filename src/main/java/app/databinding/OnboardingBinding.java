/*
 * Declares the view fields and the view-model slot for a three-step device onboarding screen; the
 * views are located by the subclass and handed over through the constructor, which stores them in
 * final fields that the subclass later writes.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Holds views only; all binding logic and change tracking live in the subclass.
 */
public abstract class OnboardingBinding extends ViewDataBinding {
    @NonNull
    public final Button actionButton;
    @NonNull
    public final ConstraintLayout progressLayout;
    @NonNull
    public final ProgressBar progressBar1;
    @NonNull
    public final ProgressBar progressBar2;
    @NonNull
    public final RelativeLayout stepOneLayout;
    @NonNull
    public final RelativeLayout stepThreeLayout;
    @NonNull
    public final RelativeLayout stepTwoLayout;
    @NonNull
    public final TextView deviceNameText;
    @NonNull
    public final TextView stepCountText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView stepOneLabel;
    @NonNull
    public final TextView stepThreeLabel;
    @NonNull
    public final TextView stepTwoLabel;
    /**
     * Protected so the subclass can read the current model during each binding pass.
     */
    protected com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel viewModel;
    /**
     * Receives views already cast by the subclass; _localFieldCount is the number of observable
     * slots the subclass registers listeners on.
     */
    protected OnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button actionButton, ConstraintLayout progressLayout, ProgressBar progressBar1,
        ProgressBar progressBar2, RelativeLayout stepOneLayout, RelativeLayout stepThreeLayout,
        RelativeLayout stepTwoLayout, TextView deviceNameText, TextView stepCountText,
        TextView statusText, TextView stepOneLabel, TextView stepThreeLabel, TextView stepTwoLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.progressLayout = progressLayout;
        this.progressBar1 = progressBar1;
        this.progressBar2 = progressBar2;
        this.stepOneLayout = stepOneLayout;
        this.stepThreeLayout = stepThreeLayout;
        this.stepTwoLayout = stepTwoLayout;
        this.deviceNameText = deviceNameText;
        this.stepCountText = stepCountText;
        this.statusText = statusText;
        this.stepOneLabel = stepOneLabel;
        this.stepThreeLabel = stepThreeLabel;
        this.stepTwoLabel = stepTwoLabel;
    }

    /**
     * Implementations store the model and schedule a rebind so the views refresh from it.
     */
    public abstract void setViewModel(@Nullable com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel viewModel);
}
