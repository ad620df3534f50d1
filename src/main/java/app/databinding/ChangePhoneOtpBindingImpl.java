/*
 * Binds a UserAccountViewModel to the OTP screen. The isReady flag drives the verify button, the
 * progress button and the prompt text; the otp field fills the PIN entry; the resendCountdown
 * value drives the resend label. The constructor maps the layout into a 13-slot array and
 * schedules a full bind. setViewModel and the three onChange handlers only set bits in mDirtyFlags
 * and request a rebind. executeBindings later snapshots and clears those bits under the lock,
 * re-reads only the observables whose masks match, re-registers them and writes just the affected
 * views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public class ChangePhoneOtpBindingImpl extends ChangePhoneOtpBinding {

  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Layout ids for views without binding tags, mapped to slots 6 to 12 of the bindings array.
   * Slots 0 to 5 are the tagged views that mapBindings finds by tag.
   */
  private static final SparseIntArray sViewsWithIds;

  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  // bits 0-2: observables of the view model, bit 3: view model, bit 4: invalidateAll
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tb_phone_auth, 6);
    sViewsWithIds.put(R.id.nsv_container, 7);
    sViewsWithIds.put(R.id.cl_auth, 8);
    sViewsWithIds.put(R.id.imageView7, 9);
    sViewsWithIds.put(R.id.tv_title_msg, 10);
    sViewsWithIds.put(R.id.tv_phone_number, 11);
    sViewsWithIds.put(R.id.tv_info, 12);
  }

  public ChangePhoneOtpBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent,
      final View root) {
    // 13 is the size of the bindings array and covers the slots 0 to 12 cast below.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13,
                sIncludes, sViewsWithIds));
  }
  private ChangePhoneOtpBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
    // 3 is the number of observable registrations: isReady, otp and resendCountdown use local
    // field ids 0, 1 and 2.
    super(bindingComponent, root, 3
        , (android.widget.Button) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
        , (com.dratalor.syrotix.utils.CircularProgressButton) bindings[4]
        , (com.dratalor.syrotix.utils.PinEntryEditText) bindings[2]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ScrollView) bindings[7]
        , (android.widget.TextView) bindings[3]
        , (android.view.View) bindings[6]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[10]
        );
    // Drops the binding tags that mapBindings matched on; the views stay reachable through the
    // fields.
    this.btnVerify.setTag(null);
    this.etLogin.setTag(null);
    this.etOtp.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvResend.setTag(null);
    this.textView.setTag(null);
    // Tags the root with this binding so DataBindingUtil.getBinding(root) can find it.
    // invalidateAll then schedules the first full bind.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment, not OR. 0x10 alone matches every mask in executeBindings (0x19, 0x1a
        // and 0x1c), so all views are rebound.
        mDirtyFlags = 0x10L;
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
  public void setViewModel(UserAccountViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Bit 0x8 is in all three masks, so a new view model causes every observable to be re-read
        // and re-registered.
        mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the id passed to updateRegistration in executeBindings; any other id reports
    // no change.
    switch (localFieldId) {
      case 0 :
        return onChangeIsLoading((androidx.databinding.ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeOtp((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeTimer((androidx.databinding.ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeIsLoading(androidx.databinding.ObservableBoolean IsLoading, int fieldId) {
    // Only fieldId 0 counts as a change here. Any other id returns false and requests no rebind;
    // the same holds for the otp and timer handlers.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeOtp(androidx.databinding.ObservableField<java.lang.String> Otp, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTimer(androidx.databinding.ObservableInt Timer, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock. A change that arrives while views are being written
      // then sets fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    UserAccountViewModel viewModel = mViewModel;
    androidx.databinding.ObservableBoolean IsLoading = null;
    boolean IsLoadingGet = false;
    androidx.databinding.ObservableField<java.lang.String> Otp = null;
    java.lang.String viewModelOtpGet = null;
    androidx.databinding.ObservableInt Timer = null;
    int timerGet = 0;
    boolean timerGetSuccess = false;
    java.lang.String textViewText = null;
    java.lang.String timerText = null;
    java.lang.String tvResendText = null;
    int btnVerifyVisibility = 0;
    int etLoginVisibility = 0;

    // 0x19 covers isReady, the view model and invalidateAll; 0x1a covers otp; 0x1c covers
    // resendCountdown. Example: if only otp changed, the flags are 0x2, so only the PIN text is
    // rewritten.
    if ((dirtyFlags & 0x1fL) != 0) {
      if ((dirtyFlags & 0x19L) != 0) {

          if (viewModel != null) {
              // read viewModel.isLoading
              IsLoading = viewModel.isReady;
          }
          // With a null view model, IsLoading stays null and IsLoadingGet stays false, so the
          // verify button shows and the prompt uses please_enter.
          updateRegistration(0, IsLoading);

          if (IsLoading != null) {
              // read viewModel.isLoading.get()
              IsLoadingGet = IsLoading.get();
          }
          if((dirtyFlags & 0x19L) != 0) {
              if(IsLoadingGet) {
                      dirtyFlags |= 0x100L;
                      dirtyFlags |= 0x400L;
                      dirtyFlags |= 0x1000L;
              }
              else {
                      dirtyFlags |= 0x80L;
                      dirtyFlags |= 0x200L;
                      dirtyFlags |= 0x800L;
              }
          }

          // INVISIBLE keeps etLogin's space in the layout while it is hidden, whereas btnVerify
          // below uses GONE and gives up its space.
          etLoginVisibility = IsLoadingGet ? View.VISIBLE : View.INVISIBLE;
          java.lang.String messagePrefix = IsLoadingGet
                  ? this.textView.getResources().getString(R.string.waiting_for)
                  : this.textView.getResources().getString(R.string.please_enter);
          btnVerifyVisibility = IsLoadingGet ? View.GONE : View.VISIBLE;
          // Example: when ready, the text is waiting_for followed by otp_verification; when not
          // ready, it is please_enter followed by otp_verification, joined with no separator.
          textViewText = messagePrefix + this.textView.getResources().getString(R.string.otp_verification);
      }
      if ((dirtyFlags & 0x1aL) != 0) {

          if (viewModel != null) {
              // read viewModel.Otp
              Otp = viewModel.otp;
          }
          updateRegistration(1, Otp);

          if (Otp != null) {
              // read viewModel.Otp.get()
              viewModelOtpGet = Otp.get();
          }
      }
      if ((dirtyFlags & 0x1cL) != 0) {

          if (viewModel != null) {
              // read viewModel.Timer
              Timer = viewModel.resendCountdown;
          }
          updateRegistration(2, Timer);

          if (Timer != null) {
              // read viewModel.Timer.get()
              timerGet = Timer.get();
          }

          // read viewModel.Timer.get() == 0
          timerGetSuccess = (timerGet == 0x0);
          // Bit 0x20 is set only for a non-zero countdown, and it later selects the timerText
          // branch.
          if((dirtyFlags & 0x1cL) != 0) {
              if(timerGetSuccess) {
                      dirtyFlags |= 0x40L;
              }
              else {
                      dirtyFlags |= 0x20L;
              }
          }
      }
    }
    // Example: resendCountdown 42 sets 0x20 and gives timerText "42s", so tvResend shows 42s and
    // is not clickable. At 0 it shows the resendCode string and becomes clickable.
    if ((dirtyFlags & 0x20L) != 0) {
        // remaining seconds until the code can be sent again
        timerText = java.lang.String.valueOf(timerGet) + "s";
    }
    if ((dirtyFlags & 0x1cL) != 0) {
        tvResendText = timerGetSuccess ? this.tvResend.getResources().getString(R.string.resendCode) : timerText;
    }
        // Writes happen only after all reads, each under the same mask as its read, so no view is
        // set from a value this pass did not compute.
        if ((dirtyFlags & 0x19L) != 0) {
            this.btnVerify.setVisibility(btnVerifyVisibility);
            this.etLogin.setVisibility(etLoginVisibility);
            BindingAdapters.setText(this.textView, textViewText);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // The PIN field's text is overwritten from otp whenever otp or the view model changes.
            BindingAdapters.setText(this.etOtp, viewModelOtpGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.tvResend.setClickable(timerGetSuccess);
            BindingAdapters.setText(this.tvResend, tvResendText);
        }
  }
}
