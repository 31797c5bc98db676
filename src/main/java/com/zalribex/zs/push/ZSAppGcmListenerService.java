/*
 * Handles incoming GCM messages for the app: each one is logged, posted in-process through
 * ZSNotificationCenter as "notificationPushReceived", then turned into a system notification on
 * the "default" channel. Tapping it opens the main activity, SplashScreenActivity unless
 * overridden, with the whole payload as extras. Subclasses supply the icon and app name and may
 * add to the launch intent through configureIntent. The payload keys read are "message",
 * "message-title", "notification-group-id" and "notification-group-name".
 */
package com.zalribex.zs.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalribex.ismygym.activities.SplashScreenActivity;
import com.zalribex.zs.application.ZSApplication;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Date;

public abstract class ZSAppGcmListenerService extends GcmListenerService {

    /**
     * Small icon for both the single and the group summary notification.
     */
    protected abstract int getAppIcon();
    /**
     * Fallback title when the payload has no "message-title", and fallback summary text for a
     * group.
     */
    protected abstract String getAppName();

    protected Class getMainActivityClass(){
        return SplashScreenActivity.class;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String messageTag = ZSApplication.getZSInstance().getTagDebug();
        // May be null here; it is only logged, and sendNotification reads it again with an empty
        // default.
        String message = data.getString("message");

        Log.d(messageTag, data.toString());
        Log.d(messageTag, "From: " + from);
        Log.d(messageTag, "Message: " + message);

        // Avisa que se recibió una notificación push
        ZSNotificationCenter.getInstance().postNotification("notificationPushReceived", data);

        // Runs after the in-process post, so listeners receive the payload before the system
        // notification is built.
        sendNotification(data);
    }

    /**
     * Permite enviar una notificación desde un mensaje de GCM
     * @param data Información de la notificación recibida
     */
    protected void sendNotification(Bundle data) {
        // On API 26 and later a notification whose channel does not exist is not shown, so the
        // channel is created before each build; creating it again with the same id does not fail.
        initChannels(getApplicationContext());

        Intent intent = new Intent(this, getMainActivityClass());
        // The launched activity receives every payload key as an extra.
        intent.putExtras(data);
        // If the activity is already in the task, the activities above it are finished instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Called before the PendingIntent is created so that anything a subclass adds is captured
        // in it.
        configureIntent(intent);
        // The cast keeps only the low 32 bits of the current milliseconds, so two pushes in the
        // same millisecond share an id and the second replaces the first.
        int notificationId = (int) new Date().getTime();
        // Each push's request code is its notification id, so a later push gets a PendingIntent of
        // its own with its own extras. FLAG_ONE_SHOT lets this PendingIntent fire only once;
        // FLAG_IMMUTABLE is required from target SDK 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String notificationMessage = data.getString("message", "");
        String notificationTitle = data.getString("message-title", getAppName());

        // Null means no grouping: no summary is posted and the notification stands alone.
        String groupId = data.getString("notification-group-id", null);
        String groupName = data.getString("notification-group-name", getAppName());

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(getAppIcon())
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setGroup(groupId)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, notificationBuilder.build());

        if(groupId != null) {
            Notification groupNotification = new NotificationCompat.Builder(this, "default")
                    .setContentTitle(notificationMessage)
                    .setContentText(notificationMessage)
                    .setAutoCancel(true)
                    .setSmallIcon(getAppIcon())
                    .setStyle(new NotificationCompat.InboxStyle()
                            .setBigContentTitle(notificationTitle)
                            .setSummaryText(groupName))
                    .setGroup(groupId)
                    .setGroupSummary(true)
                    .setContentIntent(pendingIntent)
                    .build();

            // The group id must be decimal integer text, otherwise parseInt throws
            // NumberFormatException; "7" gives id 7, so each later push in that group replaces the
            // same summary.
            notificationManager.notify(Integer.parseInt(groupId), groupNotification);
        }

    }

    private void initChannels(Context context) {
        // Notification channels exist only from API 26 (O); older versions ignore the channel id
        // passed to the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id must match the "default" id passed to both builders; the name and description are
        // also the text the user sees in the system settings.
        NotificationChannel channel = new NotificationChannel("default",
                "default",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("default");
        notificationManager.createNotificationChannel(channel);
    }

    // Para que se pueda agregar información adicional al Intent global de cada aplicación
    protected void configureIntent(Intent intent) {}
}
