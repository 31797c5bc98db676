package com.zalribex.ismygym.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.lang.reflect.Method;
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

    /**
     * The screen can't go on: the message is shown and the screen closes when it is dismissed.
     */
    protected void showFinishingErrorDialog(String message) {
        showFinishingErrorDialog(AppUtils.getString("error"), message);
    }

    protected void showFinishingErrorDialog(String title, String message) {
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

    protected void setNavBarTitle(String title) {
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
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (granted) {
            invokeMethod(grantedMethod);
        } else if (rationale) {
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
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        invokeMethod(granted ? permissionsGrantedMethod : permissionsDeniedMethod);
    }

    private void invokeMethod(String name) {
        if (name == null) return;
        try {
            Method method = getClass().getMethod(name);
            method.invoke(this);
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
        if (extras != null) intent.putExtras(extras);
        openIntent(intent);
    }

    public void openIntent(Class<?> activityClass, int requestCode, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    /**
     * DTOs travel between screens as JSON in the extras.
     */
    protected void putRemoteDtoToExtras(Bundle extras, String key, Object dto) {
        extras.putString(key, new Gson().toJson(dto));
    }

    protected <T> T getRemoteDtoFromExtras(String key, Class<T> dtoClass) {
        return getRemoteDtoFromExtras(getIntent(), key, dtoClass);
    }

    protected <T> T getRemoteDtoFromExtras(Intent intent, String key, Class<T> dtoClass) {
        String json = intent == null ? null : intent.getStringExtra(key);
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

    // ---- account ----

    private static final int REQUEST_CODE_CAMERA = 7101;
    private static final int REQUEST_CODE_GALLERY = 7102;
    private File cameraFile;
    private int clearCenterClicks;

    public void hideNotifications() {
        if (getNavBar() != null) getNavBar().hideNotifications();
    }

    /**
     * Shows the loading indicator and runs the work off the main thread; the work hides it.
     */
    public void showLoading(Runnable work) {
        showLoading();
        new Thread(work).start();
    }

    protected void showDialogMessage(String title, String message) {
        AppUtils.showDialogMessage(title, message, null);
    }

    protected void showDialogMessage(String title, String message, DialogInterface.OnClickListener listener) {
        AppUtils.showDialogMessage(title, message, listener);
    }

    protected void showDialogConfirm(String message, DialogInterface.OnClickListener listener) {
        AppUtils.showDialogConfirm(AppUtils.getString("confirme"), message, AppUtils.getString("si"), AppUtils.getString("no"), listener, null);
    }

    /**
     * Tapped CLICK_TIMES_TO_CLEAR_CENTER times, it forgets the centre and the member and starts
     * the app again.
     */
    public void clearCenterClicked() {
        if (++clearCenterClicks < Constants.CLICK_TIMES_TO_CLEAR_CENTER) return;
        clearCenterClicks = 0;
        MainApplication.getInstance().logout();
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
            cameraFile = File.createTempFile("ismygym_photo_", ".jpeg", getCacheDir());
        } catch (IOException ex) {
            showStandardFinishingErrorDialog();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CODE_CAMERA && cameraFile != null && cameraFile.length() > 0) {
            onPhotoReturned(cameraFile);
        } else if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
            // The picked image is copied into the cache folder, so it is a file like the camera's.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                File file = File.createTempFile("ismygym_gallery_", ".jpeg", getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                }
                onPhotoReturned(file);
            } catch (IOException ex) {
                showDialogMessage(AppUtils.getString("error_generico"));
            }
        } else if (requestCode == Constants.REQUEST_CODE_AVATAR_IMAGE && data != null) {
            String imagePath = data.getStringExtra(CropAvatarImageActivity.RESULT_IMAGE_PATH);
            if (!TextUtils.isEmpty(imagePath)) onImageSelected(imagePath);
        }
    }
}
