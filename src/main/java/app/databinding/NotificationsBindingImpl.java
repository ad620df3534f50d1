/*
 * Binds the notifications screen to a ServiceViewModel: a RecyclerView fed from the view model's
 * notifications list, an empty-state text, and a toolbar found only by id. Setting the view model,
 * calling invalidateAll, or a change reported for the observed list sets bits in mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits under the lock and pushes
 * list contents and visibility to the views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Notification;
import com.dratalor.syrotix.ui.viewmodel.RecyclerViewBindings;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;

public class NotificationsBindingImpl extends NotificationsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The toolbar has no binding expression, so it is looked up by id and lands at index 3 of
        // the bindings array.
        sViewsWithIds.put(R.id.tb_notifications, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starts with every bit set, so the binding counts as pending until the first pass. Bits: 0x1
     * list contents, 0x2 view model, 0x4 full invalidation.
     */
    private long mDirtyFlags = -1L;

    public NotificationsBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 4-slot array: 0 root, 1 list, 2 empty text, 3 toolbar, matching the
        // casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NotificationsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; slot 0 holds the notifications list.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.notificationList.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites pending bits instead of adding to them; the 0x7 mask in
                // executeBindings still covers this bit.
                mDirtyFlags = 0x4L;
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
    public void setViewModel(@Nullable ServiceViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onNotificationsChanged((ObservableList<Notification>) object, fieldId);
        }
        return false;
    }
    private boolean onNotificationsChanged(ObservableList<Notification> notifications, int fieldId) {
        switch (fieldId) {
            // BR._all
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear together under the lock, so a change made during the pass sets
            // fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ServiceViewModel viewModel = this.viewModel;
        // field ViewModel.notifications
        ObservableList<Notification> viewModelNotifications = null;
        // notifications.size() > 0 ? View.VISIBLE : View.GONE
        int listVisibility = 0;
        // notifications.size() > 0 ? View.GONE : View.VISIBLE
        int emptyTextVisibility = 0;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read ViewModel.notifications
                    viewModelNotifications = viewModel.notifications;
                }

                // Moves the slot-0 listener to the current list, so replacing the view model's
                // list moves the watch with it.
                updateRegistration(0, viewModelNotifications);

                // A missing view model or list counts as size 0. Example: 3 items gives true, so
                // the empty text becomes GONE and the list stays visible.
                boolean hasNotifications = (viewModelNotifications != null ? viewModelNotifications.size() : 0) > 0;
            if((dirtyFlags & 0x7L) != 0) {
                if(hasNotifications) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

                emptyTextVisibility = hasNotifications ? View.GONE : View.VISIBLE;
                if (!hasNotifications) {
                    // listVisibility starts at 0, which equals View.VISIBLE, so only the empty
                    // case needs setting.
                    listVisibility = View.GONE;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.notificationList.setVisibility(listVisibility);
            // Receives null when the view model or its list is absent.
            RecyclerViewBindings.bindNotifications(this.notificationList, viewModelNotifications);
            this.emptyText.setVisibility(emptyTextVisibility);
        }
    }
}
