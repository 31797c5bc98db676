/*
 * Splash screen that shows the center logo while a fixed timer runs and the center configuration
 * is downloaded, first checking the account of an authenticated user. Both paths end by calling
 * openMainScreen, which only proceeds once the timer flag and the configuration flag are both
 * true, so whichever finishes last opens the main screen. A configuration failure shows a dialog
 * that cannot be dismissed, offering retry or exit. While resumed, the activity observes three
 * notification names; update signs out and requests the configuration again on an unauthorized
 * notification and passes the response code of an error notification to appBlockedError.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.application.ZSApplication;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class ConfigurationSplashActivity extends ParentActivity {

    /**
     * Splash length in milliseconds, so 2000 keeps the splash up for at least two seconds.
     */
    private static final long duration = 2000;
    /**
     * Set only after a valid configuration has been stored; together with finishedSplash it gates
     * openMainScreen.
     */
    private boolean loadedConfiguration = false;
    /**
     * Set by the delayed runnable when the splash time has elapsed.
     */
    private boolean finishedSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_splash);

        CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();

        // Imagen de logo
        aq.id(R.id.imageLogo).image(AppUtils.getLogo());
        // Logo proveniente de la configuración del centro
        if (selectedCenter != null && !TextUtils.isEmpty(selectedCenter.getLogoUrl())) {
            Log.d(Constants.TAG_DEBUG, "Center Logo Url: " + selectedCenter.getLogoUrl());
            Glide.with(this).load(selectedCenter.getLogoUrl()).into(aq.id(R.id.imageLogo).getImageView());
        }

    }

    @Override
    protected void onStart() {
        // onStart runs again each time the activity returns from being stopped, so each such
        // return posts a further timer.
        super.onStart();

        // programamos el splash con la duración indicada
        scheduleMain();

    }

    @Override
    protected void onResume() {
        // Running in onResume means the account check or configuration request repeats every time
        // the screen comes back to the foreground.
        super.onResume();

        // Obtenemos la configuración
        if (MainApplication.getInstance().hayUsuarioAutenticado()) { // Luego obtenemos con el token del usuario
            checkIfUserIsEnabled();
        } else { // Si no es usuario, obtenemos la configuración
            requestConfiguration();
        }

        // Observers are added here and removed with the same names in onPause, so notifications
        // only reach update while the screen is in the foreground.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
        ZSNotificationCenter.getInstance().addObserver("notificationUserUnauthorized", this);
        ZSNotificationCenter.getInstance().addObserver("notificationError", this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationUserUnauthorized", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationError", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    /*
    PROCESOS
     */
    private void scheduleMain() {

        // A Handler created on the main thread posts to its looper, so run executes on the UI
        // thread once the duration has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishedSplash = true;
                openMainScreen();
            }
        }, duration);

    }

    @Override
    protected void openMainScreen() {

        // Sólo abrimos la pantalla principal cuando se haya terminado la cuenta del splash
        // y haber obtenido la configuración del centro correctamente
        if (!finishedSplash || !loadedConfiguration) return;

        // Reached only when both flags are true; for example a configuration arriving at 800 ms
        // waits for the timer at 2000 ms, while one arriving at 3000 ms opens the screen itself.
        super.openMainScreen();

    }

    /*
    PETICIONES AL SERVIDOR
     */
    // Si está autenticado, comprobamos que su cuenta siga activa en el centro
    private void checkIfUserIsEnabled() {

        // Checks the authenticated user's account and parses the reply as UsuarioDto.
        new EmptyDto().getAndCache("socio/check", UsuarioDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> remoteDtos, int statusCode, String message, String total, JSONObject originalData) {
                // Any message other than "ok" (case-insensitive) logs the user out. Configuration is
                // requested on both branches.
                if (!message.equalsIgnoreCase("ok")) { // Cuenta bloqueada
                    // Cerramos sesión
                    MainApplication.getInstance().logout();
                } else {
                    // On "ok" the first element is cast directly to UsuarioDto, and login
                    // refreshes the stored user with it.
                    UsuarioDto usuario = (UsuarioDto) remoteDtos.get(0);
                    MainApplication.getInstance().login(usuario);
                }

                requestConfiguration();
            }

            @Override
            public void remoteDtoServerError(String statusError, int responseCode, String messageError) {
                Log.d(MainApplication.getInstance().getTagDebug(), "Error while checking if user is enabled: " + messageError);
                // As on a finished check, the configuration is requested, so a failed one offers
                // its retry. A 401 is left to update(), which signs out and requests it itself, and
                // an outdated app has already left for the update screen.
                if (responseCode != 401 && !isFinishing()) {
                    requestConfiguration();
                }
            }
        });

    }

    // Pedir configuración del centro
    private void requestConfiguration() {

        // Downloads the center configuration, parsed as CenterDto.
        new EmptyDto().getAndCache("config/config", CenterDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> remoteDtos, int statusCode, String message, String total, JSONObject originalData) {

                // Procesamos la información obtenida
                if (remoteDtos != null && remoteDtos.size() > 0 && remoteDtos.get(0) instanceof CenterDto) {
                    // The notification token is sent only when a valid CenterDto has arrived.
                    sendGCMNotificationTokenToServer();
                    CenterDto centerDto = (CenterDto) remoteDtos.get(0);
                    // The center is stored and loadedConfiguration set only inside the callback
                    // given to selectCenter, so the main screen waits until selectCenter runs it.
                    selectCenter(centerDto, () -> {
                        PreferenceUtils.putSelectedCenter(centerDto);
                        loadedConfiguration = true;
                        openMainScreen();
                    });
                } else {
                    // A reply without a CenterDto as its first element is treated the same as a
                    // network error.
                    showConfigFailedDialog();
                }

            }

            @Override
            public void remoteDtoServerError(String statusError, int responseCode, String messageError) {
                Log.d(MainApplication.getInstance().getTagDebug(), "Error downloading center config:\n" + messageError);
                showConfigFailedDialog();
            }
        });

    }

    private void showConfigFailedDialog() {
        // The first button retries the configuration request; the second closes the splash without
        // configuration.
        CustomDialog dialog = AppUtils.showDialogConfirm(
                AppUtils.getString("configuracion_fallida_titulo"),
                AppUtils.getString("configuracion_fallida_mensaje"),
                AppUtils.getString("reintentar"),
                AppUtils.getString("salir"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestConfiguration();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
        // Neither the back key nor a tap outside can dismiss the dialog, so the user must choose
        // retry or exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected boolean listenForUnathorizedNotification() {
        // The unauthorized notification is handled by update in this activity.
        return false;
    }

    @Override
    public void update(Observable observable, Object o) {

        // Every notification observed here is cast to ZSNotification.
        ZSNotification notification = (ZSNotification) o;

        // notificationNoInternetConnection is observed but has no case, so it changes nothing
        // here.
        switch (notification.getNotification()) {
            case "notificationUserUnauthorized":
                // Desloguear al usuario y volver a pedir la configuración
                ZSApplication.getZSInstance().logout();
                requestConfiguration();
                break;
            case "notificationError":
                // The params are cast to JSONObject; a missing response_code yields 0, which is
                // what appBlockedError receives.
                int originalCode = ((JSONObject) notification.getParams()).optInt("response_code", 0);
                appBlockedError(originalCode);
                break;
        }

    }
}
