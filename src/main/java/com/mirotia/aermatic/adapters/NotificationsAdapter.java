/*
 * Displays notifications in a RecyclerView, one inflated row per entry, showing a title, an icon
 * and a one-line message. onCreateViewHolder inflates the row and the holder caches its views
 * once. onBindViewHolder fills those views from the shared list and wires the delete button to the
 * listener. updateNotificationList refills that same list in place and redraws every row, so the
 * adapter and whoever passed the list share one mutable collection.
 */
package com.mirotia.aermatic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.listeners.NotificationListItemListener;
import com.mirotia.aermatic.models.Notifications;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    /**
     * Kept by reference, not copied; it must be mutable because updateNotificationList clears and
     * refills it.
     */
    private List<Notifications> notifications;
    private Context context;
    private NotificationListItemListener notificationListItemListener;

    public NotificationsAdapter(List<Notifications> notifications, Context context, NotificationListItemListener notificationListItemListener) {
        this.notifications = notifications;
        this.context = context;
        this.notificationListItemListener = notificationListItemListener;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notifications_row, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        Notifications notification = notifications.get(position);

        // Line breaks become spaces so a multi-line message fits on one row, e.g. "Low\nlevel"
        // shows as "Low level"; the separator is applied as a regular expression.
        holder.tvNotificationMessage.setText(notification.getMessage().replaceAll(System.getProperty("line.separator")," "));
        holder.imgNotification.setImageResource(notification.getResourceIcon());
        holder.tvTitle.setText(notification.getTitle());
        // The position captured when this row was bound is what onDeleteClick receives; with a
        // null listener the button does nothing.
        holder.btnDeleteNotification.setOnClickListener(view -> {
            if(notificationListItemListener != null) {
                notificationListItemListener.onDeleteClick(position);
            }
        });
    }

    public void updateNotificationList(List<Notifications> notificationsList) {
        // The argument must be a different list object from the held one, since clear() would
        // otherwise empty it before addAll copies anything, leaving zero rows.
        notifications.clear();
        notifications.addAll(notificationsList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }


    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView tvNotificationMessage, tvTitle;
        ImageView imgNotification;
        ImageButton btnDeleteNotification;
        public NotificationViewHolder(View itemView) {
            super(itemView);

            tvNotificationMessage = itemView.findViewById(R.id.tvNotificiationMessage);
            imgNotification = itemView.findViewById(R.id.imgNotification);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            btnDeleteNotification = itemView.findViewById(R.id.btnDeleteNotification);
        }
    }
}
