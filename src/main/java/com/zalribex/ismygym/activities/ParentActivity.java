package com.zalribex.ismygym.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.activities.ZSParentActivity;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.partials.ZSNavigationBar;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Locale;
import java.util.Observable;

/**
 * Base of the app's screens: AQuery, the loading indicator, dialogs, navigation between the
 * app's main screens, and the answer to an expired session.
 */
public abstract class ParentActivity extends ZSParentActivity {

    protected AQuery aq;
    private ProgressDialog loadingDialog;
    private CustomDialog noInternetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listenForUnathorizedNotification()) {
            ZSNotificationCenter.getInstance().addObserver("notificationUserUnauthorized", this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationUserUnauthorized", this);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    /**
     * Screens that handle an expired session themselves return false.
     */
    protected boolean listenForUnathorizedNotification() {
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        ZSNotification notification = (ZSNotification) data;
        if ("notificationUserUnauthorized".equals(notification.getNotification())) {
            notificationUserUnauthorized();
        }
    }

    /**
     * The session is no longer valid: the user is signed out and sent to the sign-in screen.
     */
    protected void notificationUserUnauthorized() {
        MainApplication.getInstance().logout();
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent(intent);
        finish();
    }

    // ----------------------------------------------------------------------------------------
    // Loading and dialogs
    // ----------------------------------------------------------------------------------------

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(AppUtils.getString("cargando"));
            loadingDialog.setCancelable(false);
        }
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    protected void showDialogMessage(String message) {
        AppUtils.showDialogMessage(AppUtils.getString("aviso"), message, null);
    }

    protected void showDismissableInfoDialog(String message) {
        AppUtils.showDialogMessage(AppUtils.getString("aviso"), message, null);
    }

    protected void openNoInternetConnection() {
        hideLoading();
        if (noInternetDialog == null || !noInternetDialog.isShowing()) {
            noInternetDialog = AppUtils.showDialogMessage(AppUtils.getString("aviso"), AppUtils.getString("sin_conexion_a_internet"), null);
        }
    }

    protected void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public ZSNavigationBar getNavBar() {
        return (ZSNavigationBar) findViewById(R.id.navBar);
    }

    // ----------------------------------------------------------------------------------------
    // Navigation
    // ----------------------------------------------------------------------------------------

    public void openIntent(Intent intent) {
        startActivity(intent);
    }

    public void openIntent(Class<?> activityClass) {
        openIntent(new Intent(this, activityClass));
    }

    /**
     * Hands the data and extras the app was opened with (a link, a push) on to the next screen.
     */
    protected void addUriParamsToIntent(Intent intent) {
        if (getIntent().getData() != null) intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
    }

    protected void openConfigurationSplash() {
        Intent intent = new Intent(this, ConfigurationSplashActivity.class);
        addUriParamsToIntent(intent);
        openIntent(intent);
    }

    /**
     * The first screen once the centre is known: sign-in for a first visit, the conditions for a
     * guest of a centre that asks for them, otherwise the main menu.
     */
    protected void openMainScreen() {
        CenterDto center = PreferenceUtils.getSelectedCenter();
        if (MainApplication.getInstance().hayUsuarioAutenticado()) {
            openMainActivity();
        } else if (!PreferenceUtils.getHasLoggedIn()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            addUriParamsToIntent(intent);
            openIntent(intent);
        } else if (center != null && center.isShowConditions()) {
            openConditions();
        } else {
            openMainActivity();
        }
        finish();
    }

    protected void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        addUriParamsToIntent(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent(intent);
    }

    protected void openConditions() {
        openConditions(null);
    }

    protected void openConditions(String blockedMessage) {
        Intent intent = new Intent(this, ConditionsActivity.class);
        intent.putExtra(Constants.EXTRA_CONDITIONS_BLOCKED_MESSAGE, blockedMessage);
        openIntent(intent);
    }

    /**
     * The server refuses this version of the app: the update screen replaces everything.
     */
    protected void appBlockedError(int errorCode) {
        if (errorCode == Constants.ERROR_CODE_UPDATE_NEEDED) {
            Intent intent = new Intent(this, UpdateNeededActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent(intent);
            finish();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Server
    // ----------------------------------------------------------------------------------------

    protected void requestTranslations(ZSRemoteDto.RemoteDtoResponseListener listener) {
        String url = String.format(Constants.ENDPOINT_GET_TRANSLATIONS, PreferenceUtils.getTranslationsVersion(), Locale.getDefault().getLanguage());
        new EmptyDto().get(url, null, listener);
    }

    protected void selectCenter(CenterDto center, Runnable onSelected) {
        PreferenceUtils.putSelectedCenter(center);
        onSelected.run();
    }

    protected void sendGCMNotificationTokenToServer() {
        MainApplication.getInstance().sendNotificationToken();
    }
}
