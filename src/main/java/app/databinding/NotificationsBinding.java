/*
 * Abstract binding for the notifications screen. It exposes the RecyclerView list, an empty-state
 * view and its text, plus a ServiceViewModel variable that subclasses accept through setViewModel.
 * Instances come from inflate, which inflates fragment_notifications through the data-binding
 * runtime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;

public abstract class NotificationsBinding extends ViewDataBinding {

    public final RecyclerView notificationList;
    public final View emptyView;
    public final TextView emptyText;
    /**
     * Set only through the subclass's setViewModel; it may be null until then.
     */
    protected ServiceViewModel viewModel;

    protected NotificationsBinding(Object bindingComponent, View root, int localFieldCount
            , RecyclerView notificationList
            , View emptyView
            , TextView emptyText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.notificationList = notificationList;
        this.emptyView = emptyView;
        this.emptyText = emptyText;
    }

    /**
     * Uses the default binding component, so callers need not pass one.
     */
    public static NotificationsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NotificationsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The runtime returns the concrete binding class built for this layout, which is the
        // subclass that implements setViewModel.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_notifications, root, attachToRoot, component);
    }

    public abstract void setViewModel(ServiceViewModel viewModel);
}
