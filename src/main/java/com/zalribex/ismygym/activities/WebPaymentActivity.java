/*
 * Hosts a payment page in the web view and reacts to the "pay.ok" and "pay.ko" commands sent by
 * the page. setupLink reads the payment URL and the two result messages from extras, and loads the
 * page only when the URL is non-empty. Each result shows a dialog that can't be cancelled and
 * whose button sets the activity result (RESULT_OK or RESULT_CANCELED) and finishes. Each result
 * command also posts a purchase notification.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Map;

public class WebPaymentActivity extends WebViewParentActivity {

    /**
     * Holding the dialogs lets each show method skip making a second one while the first is still
     * showing.
     */
    private CustomDialog confirmDialog;
    private CustomDialog errorDialog;

    private String link;
    /**
     * The result messages come from extras and are shown as the dialog bodies as they are.
     */
    private String paymentOkMessage;
    private String paymentKoMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupLink();
    }

    @Override
    protected String getNavBarTitle() {

        return AppUtils.getString("pago");
    }


    @Override
    protected int getLayoutId() {

        return R.layout.activity_web_payment;
    }

    @Override
    protected void onPageStarted(String url) {

    }

    @Override
    protected void onPageFinished(String url) {

    }

    @Override
    protected void onDialogConfirm(String title, String message) {

    }

    @Override
    protected void onDialogCancel(String title, String message) {

    }

    @Override
    protected void onOpenUrl(String url) {

    }

    @Override
    protected boolean onCommandRecevied(String command, Map<String, String> params) {

        // command is dereferenced, so it must be non-null; commands other than the two shown are
        // ignored.
        if (command.equals("pay.ok")) {

            showSuccessPayingDialog();
        } else if (command.equals("pay.ko")) {

            showErrorPayingDialog();
        }

        // true is returned for every command, including ones not acted on.
        return true;
    }

    @Override
    protected void onReceivedError(WebResourceRequest request, WebResourceError error) {

    }

    @Override
    protected void onReceivedHttpError(WebResourceRequest request, WebResourceResponse response) {

    }

    @Override
    protected void onDownloadFileStart(String url) {

    }

    @Override
    protected void onAlertConfirm(String url, String message) {

    }

    private void setupLink() {

        link = getIntent().getStringExtra("extraPaymentUrl");
        paymentOkMessage = getIntent().getStringExtra("extraPaymentOkMessage");
        paymentKoMessage = getIntent().getStringExtra("extraPaymentKoMessage");

        // An empty or missing URL leaves the page unloaded and the loading indicator never shown.
        if (!TextUtils.isEmpty(link))
        {
            showLoading();
            openUrl(link);
        }
    }

    private void showSuccessPayingDialog() {

        // If the page sends "pay.ok" twice while the dialog is open, only one dialog appears but
        // two notifications are posted.
        if (confirmDialog == null || !confirmDialog.isShowing()) {

            confirmDialog = AppUtils.showDialogMessage(AppUtils.getString("aviso"), paymentOkMessage, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The result is set before finish so the calling screen receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            });

            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
        }

        // This post sits outside the dialog guard, so it runs on every "pay.ok" command.
        ZSNotificationCenter.getInstance().postNotification("notificationPurchaseOk", null);
    }

    private void showErrorPayingDialog() {

        if (errorDialog == null || !errorDialog.isShowing()) {

            errorDialog = AppUtils.showDialogMessage(AppUtils.getString("aviso"), paymentKoMessage, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // RESULT_CANCELED tells the caller the payment failed, then the activity
                    // closes.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
        }

        // Like the success path, this posts on every "pay.ko", even when no new dialog was shown.
        ZSNotificationCenter.getInstance().postNotification("notificationPurchaseKo", null);
    }
}
