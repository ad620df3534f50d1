/*
 * Keeps an OTP entry screen in step with a user account view model. setViewModel and the three
 * observable callbacks each set one dirty bit, and executeBindings re-reads only the parts whose
 * bits are set, re-registering listeners on whatever observables the current model holds.
 * Readiness swaps the verify button for the progress button and picks the info and title strings,
 * and the otp value fills the PIN field. The countdown shows as seconds on an unclickable resend
 * button until it reaches zero; the button then shows the resend label and becomes clickable.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

/**
 * Binds the OTP screen to three observables on UserAccountViewModel: isReady, otp and
 * resendCountdown.
 */
public class PhoneOtpBinding extends PhoneOtpFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views referenced only by id take slots 7 to 12; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nsv_container, 7);
        sViewsWithIds.put(R.id.cl_auth, 8);
        sViewsWithIds.put(R.id.imageView7, 9);
        sViewsWithIds.put(R.id.tv_phone_number, 10);
        sViewsWithIds.put(R.id.toolbar_simple, 11);
        sViewsWithIds.put(R.id.toolbar_shadow, 12);
    }
    // views
    private final ConstraintLayout mRootLayout;

    public PhoneOtpBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private PhoneOtpBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observer slots, one for each observable this screen reads from the view model.
        super(bindingComponent, root, 3
                , (android.widget.Button) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (com.dratalor.syrotix.utils.CircularProgressButton) bindings[1]
                , (com.dratalor.syrotix.utils.PinEntryEditText) bindings[4]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ScrollView) bindings[7]
                , (android.widget.Button) bindings[5]
                , (android.view.View) bindings[12]
                , (androidx.appcompat.widget.Toolbar) bindings[11]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[10]
        );
        this.verifyButton.setTag(null);
        this.progressButton.setTag(null);
        this.otpInput.setTag(null);
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.resendButton.setTag(null);
        this.tvInfo.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // The pass this schedules is also the first to register listeners on the view model's
        // observables.
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            // Bit layout: 0x1 isReady, 0x2 otp, 0x4 countdown, 0x8 viewModel, 0x10
            // everything. For example, mask 0x19 means isReady, viewModel or everything.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls in executeBindings (0 isReady, 1 otp, 2
        // resendCountdown); an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeObservableBoolean((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeObservableText((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeObservableInt((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeObservableBoolean(ObservableBoolean observableField, int fieldId) {
        // Only fieldId 0 marks the observable dirty; the same rule holds for the otp and countdown
        // handlers below.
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
    private boolean onChangeObservableText(ObservableField<String> observableField, int fieldId) {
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
    private boolean onChangeObservableInt(ObservableInt observableField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    public void setViewModel(UserAccountViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in all three masks, so a new model makes the next pass re-read and
            // re-register every observable.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are read and zeroed under the lock; a callback that fires mid-pass sets its bit
            // again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserAccountViewModel viewModel = mViewModel;
        ObservableBoolean viewModelIsReady = null;
        boolean isReady = false;
        int progressVisibility = 0;
        int backVisibility = 0;
        java.lang.String infoText = null;
        java.lang.String titleText = null;
        ObservableField<String> viewModelOtp = null;
        java.lang.String otp = null;
        ObservableInt viewModelReSendCountdown = null;
        int resendCountdown = 0;
        boolean resendCountdownGetZero = false;
        java.lang.String countdownText = null;
        java.lang.String resendText = null;

        // Mask 0x1f is any of the five bits; each inner block narrows to its own observable's bit
        // plus 0x8 and 0x10.
        if ((dirtyFlags & 0x1fL) != 0) {
            if((dirtyFlags & 0x19L) != 0) {
                    // A null model leaves isReady false, so the screen shows the not-ready state.
                    if(viewModel != null) {
                            // read viewModel.isReady
                            viewModelIsReady = viewModel.isReady;
                        }
                    // Binds slot 0 to the current isReady, dropping the listener on any earlier
                    // one; a null argument leaves the slot unobserved.
                    this.updateRegistration(0, viewModelIsReady);


                    if(viewModelIsReady != null) {
                            // read viewModel.isReady.get()
                            isReady = viewModelIsReady.get();
                        }
                // Bits 0x80 to 0x4000 only record the branch taken in this local copy and are
                // never read again.
                if((dirtyFlags & 0x19L) != 0) {
                    if(isReady) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                }
                // INVISIBLE keeps the progress button's layout space, while the verify button uses
                // GONE and gives its space up.
                progressVisibility = isReady ? View.VISIBLE : View.INVISIBLE;
                infoText = isReady ? this.tvInfo.getResources().getString(R.string.otp_info_text)
                        : this.tvInfo.getResources().getString(R.string.otp_info_next);
                java.lang.String titlePrefix = isReady ? this.tvTitle.getResources().getString(R.string.waiting_for)
                        : this.tvTitle.getResources().getString(R.string.please_enter);
                backVisibility = isReady ? View.GONE : View.VISIBLE;
                // Example: isReady true builds the waiting_for string, a space, then the
                // otp_verification string; false puts please_enter first.
                titleText = titlePrefix + " " + this.tvTitle.getResources().getString(R.string.otp_verification);
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if(viewModel != null) {
                        // read viewModel.otp
                        viewModelOtp = viewModel.otp;
                    }
                // Slot 1 follows the current otp field the same way slot 0 follows isReady.
                this.updateRegistration(1, viewModelOtp);


                if(viewModelOtp != null) {
                        // read viewModel.otp.get()
                        otp = viewModelOtp.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if(viewModel != null) {
                        // read viewModel.resendCountdown
                        viewModelReSendCountdown = viewModel.resendCountdown;
                    }
                // A null model or countdown field leaves the count at 0, which makes resend
                // clickable.
                this.updateRegistration(2, viewModelReSendCountdown);


                if(viewModelReSendCountdown != null) {
                        // read viewModel.resendCountdown.get()
                        resendCountdown = viewModelReSendCountdown.get();
                    }
                // read viewModel.resendCountdown.get() == 0
                resendCountdownGetZero = resendCountdown == 0;
                // Bit 0x20 marks a non-zero countdown and is the one branch bit read back, to
                // build the seconds text.
                if((dirtyFlags & 0x1cL) != 0) {
                    if(resendCountdownGetZero) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
            }
        }
        // Example: a countdown of 30 gives "30s", and a negative value such as -1 gives "-1s".
        if ((dirtyFlags & 0x20L) != 0) {
            // read viewModel.resendCountdown.get() + "s"
            countdownText = String.valueOf(resendCountdown) + "s";
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // At zero the button shows the resendCode string; otherwise it shows countdownText,
            // which bit 0x20 guarantees was built.
            resendText = resendCountdownGetZero ? this.resendButton.getResources().getString(R.string.resendCode) : countdownText;
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Both visibilities flip together with readiness, so exactly one of the verify and
            // progress buttons shows.
            this.verifyButton.setVisibility(backVisibility);
            this.progressButton.setVisibility(progressVisibility);
            TextViewBindingAdapter.setText(this.tvInfo, infoText);
            TextViewBindingAdapter.setText(this.tvTitle, titleText);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // The PIN field shows otp, and a null value clears the field.
            TextViewBindingAdapter.setText(this.otpInput, otp);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // Clickable only at exactly 0; any other count, negative included, keeps the button
            // unclickable.
            this.resendButton.setClickable(resendCountdownGetZero);
            TextViewBindingAdapter.setText(this.resendButton, resendText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
