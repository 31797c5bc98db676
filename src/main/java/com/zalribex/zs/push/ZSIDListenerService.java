package com.zalribex.zs.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ZSIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, ZSRegistrationIntentService.class);
        // The token work goes through ZSRegistrationIntentService, which runs it on a worker
        // thread rather than the main thread.
        startService(intent);
    }
}
