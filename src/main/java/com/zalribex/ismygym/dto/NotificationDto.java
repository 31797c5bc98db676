package com.zalribex.ismygym.dto;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Notification of the side menu, parsed from server JSON; the read state is kept on the device.
 */
public class NotificationDto extends RemoteDto {

    private long notificationId;
    private String notificationType;
    private String title;
    private String detail;
    private String link;
    private boolean read;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            notificationId = optLong(json, "id_notificacion", -1L);
            notificationType = optString(json, "tipo", "");
            title = optString(json, "titulo", null);
            detail = optString(json, "detalle", null);
            link = optString(json, "link", null);
        }
    }

    public long getNotificationId() {
        return notificationId;
    }

    /**
     * The section title to open, or "personalizada" (or empty) for a custom notification.
     */
    public String getNotificationType() {
        return notificationType;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getLink() {
        return link;
    }

    /**
     * Same rule as push notifications: an empty type or "personalizada" is custom.
     */
    public boolean isPersonalized() {
        return TextUtils.isEmpty(notificationType) || notificationType.equals("personalizada");
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
