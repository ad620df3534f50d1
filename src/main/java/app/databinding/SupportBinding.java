/*
 * Binds six buttons to a click handler and binds two button end drawables to observable flags from
 * two view models. Each button gets a BindingClickListener with its own id, and onClick forwards
 * the clicked view to clickHandler. notificationsEnabled from the user view model and
 * updatesAvailable from the device view model are registered as local fields 0 and 1, so a change
 * to either sets a dirty bit through onFieldChange. executeBindings then shows or clears a dot
 * drawable at the end of the delete and add buttons.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;

import callback.BindingClickListener;
import app.ui.screens.ViewClickListener;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public class SupportBinding extends ActionButtonsBinding implements BindingClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;

    private static final SparseIntArray VIEW_IDS;

    static {
        // No includes. Slots 1 to 6 are tagged buttons, slot 7 is the id below and slot 0 is the
        // root, 8 slots in all.
        INCLUDES = null;

        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.tv_support, 7);
    }


    /**
     * Bits: 0x1 means notificationsEnabled changed, 0x2 updatesAvailable changed, 0x4
     * userViewModel, 0x8 clickHandler, 0x10 placeViewModel and 0x20 a full refresh.
     */
    private long dirtyFlags;
    private final ConstraintLayout rootLayout;


    /**
     * Each listener is created once with a fixed source id that onClick switches on. Which button
     * fires which id is set only by the assignments in executeBindings.
     */
    private final View.OnClickListener cancelClickListener;
    private final View.OnClickListener saveClickListener;
    private final View.OnClickListener backClickListener;
    private final View.OnClickListener helpClickListener;
    private final View.OnClickListener callClickListener;
    private final View.OnClickListener emailClickListener;

    public SupportBinding(DataBindingComponent bindingComponent, View supportFragment) {
        this(bindingComponent, supportFragment, mapBindings(bindingComponent, supportFragment, 8,
                INCLUDES, VIEW_IDS));
    }

    private SupportBinding(DataBindingComponent bindingComponent, View supportFragment,
                           Object[] _bindings) {
        // Two observable slots, filled by the updateRegistration calls in executeBindings.
        super(bindingComponent, supportFragment, 2,
                (Button) _bindings[2], (Button) _bindings[1],
                (Button) _bindings[5], (Button) _bindings[3], (Button) _bindings[4],
                (Button) _bindings[6], (TextView) _bindings[7]);
        this.dirtyFlags = -1L;

        this.rootLayout = (ConstraintLayout) _bindings[0];
        this.rootLayout.setTag(null);

        this.addButton.setTag(null);
        this.editButton.setTag(null);
        this.deleteButton.setTag(null);
        this.saveButton.setTag(null);
        this.cancelButton.setTag(null);
        this.confirmButton.setTag(null);
        setRootTag(supportFragment);

        // The listeners are built before invalidateAll, so the first full pass has them ready to
        // attach.
        this.cancelClickListener = new BindingClickListener(this , 5);
        this.saveClickListener = new BindingClickListener(this , 3);
        this.backClickListener = new BindingClickListener(this , 1);
        this.helpClickListener = new BindingClickListener(this , 6);
        this.callClickListener = new BindingClickListener(this , 4);
        this.emailClickListener = new BindingClickListener(this , 2);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 alone selects every block, including the listener wiring.
            this.dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object _obj, int _variableId) {
        // Slot 0 holds notificationsEnabled and slot 1 holds updatesAvailable, as registered by
        // updateRegistration; any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeObservableA(((ObservableBoolean) _obj), _variableId);
            case 1 :
                return onChangeObservableB(((ObservableBoolean) _obj), _variableId);
            default:
                return false;
        }
    }
    private boolean onChangeObservableA(ObservableBoolean ObservableA, int fieldId) {
        // field id 0 means every property of the observable changed
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeObservableB(ObservableBoolean ObservableB, int fieldId) {
        // Only fieldId 0 sets the bit; the next pass rereads the whole value anyway.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPlaceViewModel(DeviceViewModel PlaceViewModel) {
        // Bit 0x10 makes the next pass register slot 1 on the new model's updatesAvailable in
        // place of the old one.
        this.placeViewModel = PlaceViewModel;
        synchronized(this) {
            this.dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setClickHandler(ViewClickListener ClickHandler) {
        // No mask in executeBindings reads bit 0x8. A new handler still takes effect at once,
        // because onClick reads clickHandler at click time.
        this.clickHandler = ClickHandler;
        synchronized(this) {
            this.dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setUserViewModel(UserAccountViewModel UserViewModel) {
        // Bit 0x4 makes the next pass register slot 0 on the new model's notificationsEnabled.
        this.userViewModel = UserViewModel;
        synchronized(this) {
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View viewArg) {
        // Every id does the same thing: forward to the current handler, or do nothing if none is
        // set. The handler has to tell the buttons apart by the View it receives.
        switch(sourceId) {
            case 1: {
                ViewClickListener clickCallback = this.clickHandler;
                boolean handlerNotNullBoolean0 = clickCallback != null;
                if (handlerNotNullBoolean0) {
                    clickCallback.onClick(viewArg);
                }
                break;
            }
            case 2: {
                ViewClickListener clickCallback1 = this.clickHandler;
                boolean handlerNotNullBoolean01 = clickCallback1 != null;
                if (handlerNotNullBoolean01) {
                    clickCallback1.onClick(viewArg);
                }
                break;
            }
            case 3: {
                ViewClickListener clickCallback2 = this.clickHandler;
                boolean handlerNotNullBoolean02 = clickCallback2 != null;
                if (handlerNotNullBoolean02) {
                    clickCallback2.onClick(viewArg);
                }
                break;
            }
            case 4: {
                ViewClickListener clickCallback3 = this.clickHandler;
                boolean handlerNotNullBoolean03 = clickCallback3 != null;
                if (handlerNotNullBoolean03) {
                    clickCallback3.onClick(viewArg);
                }
                break;
            }
            case 5: {
                ViewClickListener clickCallback4 = this.clickHandler;
                boolean handlerNotNullBoolean04 = clickCallback4 != null;
                if (handlerNotNullBoolean04) {
                    clickCallback4.onClick(viewArg);
                }
                break;
            }
            case 6: {
                ViewClickListener clickCallback5 = this.clickHandler;
                boolean handlerNotNullBoolean05 = clickCallback5 != null;
                if (handlerNotNullBoolean05) {
                    clickCallback5.onClick(viewArg);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so a change during this pass is kept for the next
        // one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        UserAccountViewModel mUserViewModel = this.userViewModel;
        Drawable viewUser1Drawable0 = null;
        DeviceViewModel mPlaceViewModel = this.placeViewModel;
        Drawable viewPlace1Drawable1 = null;
        boolean notificationsEnabledValue = false;
        boolean updatesAvailableValue = false;


        // Mask 0x25 means notificationsEnabled changed, userViewModel was set, or a full refresh.
        if ((dirtyFlags & 0x25L) != 0) {


                ObservableBoolean liveObservableBools0 = null;
                if (mUserViewModel != null) {

                    liveObservableBools0 = mUserViewModel.notificationsEnabled;
                }
            // Called even when the observable is null, so switching to a null model stops slot 0
            // tracking the old observable, and the value then reads false.
            updateRegistration(0, liveObservableBools0);


                if (liveObservableBools0 != null) {

                    notificationsEnabledValue = liveObservableBools0.get();
                }
            if((dirtyFlags & 0x25L) != 0) {
                if(notificationsEnabledValue) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // Only true loads the dot. False leaves the drawable null, which removes a dot
                // shown earlier.
                if (notificationsEnabledValue) {
                    viewUser1Drawable0 = AppCompatResources.getDrawable(this.deleteButton.getContext(), R.drawable.dot);
                }
        }
        // Mask 0x32 means updatesAvailable changed, placeViewModel was set, or a full refresh; the
        // steps mirror the block above, using slot 1.
        if ((dirtyFlags & 0x32L) != 0) {


                ObservableBoolean liveObservableBools1 = null;
                if (mPlaceViewModel != null) {

                    liveObservableBools1 = mPlaceViewModel.updatesAvailable;
                }
            updateRegistration(1, liveObservableBools1);


                if (liveObservableBools1 != null) {

                    updatesAvailableValue = liveObservableBools1.get();
                }
            if((dirtyFlags & 0x32L) != 0) {
                if(updatesAvailableValue) {
                        dirtyFlags |= 0x200L;     }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                if (updatesAvailableValue) {
                    viewPlace1Drawable1 = AppCompatResources.getDrawable(this.addButton.getContext(), R.drawable.dot);
                }
        }
        // batch finished
        if ((dirtyFlags & 0x32L) != 0) {

            // The add button shows the updatesAvailable dot. The delete button below shows the
            // notificationsEnabled dot.
            TextViewBindingAdapter.setDrawableEnd(this.addButton, viewPlace1Drawable1);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Attached only on a full refresh. For example, addButton fires id 2 and editButton
            // fires id 1.
            this.addButton.setOnClickListener(this.emailClickListener);
            this.editButton.setOnClickListener(this.backClickListener);
            this.deleteButton.setOnClickListener(this.cancelClickListener);
            this.saveButton.setOnClickListener(this.saveClickListener);
            this.cancelButton.setOnClickListener(this.callClickListener);
            this.confirmButton.setOnClickListener(this.helpClickListener);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            // Only deleteButton's end drawable changes here, following notificationsEnabled.
            TextViewBindingAdapter.setDrawableEnd(this.deleteButton, viewUser1Drawable0);
        }
    }
}
