/*
 * Shows the title and detail of the NotificationDto passed as JSON in "extraNotification", under
 * the "notificaciones" title with a back button.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.NotificationDto;
import com.zalribex.ismygym.utils.AppUtils;

/**
 * Shows the notification it is given in "extraNotification": its title and detail.
 */
public class NotificationDetailActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        // The helper returns null when the extra is missing or empty.
        NotificationDto notification = getRemoteDtoFromExtras("extraNotification", NotificationDto.class);
        setNavBarTitle(AppUtils.getString("notificaciones"));
        showBackButton();
        aq.id(R.id.textNotificationTitle).text(notification.getTitle());
        aq.id(R.id.textNotificationDetail).text(notification.getDetail());
    }
}
