// Stand-in for Play services' GCM listener (play-services-gcm), which no registry serves: only the
// members the app calls. A push is handed to onMessageReceived by whoever delivers it (here, tests).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
