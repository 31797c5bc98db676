/*
 * Shows a branded splash (background colour and two logos) and leaves only when two things have
 * both happened: a fixed delay has passed and the translations have been downloaded and stored.
 * Each of these sets its own flag and calls openNextScreen, which acts only once both flags are
 * true, whichever arrives last. GCM push registration is also attempted at the start. A failed
 * translation request opens a retry dialog, and its cancel button finishes the screen. When
 * started with the close extra, the screen runs none of this and only finishes after the same
 * delay.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class SplashScreenActivity extends ParentActivity {

    private boolean finishedSplash, loadedTranslations;
    private boolean closeActivity;

    // Vbles de seleccion de gym
    private boolean skipGymSelection = false;

    /**
     * 2000 ms, used both as the shortest splash time and as the delay before a close-only launch
     * finishes.
     */
    private static final long DURATION = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // When true, onResume skips the whole flow and closeActivity only schedules a delayed
        // finish.
        closeActivity = getIntent().getBooleanExtra("extraCloseActivity", false);

        // Color de fondo
        aq.id(R.id.rootView).getView().setBackgroundColor(AppUtils.variantCustomValuesWrapper.getMainColor());
        // Imagenes
        aq.id(R.id.imageLogo).image(AppUtils.variantCustomValuesWrapper.getLogo());
        aq.id(R.id.imageLogoText).image(AppUtils.variantCustomValuesWrapper.getLogoText());

        if (closeActivity) {
            closeActivity();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so each return to the screen clears both flags and starts a
        // new timer and a new translation request.
        if (!closeActivity) {
            ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
            PreferenceUtils.getSelectedCenter();
            // Set to true before openNextScreen can run, so that method takes the
            // configuration-splash branch.
            skipGymSelection = true;
            getIntent().getBooleanExtra("extraResettingApp", false);
            finishedSplash = false;
            loadedTranslations = false;

            // Continuamos con el flujo
            registerGCMAndContinue();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
        }
    }

    // ----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------

    public void registerGCMAndContinue() {
        // The timer starts after the request is sent, so the two completions can arrive in either
        // order.
        registerDeviceOnGCM();

        requestTranslations();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // If translations are not loaded yet, this call does nothing, and the later
                // translation callback opens the next screen.
                finishedSplash = true;
                openNextScreen();
            }
        }, DURATION);
    }

    // ----------------------------------------------------------------------------------------
    // Functional Methods
    // ----------------------------------------------------------------------------------------

    private void closeActivity() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, DURATION);
    }

    private void registerDeviceOnGCM() {
        // These GCMRegistrar checks throw if the device or the manifest does not support GCM.
        // Such a device goes on without push registration.
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
        } catch (UnsupportedOperationException | IllegalStateException e) {
            return;
        }

        String gcmRegistrationId = GCMRegistrar.getRegistrationId(this);
        // Registration is started only when no registration id is stored.
        if (TextUtils.isEmpty(gcmRegistrationId)) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }
    }

    private void requestTranslations() {
        ZSRemoteDto.RemoteDtoResponseListener listener = new ZSRemoteDto.RemoteDtoResponseListener() {

            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject responseJson) {

                // Se almacenan las traducciones en local persistence
                PreferenceUtils.storeTranslations(responseJson);

                loadedTranslations = true;
                openNextScreen();
            }

            @Override
            public void remoteDtoServerError(String error, int code, String message) {
                // No flag is set here. The timer may already have set finishedSplash, so a later
                // successful retry moves on at once.
                showRetryDialog();
            }
        };

        super.requestTranslations(listener);
    }

    private void openNextScreen() {
        if (finishedSplash && loadedTranslations) {
            // Both flags are cleared before leaving, so a second call cannot open the next screen
            // twice.
            finishedSplash = false;
            loadedTranslations = false;

            finish();

            if (skipGymSelection) {
                openConfigurationSplash();
            } else {
                Intent intent = new Intent(this, WelcomeActivity.class);
                addUriParamsToIntent(intent);
                openIntent(intent);
            }
        }
    }

    private void showRetryDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setDialogTitle(AppUtils.getString("aviso"));
        dialog.setDialogMessage(AppUtils.getString("reintentar_traducciones"));
        // The dialog can't be dismissed by back or an outside touch, so the user must pick retry
        // or cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeButton(AppUtils.getString("cancelar"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        dialog.setPositiveButton(AppUtils.getString("reintentar"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the request is sent again; the splash timer is not restarted.
                requestTranslations();
            }
        });
    }

}
