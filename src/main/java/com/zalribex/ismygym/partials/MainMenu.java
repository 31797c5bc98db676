/*
 * Side panel showing a titled notification list and a button that opens SettingsActivity. Setup
 * runs after inflation, except in the layout editor, and creates the RecyclerView adapter over an
 * empty list. setNotifications and setNotificationClickListener both use that adapter, so they
 * only work after onFinishInflate has run. AQuery sets the title text, binds the button's click
 * and toggles its visibility.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.SettingsActivity;
import com.zalribex.ismygym.application.NotificationsAdapter;
import com.zalribex.ismygym.custom.colored.SecondaryBackgroundLinearLayout;
import com.zalribex.ismygym.dto.NotificationDto;
import com.zalribex.ismygym.interfaces.NotificationClickListener;
import com.zalribex.ismygym.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends SecondaryBackgroundLinearLayout implements View.OnClickListener{

    private AQuery aq;
    private Context context;
    private List<NotificationDto> notifications;
    private RecyclerView notificationsRecyclerView;
    private NotificationsAdapter notificationsAdapter;

    public MainMenu(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.aq = new AQuery(this);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Returning here in edit mode leaves the RecyclerView and its adapter unset in the layout
        // preview.
        if(isInEditMode()){
            return;
        }
        setup();
    }
    @Override
    public void onClick(View v) {
        onConfigButtonClicked();
    }

    public void setup(){
        aq.id(R.id.labelNotificaciones).text(AppUtils.getString("notificaciones"));

        notifications = new ArrayList<>();

        notificationsRecyclerView = (RecyclerView) findViewById(R.id.notificationsRecyclerView);
        // The adapter starts with a null third argument; a listener can be attached later through
        // setNotificationClickListener.
        notificationsAdapter = new NotificationsAdapter(context, notifications, null);
        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        notificationsRecyclerView.setAdapter(notificationsAdapter);
        notificationsAdapter.notifyDataSetChanged();


        // Button clicks arrive in onClick, which does nothing but open settings.
        aq.id(R.id.btnConfigurarNotificaciones).clicked(this);
    }

    public void setNotifications(List<NotificationDto> notificationDtos){
        // The caller's items are copied into a fresh list, so later changes to the caller's list
        // do not reach the adapter; a null argument makes addAll throw.
        notifications = new ArrayList<>();
        notifications.addAll(notificationDtos);

        notificationsAdapter.setNotifications(notifications);
        notificationsAdapter.notifyDataSetChanged();
    }

    public void showSettingsButton(){
        aq.id(R.id.btnConfigurarNotificaciones).visible();
    }

    public void hideSettingsButton(){
        aq.id(R.id.btnConfigurarNotificaciones).gone();
    }

    public void setNotificationClickListener(NotificationClickListener listener){
        notificationsAdapter.setNotificationClickListener(listener);
    }

    private void onConfigButtonClicked(){
        Intent intent = new Intent(context, SettingsActivity.class);
        // The button is hidden before the settings screen starts; showSettingsButton brings it
        // back.
        hideSettingsButton();
        context.startActivity(intent);
    }
}
