/*
 * Base class for the app's screens. It holds the shared AQuery, a lazily created loading dialog,
 * and dialog and navigation helpers. Between onResume and onPause it listens for the
 * unauthorised-session notification and signs the user out when it arrives. Permission requests
 * store the names of public no-argument methods and call them by reflection once the system
 * answers. Images come from the camera or the gallery, are turned into cache files, go through the
 * avatar crop and reach onImageSelected through onActivityResult. The manager sign-in chain runs
 * requestManagerLogin, then onManagerLoggedIn, then ManagerActivity, and the payment chain runs
 * from the promo-code dialog through payment mode to the payment page.
 */
package com.zalribex.ismygym.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.NotificationDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.activities.ZSParentActivity;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.partials.ZSNavigationBar;
import com.zalribex.zs.utils.ZSFileProvider;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the app's screens: AQuery, the loading indicator, dialogs, navigation between the
 * app's main screens, and the answer to an expired session.
 */
public abstract class ParentActivity extends ZSParentActivity {

    /**
     * Created in onCreate, so subclasses may only use it after calling super.onCreate.
     */
    protected AQuery aq;
    /**
     * Built by the first showLoading call and reused afterwards; onDestroy dismisses it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Kept so that repeated no-internet notifications do not stack several dialogs.
     */
    private CustomDialog noInternetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only screens whose listenForUnathorizedNotification returns true register; onPause
        // removes the observer either way.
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
        // Dismisses the progress dialog before the screen's window goes away with it.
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
        // The payload is taken to be a ZSNotification.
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
        // The welcome screen becomes the only screen of a new task, so back cannot return to
        // signed-in screens.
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
            // Not cancellable, so back or a tap outside cannot hide it; only hideLoading can.
            loadingDialog.setCancelable(false);
        }
        // Skips showing while the screen is finishing, when its window is going away.
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if the dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    protected void showDialogMessage(String message) {
        AppUtils.showDialogMessage(AppUtils.getString("aviso"), message, null);
    }

    protected void showDialogMessage(String title, String message) {
        AppUtils.showDialogMessage(title, message, null);
    }

    protected void showDismissableInfoDialog(String message) {
        // Shows the same "aviso" dialog as showDialogMessage(message).
        AppUtils.showDialogMessage(AppUtils.getString("aviso"), message, null);
    }

    /**
     * The screen can't go on: the message is shown and the screen closes when it is dismissed.
     */
    protected void showFinishingErrorDialog(String message) {
        showFinishingErrorDialog(AppUtils.getString("error"), message);
    }

    protected void showFinishingErrorDialog(String title, String message) {
        // The button's listener finishes the screen, and making the dialog not cancellable stops
        // back or an outside tap from closing it without finishing.
        CustomDialog dialog = AppUtils.showDialogMessage(title, message, (dialogInterface, which) -> finish());
        dialog.setCancelable(false);
    }

    protected void showStandardFinishingErrorDialog() {
        showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void openNoInternetConnection() {
        hideLoading();
        // Hides the loading dialog first, and opens a new dialog only if none of its own is
        // already showing.
        if (noInternetDialog == null || !noInternetDialog.isShowing()) {
            noInternetDialog = AppUtils.showDialogMessage(AppUtils.getString("aviso"), AppUtils.getString("sin_conexion_a_internet"), null);
        }
    }

    protected void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the token of the focused view; with nothing focused there is no keyboard to
            // close.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public ZSNavigationBar getNavBar() {
        return (ZSNavigationBar) findViewById(R.id.navBar);
    }

    protected void setNavBarTitle(int titleId) {
        setNavBarTitle(getString(titleId));
    }

    protected int getStatusBarHeight() {
        return AppUtils.getStatusBarHeight();
    }

    protected void setNavBarTitle(String title) {
        // getNavBar is null on layouts without R.id.navBar, so every nav bar helper checks for it
        // first.
        if (getNavBar() != null) getNavBar().setTitle(title);
    }

    protected void showNavBarLogo() {
        if (getNavBar() != null) getNavBar().showLogo();
    }

    protected void showNavBarLogo(Bitmap logo) {
        if (getNavBar() != null) getNavBar().showLogo(logo);
    }

    /**
     * The nav bar's left button goes back.
     */
    protected void showBackButton() {
        if (getNavBar() != null) getNavBar().showBtnLeft(R.drawable.ic_arrow_left, view -> onBackPressed());
    }

    protected void hideBackButton() {
        if (getNavBar() != null) getNavBar().hideBtnLeft();
    }

    // ----------------------------------------------------------------------------------------
    // Permissions: once granted, the method named is called on this screen
    // ----------------------------------------------------------------------------------------

    private static final int REQUEST_CODE_PERMISSIONS = 7001;
    /**
     * Names of public no-argument methods. Each handlePermissions call overwrites them, so only
     * the latest request's methods are called.
     */
    private String permissionsGrantedMethod;
    private String permissionsDeniedMethod;

    protected void handlePermissions(String[] permissions, String explanation, String grantedMethod) {
        handlePermissions(permissions, explanation, grantedMethod, null);
    }

    /**
     * Calls grantedMethod when every permission is held; otherwise asks for them, first showing
     * the explanation where the system advises it, and calls grantedMethod or deniedMethod with
     * the answer.
     */
    protected void handlePermissions(final String[] permissions, String explanation, String grantedMethod, String deniedMethod) {
        permissionsGrantedMethod = grantedMethod;
        permissionsDeniedMethod = deniedMethod;
        boolean granted = true;
        boolean rationale = false;
        // Any permission not held makes granted false, and any one of those the system wants
        // explained makes rationale true. For example, with CAMERA held and another permission
        // refused before, granted becomes false and rationale may become true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (granted) {
            invokeMethod(grantedMethod);
        } else if (rationale) {
            // The system request is sent only after the explanation's button is tapped.
            AppUtils.showDialogMessage(AppUtils.getString("aviso"), explanation,
                    (dialog, which) -> ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS));
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) return;
        // An empty result array, from an interrupted request, counts as denied; otherwise every
        // result must be PERMISSION_GRANTED. For example, {GRANTED, DENIED} calls the denied
        // method, or nothing when that is null.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        invokeMethod(granted ? permissionsGrantedMethod : permissionsDeniedMethod);
    }

    private void invokeMethod(String name) {
        if (name == null) return;
        try {
            // getMethod finds only public methods without parameters, inherited ones included,
            // such as launchCamera. Any lookup or call failure is rethrown as
            // IllegalStateException.
            getClass().getMethod(name).invoke(this);
        } catch (Exception ex) {
            throw new IllegalStateException("Can't call " + name, ex);
        }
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

    public void openIntent(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        // Null extras start the screen with none.
        if (extras != null) intent.putExtras(extras);
        openIntent(intent);
    }

    public void openIntent(Class<?> activityClass, int requestCode, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) intent.putExtras(extras);
        // The answer comes back through onActivityResult with this requestCode.
        startActivityForResult(intent, requestCode);
    }

    /**
     * DTOs travel between screens as JSON in the extras.
     */
    protected void putRemoteDtoToExtras(Bundle extras, String key, Object dto) {
        // Written as Gson JSON so that getRemoteDtoFromExtras can parse it back into the DTO
        // class.
        extras.putString(key, new Gson().toJson(dto));
    }

    protected <T> T getRemoteDtoFromExtras(String key, Class<T> dtoClass) {
        return getRemoteDtoFromExtras(getIntent(), key, dtoClass);
    }

    protected <T> T getRemoteDtoFromExtras(Intent intent, String key, Class<T> dtoClass) {
        String json = intent == null ? null : intent.getStringExtra(key);
        // A null intent, or a missing or empty extra, gives null; anything else is parsed by Gson.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, dtoClass);
    }

    protected boolean isAuthenticated() {
        return MainApplication.getInstance().hayUsuarioAutenticado();
    }

    protected UsuarioDto getAuthenticatedUser() {
        return MainApplication.getInstance().getUsuarioAutenticado();
    }

    protected void closeApp() {
        finishAffinity();
    }

    /**
     * Hands the data and extras the app was opened with (a link, a push) on to the next screen.
     */
    protected void addUriParamsToIntent(Intent intent) {
        // Copies both the URI and every extra of the intent that opened this screen, so a link or
        // push payload reaches the next screen.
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
        // Checks run in order: a signed-in user goes to the main menu, a first visit to the
        // welcome screen, a centre that asks for its conditions to the conditions, and anything
        // else to the main menu. This screen then finishes in every case.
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
        // The main menu becomes the root of a new task, clearing the screens under it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent(intent);
    }

    protected void openConditions() {
        openConditions(null);
    }

    protected void openConditions(String blockedMessage) {
        Intent intent = new Intent(this, ConditionsActivity.class);
        // openConditions() passes null, so the extra is there but empty.
        intent.putExtra(Constants.EXTRA_CONDITIONS_BLOCKED_MESSAGE, blockedMessage);
        openIntent(intent);
    }

    /**
     * The forms (or polls) still owed; blocking keeps the member there until they are sent.
     */
    protected void openForms(boolean blocked, String message) {
        openFormsList(true, blocked, message);
    }

    protected void openPolls(boolean blocked, String message) {
        openFormsList(false, blocked, message);
    }

    private void openFormsList(boolean isForm, boolean blocked, String message) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constants.EXTRA_IS_FORM, isForm);
        bundle.putBoolean(Constants.EXTRA_FORM_BLOCKED, blocked);
        bundle.putString(Constants.EXTRA_FORM_BLOCKED_MESSAGE, message);
        openIntent(FormsListActivity.class, bundle);
    }

    protected void openExternalLink(String link) {
        openExternalLink(link, null);
    }

    /**
     * Asks before leaving the app for the link; the listener runs once it is accepted.
     */
    protected void openExternalLink(final String link, final DialogInterface.OnClickListener listener) {
        AppUtils.showDialogConfirm(AppUtils.getString("enlace_externo"), link, AppUtils.getString("aceptar"), AppUtils.getString("cancelar"),
                (dialog, which) -> {
                    AppUtils.openUrl(link);
                    if (listener != null) listener.onClick(dialog, which);
                }, null);
    }

    protected void openWhatsAppChat(String phone) {
        // Keeps only digits, so "+12 345-678" becomes "12345678".
        AppUtils.openUrl("https://wa.me/" + phone.replaceAll("[^0-9]", ""));
    }

    protected CenterDto getSelectedCenter() {
        return PreferenceUtils.getSelectedCenter();
    }

    // ----------------------------------------------------------------------------------------
    // Menu and notifications
    // ----------------------------------------------------------------------------------------

    public interface NotificationsCallback {
        void onNotificationsLoaded(List<NotificationDto> notifications);
    }

    /**
     * Screens with a side menu open and close it.
     */
    public void openMenu() {
    }

    public void closeMenu() {
    }

    /**
     * Downloads the notifications, marks those already read on this device, and keeps them in
     * preferences for the menu.
     */
    protected void requestNotifications(boolean showLoading, final NotificationsCallback callback) {
        if (showLoading) showLoading();
        new EmptyDto().get(Constants.ENDPOINT_GET_NOTIFICATIONS_LIST, NotificationDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject responseJson) {
                hideLoading();
                // An item is marked read when its id is among the stored read ids; for example,
                // with stored ids [3, 7], notification 7 comes out read and notification 4 unread.
                List<Long> readIds = PreferenceUtils.getReadNotificationsIds();
                List<NotificationDto> notifications = new ArrayList<>();
                for (Object item : data) {
                    NotificationDto notification = (NotificationDto) item;
                    notification.setRead(readIds.contains(notification.getNotificationId()));
                    notifications.add(notification);
                }
                // Stored before the callback runs, so the menu can read the fresh list from
                // preferences.
                PreferenceUtils.putNotifications(notifications);
                callback.onNotificationsLoaded(notifications);
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                // On failure the callback is not called; only the loading dialog is hidden.
                hideLoading();
            }
        });
    }

    /**
     * The member's QR code, as the server draws it, over the given background.
     */
    protected void setupQRCodeImageView(final ImageView imageView, Drawable background) {
        imageView.setBackground(background);
        new EmptyDto().get(Constants.ENDPOINT_GET_QR_CODE, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject responseJson) {
                // Uses the first object of "data"; without one the view keeps just its background.
                JSONArray items = responseJson.optJSONArray("data");
                JSONObject qr = items == null ? null : items.optJSONObject(0);
                if (qr != null) {
                    // "imagen" is Base64 decoded to bytes, and those bytes are decoded as an
                    // image.
                    byte[] png = Base64.decode(qr.optString("imagen"), Base64.DEFAULT);
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
                }
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
            }
        });
    }

    /**
     * The server refuses this version of the app: the update screen replaces everything.
     */
    protected void appBlockedError(int errorCode) {
        // Any other error code is ignored here.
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
        // The URL is filled with the stored translations version and the device's two-letter
        // language, such as "es".
        String url = String.format(Constants.ENDPOINT_GET_TRANSLATIONS, PreferenceUtils.getTranslationsVersion(), Locale.getDefault().getLanguage());
        new EmptyDto().get(url, null, listener);
    }

    protected void selectCenter(CenterDto center, Runnable onSelected) {
        // The centre is stored before onSelected runs, so the callback already sees it through
        // PreferenceUtils.
        PreferenceUtils.putSelectedCenter(center);
        onSelected.run();
    }

    protected void sendGCMNotificationTokenToServer() {
        MainApplication.getInstance().sendNotificationToken();
    }

    // ---- log tags ----

    protected final String TAG = getClass().getSimpleName();

    /**
     * Tag of the app's debug log lines.
     */
    protected String tagDebug = Constants.TAG_DEBUG;

    /**
     * The two request codes tell the camera and gallery results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 7101;
    private static final int REQUEST_CODE_GALLERY = 7102;
    /**
     * Set by launchCamera and checked when the camera answers.
     */
    private File cameraFile;
    /**
     * Tap counter for clearCenterClicked. It is an instance field, so each screen counts its own
     * taps.
     */
    private int clearCenterClicks;

    public void hideNotifications() {
        if (getNavBar() != null) getNavBar().hideNotifications();
    }

    /**
     * Shows the loading indicator and runs the work off the main thread; the work hides it.
     */
    public void showLoading(Runnable work) {
        showLoading();
        // The work runs on a new thread, so any view calls inside it, hideLoading included, must
        // be posted back to the main thread.
        new Thread(work).start();
    }

    protected void showDialogMessage(String title, String message, DialogInterface.OnClickListener listener) {
        AppUtils.showDialogMessage(title, message, listener);
    }

    /**
     * Asks yes or no; the listener runs on yes.
     */
    protected void showDialogConfirm(String message, DialogInterface.OnClickListener listener) {
        AppUtils.showDialogConfirm(AppUtils.getString("aviso"), message, AppUtils.getString("si"), AppUtils.getString("no"), listener, null);
    }

    /**
     * Opens the link in the device's browser.
     */
    protected void openUrl(String url) {
        AppUtils.openUrl(url);
    }

    /**
     * While true the screen can't be left: blockActivity hides the nav bar buttons and back does
     * nothing.
     */
    protected boolean isActivityBlocked = false;

    /**
     * Only hides the nav bar buttons; back is stopped separately by setting isActivityBlocked.
     */
    protected void blockActivity() {
        if (getNavBar() != null) {
            getNavBar().hideBtnLeft();
            getNavBar().hideBtnRight();
        }
    }

    @Override
    public void onBackPressed() {
        // While blocked, the back press is simply dropped.
        if (!isActivityBlocked) super.onBackPressed();
    }

    public interface DismissableInfoDialogListener {
        void onDissmiss();
    }

    /**
     * The listener runs however the dialog goes away: its button, back or a tap outside.
     */
    protected void showDismissableInfoDialog(String title, String message, String buttonTitle, final DismissableInfoDialogListener listener) {
        CustomDialog dialog = AppUtils.showDialogMessage(title, message, null);
        // The button's null listener just closes the dialog, and the dismiss listener then runs.
        dialog.setPositiveButton(buttonTitle, null);
        // A dismiss listener hears every way the dialog closes, not only the button.
        if (listener != null) dialog.setOnDismissListener(dialogInterface -> listener.onDissmiss());
    }

    /**
     * Asks the server for the signed-in user again and stores it before the listener hears the
     * answer.
     */
    protected void refreshUser(final ZSRemoteDto.RemoteDtoResponseListener listener) {
        new UsuarioDto().get(Constants.ENDPOINT_GET_CHECK_USER, UsuarioDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(java.util.List<Object> data, int statusCode, String message, String total, org.json.JSONObject responseJson) {
                // The user is stored only for an "ok" message (any case) whose first item is a
                // UsuarioDto; the caller's listener gets the answer either way.
                if ("ok".equalsIgnoreCase(message) && data != null && data.size() > 0 && data.get(0) instanceof UsuarioDto) {
                    MainApplication.getInstance().login((UsuarioDto) data.get(0), false);
                }
                listener.remoteDtoServerFinish(data, statusCode, message, total, responseJson);
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                listener.remoteDtoServerError(status, statusCode, message);
            }
        });
    }

    /**
     * With a stored manager password, signs the manager in again and opens the manager's screen;
     * otherwise the manager sign-in.
     */
    public void openManagerOrLoginActivity() {
        // A password stored by a previous accepted sign-in skips the form.
        String password = PreferenceUtils.getManagerPassword();
        if (TextUtils.isEmpty(password)) {
            openIntent(ManagerLoginActivity.class);
        } else {
            requestManagerLogin(password);
        }
    }

    /**
     * Posts the password; the answer's manager (with the sections of the manager's menu) goes to
     * onManagerLoggedIn and the password is stored. A refusal shows the server's message and forgets
     * the stored password.
     */
    protected void requestManagerLogin(final String password) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("password", password);

        showLoading();
        new EmptyDto().post(Constants.ENDPOINT_POST_MANAGER_LOGIN, params, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(java.util.List<Object> list, int code, String message, String total, org.json.JSONObject json) {
                hideLoading();
                org.json.JSONArray data = json.optJSONArray("data");
                // An answer without a manager object counts as a refusal.
                org.json.JSONObject manager = data != null ? data.optJSONObject(0) : null;
                if (manager == null) {
                    // Forgetting the password sends the next openManagerOrLoginActivity call to
                    // the sign-in form instead of retrying it.
                    PreferenceUtils.removeManagerPassword();
                    showDialogMessage(message);
                    return;
                }
                // Stored only once the server has accepted it.
                PreferenceUtils.putManagerPassword(password);
                onManagerLoggedIn(manager.toString());
            }

            @Override
            public void remoteDtoServerError(String status, int code, String message) {
                hideLoading();
                // A request error keeps any stored password, unlike a refusal.
                showDialogMessage(message);
            }
        });
    }

    /**
     * Subclasses may add to it; ManagerLoginActivity calls it and then finishes itself.
     */
    protected void onManagerLoggedIn(String managerJson) {
        Bundle extras = new Bundle();
        extras.putString(Constants.EXTRA_MANAGER_JSON_DATA, managerJson);
        openIntent(ManagerActivity.class, extras);
    }

    /**
     * First step of a payment: the promotional code (preset with the one given), then the
     * payment mode.
     */
    protected void showEnterPromotionalCodeDialog(String promotionalCode) {
        final CustomDialog dialog = AppUtils.showDialogMessage(AppUtils.getString("codigo_promocional"), "", null);
        // The code field goes into the dialog's message container, right after the message view.
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(R.id.textDialogMessage).getParent();
        final android.widget.EditText editCode = (android.widget.EditText) getLayoutInflater().inflate(R.layout._promotional_code_field, content, false);
        editCode.setHint(AppUtils.getString("codigo_promocional"));
        editCode.setText(promotionalCode);
        content.addView(editCode, content.indexOfChild(dialog.findViewById(R.id.textDialogMessage)) + 1);
        // The trimmed code is passed to the payment-mode dialog.
        dialog.setPositiveButton(AppUtils.getString("aceptar"), (dialogInterface, which) -> showSelectPaymentModeDialog(editCode.getText().toString().trim()));
        dialog.setNegativeButton(AppUtils.getString("cancelar"), null);
    }

    protected void showSelectPaymentModeDialog(final String promotionalCode) {
        // Card is the only mode offered, so accepting always calls proceedWithPayment("card",
        // code).
        AppUtils.showDialogConfirm(AppUtils.getString("tipo_pago_titulo"), AppUtils.getString("tipo_pago_mensaje"),
                AppUtils.getString("forma_pago_card"), AppUtils.getString("cancelar"),
                (dialogInterface, which) -> proceedWithPayment("card", promotionalCode), null);
    }

    /**
     * What these screens sell is paid on its payment page, whatever the mode.
     */
    protected void proceedWithPayment(String paymentMode, String promotionalCode) {
        proceedWithOnlinePayment(paymentMode, promotionalCode);
    }

    /**
     * Screens that sell something build their payment URL here and call startWebPaymentActivity.
     */
    protected void proceedWithOnlinePayment(String paymentMode, String promotionalCode) {
    }

    /**
     * The payment page answers in onActivityResult with request code 222: RESULT_OK once paid.
     */
    protected void startWebPaymentActivity(String paymentUrl, String okMessage, String koMessage) {
        Bundle extras = new Bundle();
        extras.putString(Constants.EXTRA_PAYMENT_URL, paymentUrl);
        extras.putString(Constants.EXTRA_PAYMENT_OK_MESSAGE, okMessage);
        extras.putString(Constants.EXTRA_PAYMENT_KO_MESSAGE, koMessage);
        // Started for a result so that the outcome returns to this screen.
        openIntent(WebPaymentActivity.class, Constants.REQUEST_CODE_ONLINE_PAYMENT, extras);
    }

    protected void showDialogConfirm(String title, String message, String positiveButtonTitle, String negativeButtonTitle,
                                     android.content.DialogInterface.OnClickListener positiveButtonListener, android.content.DialogInterface.OnClickListener negativeButtonListener) {
        AppUtils.showDialogConfirm(title, message, positiveButtonTitle, negativeButtonTitle, positiveButtonListener, negativeButtonListener);
    }

    /**
     * Hands the file to the system's download manager, with the member's login headers, into the
     * public Downloads folder under fileName; the system notifies when it is done.
     */
    protected void downloadDocument(String url, String fileName) {
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(android.net.Uri.parse(url));
        UsuarioDto user = getAuthenticatedUser();
        if (user != null) {
            // The login headers are added only when a user is signed in.
            request.addRequestHeader("X-app-login-token", user.getLoginToken());
            request.addRequestHeader("X-app-user-code", user.getReservationCode());
        }
        request.setTitle(fileName);
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves under the given fileName in the shared Downloads folder rather than app storage.
        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, fileName);
        ((android.app.DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Tapped CLICK_TIMES_TO_CLEAR_CENTER times, it forgets the centre and the member and starts
     * the app again.
     */
    public void clearCenterClicked() {
        // Pre-increment means the Nth tap passes; with a threshold of 5, taps 1 to 4 return and
        // tap 5 resets the count and clears.
        if (++clearCenterClicks < Constants.CLICK_TIMES_TO_CLEAR_CENTER) return;
        clearCenterClicks = 0;
        MainApplication.getInstance().logout();
        // Signs out before wiping preferences. The splash screen then opens as a new task with
        // EXTRA_RESETTING_APP set.
        PreferenceUtils.clear();
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra(Constants.EXTRA_RESETTING_APP, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent(intent);
        finish();
    }

    /**
     * Asks whether the image comes from the camera or the gallery. Either way it reaches
     * onPhotoReturned as a file.
     */
    public void showDialogChooseImageSource() {
        AppUtils.showDialogConfirm(AppUtils.getString("selecciona_imagen"), "", AppUtils.getString("camara"), AppUtils.getString("galeria"),
                (dialog, which) -> handlePermissions(new String[]{Manifest.permission.CAMERA}, AppUtils.getString("justificacion_permiso_camara"), "launchCamera"),
                (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
                });
    }

    /**
     * The camera writes the photo into a new file of the cache folder.
     */
    public void launchCamera() {
        try {
            // A fresh file in the cache folder; if it cannot be created, the screen closes through
            // the error dialog.
            cameraFile = File.createTempFile("ismygym_photo_", ".jpeg", getCacheDir());
        } catch (IOException ex) {
            showStandardFinishingErrorDialog();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from the file provider and, through the write flag,
        // the right to write into it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ZSFileProvider.getUriForFile(this, "com.zalribex.ismygym.gimnasio398.fileprovider", cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * A photo from the camera or the gallery: by default it goes to the square avatar crop, whose
     * result comes back through onImageSelected.
     */
    protected void onPhotoReturned(File photoFile) {
        Intent intent = new Intent(this, CropAvatarImageActivity.class);
        // Both crop sizes are AVATAR_SIZE, so the crop is square.
        intent.putExtra(Constants.EXTRA_IMAGE_URI_STRING, Uri.fromFile(photoFile).toString());
        intent.putExtra(Constants.EXTRA_CROP_SIZE_X, Constants.AVATAR_SIZE);
        intent.putExtra(Constants.EXTRA_CROP_SIZE_Y, Constants.AVATAR_SIZE);
        startActivityForResult(intent, Constants.REQUEST_CODE_AVATAR_IMAGE);
    }

    /**
     * The path of the final (cropped) image; screens that take images override it.
     */
    protected void onImageSelected(String imagePath) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, whether cancelled camera, gallery or crop.
        if (resultCode != RESULT_OK) return;
        // An empty file means the camera returned without writing a photo, so it is skipped.
        if (requestCode == REQUEST_CODE_CAMERA && cameraFile != null && cameraFile.length() > 0) {
            onPhotoReturned(cameraFile);
        } else if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
            // The picked image is copied into the cache folder, so it is a file like the camera's.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                File file = File.createTempFile("ismygym_gallery_", ".jpeg", getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    // Copies in 8192-byte blocks until read returns -1; both streams are closed by
                    // try-with-resources.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                }
                onPhotoReturned(file);
            } catch (IOException ex) {
                // A failed copy shows a message instead of passing on a partial file.
                showDialogMessage(AppUtils.getString("error_generico"));
            }
        } else if (requestCode == Constants.REQUEST_CODE_AVATAR_IMAGE && data != null) {
            String imagePath = data.getStringExtra(CropAvatarImageActivity.RESULT_IMAGE_PATH);
            // A missing or empty path from the crop is ignored.
            if (!TextUtils.isEmpty(imagePath)) onImageSelected(imagePath);
        }
    }
}
