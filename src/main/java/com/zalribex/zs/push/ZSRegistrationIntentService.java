package com.zalribex.zs.push;

import android.app.IntentService;
import android.content.Intent;

import com.zalribex.zs.application.ZSApplication;

public class ZSRegistrationIntentService extends IntentService {

    /**
     * The system creates the service through this constructor when it is started.
     */
    public ZSRegistrationIntentService() {
        super("ZSRegistrationIntentService");
    }

    public ZSRegistrationIntentService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one queued intent at a time.
        ZSApplication.getZSInstance().setupNotificationToken();
    }

}
