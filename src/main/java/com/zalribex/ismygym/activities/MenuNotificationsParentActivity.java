/*
 * Supplies subclasses with a notification badge in the nav bar and a notification list in the
 * drawer header menu. loadNotifications reads the list stored in preferences, while
 * setupNotifications() fetches it through requestNotifications; both end in
 * setupNotifications(List, ...), which counts unread items for the badge and fills the menu.
 * Notification refreshing and the "notificationPushReceived" observer are tied to the resume/pause
 * cycle, so they run only while the screen is in the foreground. Tapping the badge marks
 * everything read after a short delay and opens the menu, and tapping an item routes by its
 * content.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.NotificationDto;
import com.zalribex.ismygym.interfaces.NotificationClickListener;
import com.zalribex.ismygym.partials.MainMenu;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.List;

/** 
 * Provides the notification handling of the menu and navbar.
 */
public abstract class MenuNotificationsParentActivity extends MenuParentActivity implements NotificationClickListener {

    /**
     * Header view 0 of the navigation drawer; it sends item taps back to onNotificationClicked.
     */
    private MainMenu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup menu
        mainMenu = (MainMenu) mNavigationView.getHeaderView(0);
        mainMenu.setNotificationClickListener(this);
    }

    @Override
    protected void onResume() {
       super.onResume();

        // Load notifications and observers
        loadNotifications(hideSettingsButton());
        // Registered in onResume and removed in onPause, so pushes are observed only while the
        // screen is visible.
        ZSNotificationCenter.getInstance().addObserver("notificationPushReceived", this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ZSNotificationCenter.getInstance().removeObserver("notificationPushReceived", this);
    }

    @Override
    protected void reloadMenuContent(boolean _hideSettings) {
        // Keeps the header menu's notification list and settings button in step whenever the
        // parent rebuilds the menu.
        loadNotifications(_hideSettings);
    }

    @Override
    protected int getNavigationViewHeaderResourceId() {
        return R.layout._main_menu;
    }

    @Override
    public void onNotificationClicked(NotificationDto _notificationDto) {
        // Check if has a detail (for showing)
        if (!TextUtils.isEmpty(_notificationDto.getDetail())) {
            Bundle extras = new Bundle();
            putRemoteDtoToExtras(extras, "extraNotification", _notificationDto);
            openIntent(NotificationDetailActivity.class, extras);

            closeMenu();
        }
        else {
            // Check if notification is open_menu link
            if (!_notificationDto.isPersonalized()) {
                // The notification type is the payload, for observers that open the matching menu
                // option.
                ZSNotificationCenter.getInstance().postNotification("notificationOpenMenuOption", _notificationDto.getNotificationType());

                closeMenu();
            }
            else {
                // Check if has a link
                if (!TextUtils.isEmpty(_notificationDto.getLink())) {
                    // The menu closes only from the dialog callback, not straight away.
                    openExternalLink(_notificationDto.getLink(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
                            closeMenu();
                        }
                    });
                }
            }
        }
    }

    protected void setupNotifications() {
        // Unlike loadNotifications, this fetches the list instead of reading the stored one, and
        // always shows the settings button.
        requestNotifications(false, new NotificationsCallback() {

            @Override
            public void onNotificationsLoaded(List<NotificationDto> _notifications) {
                setupNotifications(_notifications, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        readAllNotifications();
                        openMenu();
                    }
                });
            }
        });
    }

    protected void loadNotifications() {
        loadNotifications(false);
    }

    protected void loadNotifications(boolean _hideSettingsBtn) {
        setupNotifications(PreferenceUtils.getNotifications(), _hideSettingsBtn, new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                readAllNotifications();
                openMenu();
            }
        });
    }

    /**
     * The list must be non-null since it is iterated; an empty list gives a badge of 0.
     */
    public void setupNotifications(List<NotificationDto> _notifications, boolean _hideSettingsBtn, View.OnClickListener _cb) {
        int numNotifications = 0;
        for (NotificationDto notification : _notifications) {
            if (!notification.isRead()) {
                ++numNotifications;
            }
        }
        getNavBar().setupNotifications(numNotifications, _cb);

        // Setup menu
        View headerView = mNavigationView.getHeaderView(0);
        // The header type is checked before the MainMenu methods are used.
        if (headerView instanceof MainMenu) {
            MainMenu mainMenu = (MainMenu) headerView;
            mainMenu.setNotifications(_notifications);

            if (_hideSettingsBtn) {
                mainMenu.hideSettingsButton();
            }
            else {
                mainMenu.showSettingsButton();
            }
        }
    }

    private void readAllNotifications() {
        // Update read state
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Update read notifications and update info
                List<NotificationDto> notifications = PreferenceUtils.getNotifications();
                List<Long> readNotificationIds = PreferenceUtils.getReadNotificationsIds();

                // Go through all notifications
                if (notifications != null && notifications.size() > 0) {
                    for (NotificationDto notification : notifications) {
                        if (!notification.isRead()) {
                            // Update read state
                            notification.setRead(true);
                            readNotificationIds.add(notification.getNotificationId());
                        }
                    }
                }

                // Update preferences
                PreferenceUtils.putNotifications(notifications);
                PreferenceUtils.putReadNotificationsIds(readNotificationIds);

                // Update nav bar
                getNavBar().setNumNotifications(0);
            }
        }, 500);
    }
}
