package com.zalribex.ismygym.interfaces;

import com.zalribex.ismygym.dto.NotificationDto;

/**
 * Told when a notification of the side menu is tapped.
 */
public interface NotificationClickListener {
    void onNotificationClicked(NotificationDto notificationDto);
}
