/*
 * Feeds the notifications RecyclerView. replaceItems swaps in a new list and redraws everything,
 * and onBindViewHolder binds each Notification and picks its icon by type. A click either opens
 * the in-app feedback screen or opens the notification's data as a link in a custom tab. The
 * shared ServiceViewModel carries the feedback data from the click to the feedback screen.
 */
package app.ui.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Notification;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;

import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.DataAdapter;

import java.util.List;

import app.databinding.NotificationItemBinding;

import app.ui.base.BaseActivity;

/**
 * Shows the user's notification list
 */
public class NotificationAdapter extends DataAdapter<NotificationAdapter.NotificationViewHolder, Notification> {

    /**
     * Null until replaceItems is first called; getItemCount treats that as an empty list.
     */
    private List<Notification> notifications;
    private Context context;
    /**
     * Activity-scoped view model shared with the feedback screen.
     */
    private final ServiceViewModel ticketViewModel;

    NotificationAdapter(Context context, ServiceViewModel ticketViewModel) {
        this.context = context;
        this.ticketViewModel = ticketViewModel;
    }

    @Override
    public int getItemCount() {
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public void replaceItems(List<Notification> notifications) {
        AppLog.debug("TAG", "Refresh notification List " + notifications);
        // Keeps a reference to the caller's list and redraws all rows, with no per-item change
        // notifications.
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        final Notification notification = notifications.get(position);
        holder.binding.setNotification(notification);
        // Only the exact type string "feedback" gets the feedback icon; any other type gets the
        // info icon.
        if (notification.getType().equals("feedback")) {
            holder.binding.iconView.setImageResource(R.drawable.ic_feedback_icon);
        } else {
            holder.binding.iconView.setImageResource(R.drawable.ic_info_icon);
        }
        // The listener captures this position's notification, so rebinding a recycled view
        // replaces it.
        holder.binding.getRoot().setOnClickListener(v -> onNotificationClicked(notification, v));
    }

    /**
     * Filter the notification based on the type if the type is Feedback then open the feedback fragment in app else open
     * defined link.
     *
     * @param notification The clicked notification
     * @param v Layout root view
     */
    private void onNotificationClicked(Notification notification, View v) {
        if (notification.getType().equals("feedback")) {
            if (context == null) return;
            if (context instanceof DrawerActivity) {
                DrawerActivity activity = (DrawerActivity) context;
                // The notification data is stored in feedbackEmail before the screen switch, so it
                // is already in the view model when screen 30008, the same id
                // FeedbackFragment.createIntent uses, is selected.
                ticketViewModel.feedbackEmail = notification.getData();
                activity.onScreenSelected(30008, BaseActivity.TRANSITION_FORWARD);
            }
        } else {
            if (context == null) return;
            AppUtils.openCustomTab(context, notification.getData());
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NotificationItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.list_notifications, parent, false);
        return new NotificationViewHolder(binding);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        NotificationItemBinding binding;

        NotificationViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            // The cast requires the inflated layout to produce a NotificationItemBinding.
            this.binding = (NotificationItemBinding) binding;
            this.binding.executePendingBindings();
        }
    }


}
