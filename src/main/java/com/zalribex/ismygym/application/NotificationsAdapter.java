/*
 * Binds NotificationDto items to row_notification rows. Each row shows the title, bold while the
 * notification is unread and normal once read, and a tap passes the bound notification to the
 * click listener. The list and the listener can both be replaced after construction, and the
 * setters store them without notifying the RecyclerView.
 */
package com.zalribex.ismygym.application;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.NotificationDto;
import com.zalribex.ismygym.interfaces.NotificationClickListener;

import java.util.List;

/**
 * The notifications of the side menu; unread ones are shown in bold.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationView> {

    private final Context context;
    private List<NotificationDto> notifications;
    /**
     * May be null, in which case taps are ignored. The click lambda reads this field when tapped,
     * so a listener set later also applies to rows that are already bound.
     */
    private NotificationClickListener notificationClickListener;

    public NotificationsAdapter(Context context, List<NotificationDto> notifications, NotificationClickListener notificationClickListener) {
        this.context = context;
        this.notifications = notifications;
        this.notificationClickListener = notificationClickListener;
    }

    @NonNull
    @Override
    public NotificationView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationView(LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationView holder, int position) {
        final NotificationDto notification = notifications.get(position);
        holder.title.setText(notification.getTitle());
        // The style is set both ways on every bind, because a recycled row may still be bold from
        // an earlier unread item.
        holder.title.setTypeface(null, notification.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        // The lambda captures this bind's notification, so each rebind replaces the listener to
        // match the row's current item.
        holder.itemView.setOnClickListener(view -> {
            if (notificationClickListener != null) notificationClickListener.onNotificationClicked(notification);
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null whenever the RecyclerView asks for the count.
        return notifications.size();
    }

    public void setNotifications(List<NotificationDto> notifications) {
        // This only swaps the reference; the rows change only after the adapter is notified.
        this.notifications = notifications;
    }

    public void setNotificationClickListener(NotificationClickListener notificationClickListener) {
        this.notificationClickListener = notificationClickListener;
    }

    static class NotificationView extends RecyclerView.ViewHolder {
        final TextView title;

        NotificationView(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textNotificationTitle);
        }
    }
}
