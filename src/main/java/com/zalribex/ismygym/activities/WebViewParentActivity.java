/*
 * Hosts one web page in a WebView for subclasses, which supply the layout and title and receive
 * every page, error, dialog and download event through abstract hooks. Links starting with
 * "ismygym:" never load; processUrlCommand turns them into a command and a parameter map, and it
 * handles "finish" itself before the subclass sees the command. currentUrl, set by openUrl,
 * decides which load errors count as the page failing. The file chooser and the download listener
 * store their pending data in fields, then call handlePermissions with a method name as a string;
 * openFilePicker and donwloadWebviewFile later read those fields.
 */
package com.zalribex.ismygym.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public abstract class WebViewParentActivity extends ParentActivity {
    public static int RESULT_CODE_FINISH_OK = 200;
    public static int RESULT_CODE_FINISH_KO = 201;
    public static final String COMMAND_FINISH = "finish";
    public static final String PARAM_MSG = "msg";

    private WebView mWebView;
    private boolean fullscreen;
    /**
     * Set in webViewLoadError and never reset, so one activity instance shows the closing error
     * dialog at most once.
     */
    private boolean showedErrorDialog = false;
    private boolean landscape;
    /**
     * The last non-empty URL given to openUrl; it stays null until the first call.
     */
    private String currentUrl = null;
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain a view with id webView; the error handlers and openUrl also use
        // btnReintentarLink.
        setContentView(getLayoutId());
        mWebView = findViewById(R.id.webView);
        final WebSettings webSettings = mWebView.getSettings();
        // JavaScript, DOM storage and geolocation are turned on for the page's scripts; their
        // alert and confirm dialogs are routed to the chrome client below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        mWebView.setSoundEffectsEnabled(true);

        //Override WebViewClient for process comman in Url
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL. For an "ismygym:" link
                // the command is never null, so the subclass always gets it, e.g.
                // "ismygym:open?id=5" gives command "open" and {id=5}. The boolean that
                // onCommandRecevied returns is ignored.
                ProcessUrlCommandResponse response = processUrlCommand(WebViewParentActivity.this, url);
                if(response.isOverride() && response.getCommand() != null)
                    onCommandRecevied(response.getCommand(), response.getParams());
                return response.isOverride();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                showLoading();
                WebViewParentActivity.this.onPageStarted(url);
                // Fallback that hides the loading view 10000 ms after each page start, even if
                // onPageFinished never comes. These timers are never cancelled, so a timer from an
                // earlier load can hide the loading view during a later one.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        hideLoading();
                    }
                }, 10000);
            }

            @Override
            public void onPageFinished (WebView view, String url) {
                hideLoading();
                WebViewParentActivity.this.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures such as images or scripts also arrive here. Only a main-frame
                // request whose URL contains the last URL passed to openUrl counts as the page
                // failing, and only that case shows retry and the closing error dialog. While
                // currentUrl is still null, nothing counts.
                boolean isCurrentPage = request.isForMainFrame() && request.getUrl() != null && currentUrl !=null && request.getUrl().toString().contains(currentUrl);
                hideLoading();
                if(isCurrentPage && showRetryButton())
                    aq.id(R.id.btnReintentarLink).visible();
                WebViewParentActivity.this.onReceivedError(request, error);
                if(isCurrentPage)
                    webViewLoadError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                boolean isCurrentPage = request.isForMainFrame() && request.getUrl() != null && currentUrl !=null && request.getUrl().toString().contains(currentUrl);
                hideLoading();
                if(isCurrentPage && showRetryButton())
                    aq.id(R.id.btnReintentarLink).visible();
                WebViewParentActivity.this.onReceivedHttpError(request, errorResponse);
                if(isCurrentPage)
                    webViewLoadError();
            }

            @Override
            public void onReceivedSslError(final WebView   view,
                                           final SslErrorHandler handler,
                                           final SslError error)
            {
                hideLoading();
                String message = AppUtils.getString("error_certificado_ssl");
                // Error types not listed here, such as SSL_DATE_INVALID or SSL_INVALID, keep the
                // generic certificate message.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = AppUtils.getString("ssl_todavia_no_valido");
                        break;
                    case SslError.SSL_EXPIRED:
                        message = AppUtils.getString("ssl_caducado");
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = AppUtils.getString("ssl_no_coincide");
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = AppUtils.getString("ssl_no_confianza");
                        break;
                }
                // The load is always cancelled and never allowed to proceed; the user only gets an
                // informative dialog.
                handler.cancel();
                showDismissableInfoDialog(message);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsConfirm(WebView view, final String url, final String message, final JsResult result)
            {
                // The page's confirm() waits until result.confirm() or result.cancel() runs in one
                // of the two buttons. Returning true tells the WebView the app shows the dialog
                // itself.
                AppUtils.showDialogConfirm(AppUtils.getString("confirme"), message, AppUtils.getString("aceptar"), AppUtils.getString("cancelar"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.confirm();
                        WebViewParentActivity.this.onDialogConfirm(url, message);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.cancel();
                        WebViewParentActivity.this.onDialogCancel(url, message);
                    }
                });

                return true;
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                // The alert is confirmed at once, not when the dialog is closed, so the script
                // goes on while the dialog is still on screen.
                showDismissableInfoDialog(message);
                result.confirm();
                WebViewParentActivity.this.onAlertConfirm(url, message);
                return true;
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Only one chooser callback is kept. A previous one still waiting is answered with
                // null, so its page input is released before it is replaced.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                // The picker is not opened directly; permission handling gets the method name
                // "openFilePicker". Returning true means the app has taken over the callback.
                handlePermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, String.format(AppUtils.getString("descargando_fichero"), getString(R.string.app_name)), "openFilePicker");

                return true;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, final String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
                // The download details are stored because the download itself runs later, in
                // donwloadWebviewFile, after the permission step. A second download started before
                // then overwrites them.
                fileToDownloadUrl = url;
                fileToDownloadContentDisposition = contentDisposition;
                fileToDownloadMimeType = mimetype;
                fileToDownloadUserAgent = userAgent;
                handlePermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, String.format(AppUtils.getString("descargando_fichero"), getString(R.string.app_name)), "donwloadWebviewFile");

            }
        });

        // Forcing landscape when the screen is not yet landscape skips fullscreen and action bar
        // setup on this pass. The orientation change may recreate the activity; the new instance
        // is already landscape and takes the else branch.
        landscape = getIntent().getBooleanExtra("extraForceLandscape", false);
        if(landscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else {
            fullscreen = getIntent().getBooleanExtra("extraFullscreen", false);
            if(fullscreen)
            {
                getNavBar().setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                Toast.makeText(this, AppUtils.getString("pulsa_atras_salir"), Toast.LENGTH_SHORT).show();
            }
            setupActionBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is resumed and removed in onPause, so this
        // notification is missed while the activity is paused.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);

    }

    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String fileToDownloadUrl;
    private String fileToDownloadContentDisposition;
    private String fileToDownloadMimeType;
    private String fileToDownloadUserAgent;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only chooser results are handled here, and only while a callback is waiting; everything
        // else goes to the parent class.
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled pick, a missing intent or a null data string all leave results null,
                // which tells the page that no file was chosen.
                if (intent != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback is answered once and then cleared, so the next onShowFileChooser finds
            // nothing pending.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
        // The cast assumes every object sent to this observer is a ZSNotification.
        ZSNotification notification = (ZSNotification) o;
        if("notificationNoInternetConnection".equals(notification.getNotification()))
            openNoInternetConnection();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; the activity closes only when there is no page
        // to go back to.
        if(mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    private void setupActionBar()
    {
        // A null title from the subclass shows the logo instead.
        String navBarTitle = getNavBarTitle();
        if(navBarTitle != null)
            setNavBarTitle(navBarTitle);
        else
            showNavBarLogo();
        showBackButton();
        hideNotifications();
    }

    public void openFilePicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever accept types the page's file input asked for.
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), INPUT_FILE_REQUEST_CODE);
    }
    public void donwloadWebviewFile() {

        // Reads the fields filled by the download listener, so it has to run after
        // onDownloadStart.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileToDownloadUrl));
        request.setMimeType(fileToDownloadMimeType);
        // The WebView's cookies and user agent are copied to the request, so the download manager
        // asks for the file the same way the page's session would.
        String cookies = CookieManager.getInstance().getCookie(fileToDownloadUrl);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", fileToDownloadUserAgent);
        request.setDescription("Downloading file...");
        // The same guessed file name is used as the notification title and as the file name in the
        // public Downloads folder.
        request.setTitle(URLUtil.guessFileName(fileToDownloadUrl, fileToDownloadContentDisposition, fileToDownloadMimeType));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(fileToDownloadUrl, fileToDownloadContentDisposition, fileToDownloadMimeType));
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(getApplicationContext(), AppUtils.getString("descargando_fichero"), Toast.LENGTH_LONG).show();
        onDownloadFileStart(fileToDownloadUrl);
    }

    protected abstract String getNavBarTitle();
    @Override
    public void openUrl(String url)
    {
        // A null or empty URL closes the activity and shows a generic error toast instead of
        // loading.
        if(!TextUtils.isEmpty(url)) {
            showLoading();
            // The retry button is hidden on every load; the error handlers show it again only when
            // showRetryButton returns true.
            aq.id(R.id.btnReintentarLink).gone();
            mWebView.loadUrl(url);
            onOpenUrl(url);
            // loadUrl returns before the page loads, so currentUrl is already set when the error
            // callbacks compare against it.
            this.currentUrl = url;
        }
        else {
            finish();
            showToast(AppUtils.getString("error_descripcion"));
        }
    }

    protected abstract void onOpenUrl(String url);
    protected abstract boolean onCommandRecevied(String command, Map<String,String> params);
    protected abstract void onPageStarted(String url);
    protected abstract void onPageFinished(String url);

    protected abstract void onReceivedError(final WebResourceRequest request, final WebResourceError error);
    protected abstract void onReceivedHttpError(final WebResourceRequest request, WebResourceResponse errorResponse);
    protected abstract void onDialogConfirm(String url, String message);
    protected abstract void onDialogCancel(String url, String message);
    protected abstract void onAlertConfirm(String url, String message);
    protected abstract void onDownloadFileStart(String url);
    /**
     * Off by default; subclasses return true to show the retry button when the current page fails.
     */
    protected boolean showRetryButton()
    {
        return false;
    }

    /**
     * Static, so any ParentActivity can use it. Example: "ismygym:finish?msg=Hola%20mundo" gives
     * action "finish" and {msg="Hola mundo"}. Any other URL gives override false, and the WebView
     * loads it normally.
     */
    public static ProcessUrlCommandResponse processUrlCommand(final ParentActivity activity, String url)
    {
        // The prefix check is case-sensitive. replaceAll removes every occurrence of the prefix,
        // not just the leading one.
        if(url.startsWith("ismygym:")) {
            url = url.replaceAll("ismygym:", "");
            // Text after a second "?" is dropped, since only the first two pieces are read.
            String[] urlSplitted = url.split("\\?");
            String action = urlSplitted[0];
            Map<String, String> params = new HashMap<>();
            if (urlSplitted.length >= 2) {
                String[] paramSplitted = urlSplitted[1].split("&");
                for (String param : paramSplitted) {
                    // A pair without "=" or with an empty value is skipped. Text after a second
                    // "=" is lost, and a repeated key keeps its last value.
                    String[] paSpl = param.split("=");
                    if (paSpl.length >= 2) {
                        try {
                            params.put(paSpl[0], URLDecoder.decode(paSpl[1], "UTF-8"));
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            // UTF-8 is always available on the platform, so this fallback, which
                            // keeps the raw encoded text, does not run in practice.
                            params.put(paSpl[0], paSpl[1]);
                        }
                    }
                }
            }

            // With a msg parameter the activity closes only when the dialog is dismissed; without
            // one it closes at once. The subclass still receives the command afterwards.
            if(action.equals(COMMAND_FINISH)) {
                if(params.containsKey(PARAM_MSG))
                    activity.showDismissableInfoDialog(AppUtils.getString("aviso"), params.get(PARAM_MSG), AppUtils.getString("ok"), new DismissableInfoDialogListener() {
                        @Override
                        public void onDissmiss() {
                            activity.finish();
                        }
                    });
                else
                    activity.finish();
            }
            // Every "ismygym:" URL is overridden, even with an unknown action, so the WebView
            // never tries to load one.
            return new ProcessUrlCommandResponse(true, action, params);
        }
        return new ProcessUrlCommandResponse(false);
    }
    /**
     * The result of processUrlCommand. The one-argument constructor leaves command null and params
     * as an empty map.
     */
    public static class ProcessUrlCommandResponse
    {
        boolean override = false;
        String command = null;
        Map<String, String> params = new HashMap<>();

        public ProcessUrlCommandResponse(boolean override, String command, Map<String, String> params) {
            this.override = override;
            this.command = command;
            this.params = params;
        }

        public ProcessUrlCommandResponse(boolean override) {
            this.override = override;
        }

        public boolean isOverride() {
            return override;
        }

        public String getCommand() {
            return command;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
    /**
     * Only the first page failure shows the dialog, and dismissing it closes the activity;
     * closeOnError can turn this off.
     */
    protected void webViewLoadError()
    {
        if(closeOnError() && !showedErrorDialog) {
            showedErrorDialog = true;
            showDismissableInfoDialog(AppUtils.getString("aviso"), AppUtils.getString("error_descripcion"), AppUtils.getString("ok"), new DismissableInfoDialogListener() {
                @Override
                public void onDissmiss() {
                    finish();
                }
            });
        }
    }
    /**
     * Subclasses return false to keep the activity open after the page fails to load.
     */
    protected boolean closeOnError()
    {
        return true;
    }
}
