package com.zalribex.zs.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalribex.zs.application.ZSApplication;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of every screen: an Observer of ZSNotificationCenter that makes itself the application's
 * current activity when it is created or comes back to the front.
 */
public abstract class ZSParentActivity extends AppCompatActivity implements Observer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZSApplication.getZSInstance().setCurrentZSActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZSApplication.getZSInstance().setCurrentZSActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ZSApplication.getZSInstance().getCurrentZSActivity() == this) {
            ZSApplication.getZSInstance().setCurrentZSActivity(null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
