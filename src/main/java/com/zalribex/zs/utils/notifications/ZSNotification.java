package com.zalribex.zs.utils.notifications;

/**
 * What ZSNotificationCenter hands to its observers: the notification's name and its payload.
 */
public class ZSNotification {
    private final String notification;
    private final Object params;

    public ZSNotification(String notification, Object params) {
        this.notification = notification;
        this.params = params;
    }

    public String getNotification() {
        return notification;
    }

    public Object getParams() {
        return params;
    }
}
