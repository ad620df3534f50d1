/*
 * Binds one notification row, writing the notification's heading and subheading into two text
 * views. setNotification stores the model, sets dirty bit 0x1 and requests a rebind. invalidateAll
 * sets 0x2. executeBindings runs when either bit is set and reads both strings from the current
 * model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Notification;

public class NotificationItemBindingImpl extends NotificationItemBinding  {

    private static final ViewDataBinding.IncludedLayouts bindingComponents =
            null;
    private static final SparseIntArray viewIdMap =
            new SparseIntArray();
    /**
     * Holds slot 0, the root ConstraintLayout, which the superclass does not receive.
     */
    private final ConstraintLayout rootLayout;
    // dirty flag
    private   long dirtyFlags = -1L;

    static {
        // Maps only the icon id. mapBindings fills slots 1 and 2, the title and body views, from
        // the views the layout marks for binding.
        viewIdMap.put(R.id.iv_notification_icon, 3);
    }

    public NotificationItemBindingImpl(DataBindingComponent  bindingComponent, View root) {
        // Uses 4 slots: slot 0 is the root, slots 1 and 2 are the two texts and slot 3 is the
        // icon.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4 , bindingComponents, viewIdMap));
    }
    private NotificationItemBindingImpl(DataBindingComponent  bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.bodyView.setTag(null);
        setRootTag(root);
        invalidateAll();

    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Uses bit 0x2, which is distinct from the setter's 0x1. Both fall inside mask 0x3, so
            // either one causes both texts to be rewritten.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false ;
    }

    @Override
    public void setNotification(Notification Notification) {
        // Stores the model before marking it dirty, so the pass that follows reads the new
        // notification.
        this.mNotification = Notification;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies property observers of the change, then asks for a rebind to apply it.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a setNotification call during the pass
        // schedules another pass rather than being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String Notification_subHeading = null;
        java.lang.String Notification_heading = null;
        Notification Notification = this.mNotification;

        // With a null notification both strings stay null, so the title and body are set to null.
        if((dirtyFlags & 0x3L) != 0) {



                if(Notification != null) {
                    Notification_subHeading = Notification.getSubHeading();
                    Notification_heading = Notification.getHeading();
                }
        }
        if((dirtyFlags & 0x3L) != 0) {

            // Writes the heading to titleView and the subheading to bodyView whenever bit 0x1 or
            // 0x2 was set.
            TextViewBindingAdapter.setText(this.titleView, Notification_heading);


            TextViewBindingAdapter.setText(this.bodyView, Notification_subHeading);
        }
    }
}
