/*
 * Keeps one app-wide fused location client receiving updates every 60 seconds between connect()
 * and disconnect(). The client field doubles as the connected flag: connect() returns at once
 * while it is set. A SecurityException from a missing permission leaves it null, so a later
 * connect() can try again. disconnect() removes the same callback object that was registered and
 * then clears the field.
 */
package com.zalribex.zs.utils;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zalribex.zs.application.ZSApplication;

/**
 * While connected, keeps the fused location provider receiving updates, so the device's last
 * known location stays fresh for the screens that read it.
 */
public class ZSLocationUtils {

    private static final ZSLocationUtils instance = new ZSLocationUtils();

    private FusedLocationProviderClient client;

    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
        }
    };

    public static ZSLocationUtils getInstance() {
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void connect() {
        if (client != null) return;
        try {
            client = LocationServices.getFusedLocationProviderClient(ZSApplication.getContext());
            // The interval is in milliseconds, and results go to the callback through the main
            // thread's looper.
            client.requestLocationUpdates(LocationRequest.create().setInterval(60000), callback, Looper.getMainLooper());
        } catch (SecurityException ex) {
            client = null;
        }
    }

    public void disconnect() {
        if (client == null) return;
        client.removeLocationUpdates(callback);
        client = null;
    }
}
