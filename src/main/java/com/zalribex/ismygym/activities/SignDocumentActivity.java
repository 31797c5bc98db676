/*
 * Lets the user draw a signature for a document passed in as a remote DTO extra, then uploads it
 * as a base64 PNG. On success the screen returns RESULT_OK to its caller and closes. A missing
 * document, or one already SIGNED, gets an error dialog that finishes the screen. The block-screen
 * extra turns off the menu swipe, the settings button and the right nav button. Signing runs in
 * this order: btnSign, a confirm dialog, the bitmap check, sendSign, then the POST. An upload
 * error clears the signature pad so the user can draw again.
 */
package com.zalribex.ismygym.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.kyanogen.signatureview.SignatureView;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.DocumentDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.ZSImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignDocumentActivity extends MenuNotificationsParentActivity implements View.OnClickListener {

    private DocumentDto mDocument;
    private boolean mBlockScreen;

    private SignatureView mSignatureView;

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("firmar_documento");
    }

    @Override
    protected boolean hideSettingsButton() {
        // Con la pantalla bloqueada no se muestra el botón de ajustes
        return getIntent().getBooleanExtra("extraSignDocumentBlockScreen", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_document);

        mDocument = getRemoteDtoFromExtras("extraDocumentDto", DocumentDto.class);
        // Only a null document or the SIGNED state is rejected; every other state goes on to the
        // signing UI.
        if (mDocument == null || mDocument.getState() == DocumentDto.State.SIGNED) {
            showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
        } else {
            mBlockScreen = getIntent().getBooleanExtra("extraSignDocumentBlockScreen", false);
            enableMenuSwipe(!mBlockScreen);
            if (mBlockScreen) {
                getNavBar().hideBtnRight();
            }

            setupSignatureView();

            // The required or optional message is shown only for PENDING; any other unsigned state
            // hides the label.
            if (mDocument.getState() == DocumentDto.State.PENDING) {
                if (mDocument.isRequired()) {
                    aq.id(R.id.labelMessage).text(AppUtils.getString("firma_obligatoria_mensaje"));
                } else {
                    aq.id(R.id.labelMessage).text(AppUtils.getString("firma_mensaje"));
                }
            } else {
                aq.id(R.id.labelMessage).gone();
            }

            aq.id(R.id.btnSign).clicked(this).text(AppUtils.getString("firmar_documento")).getButton()
                    .setBackground(AppUtils.generateRoundedBoxWithColor(SignDocumentActivity.this, getResources().getColor(R.color.green_is_my_gym), getResources().getDimensionPixelSize(R.dimen.dimen5)));
            aq.id(R.id.btnReset).clicked(this).text(AppUtils.getString("borrar_firma")).getButton()
                    .setBackground(AppUtils.generateRoundedBoxWithColor(SignDocumentActivity.this, getResources().getColor(R.color.red_not_available), getResources().getDimension(R.dimen.dimen5)));
        }
    }

    private void setupSignatureView() {
        mSignatureView = (SignatureView) findViewById(R.id.signatureView);
        // The Runnable runs after the view is laid out, when getWidth is known. The height is
        // width * 200 / 375, a 375:200 ratio: a width of 750 gives a height of 400. Multiplying
        // before dividing keeps integer truncation to the last step.
        mSignatureView.post(new Runnable() {

            @Override
            public void run() {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSignatureView.getWidth(), mSignatureView.getWidth() * 200 / 375);
                mSignatureView.setLayoutParams(params);

            }
        });
    }

    // ----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnReset) {
            resetSign();
        } else if (id == R.id.btnSign) {
            sign();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Functional Methods
    // ----------------------------------------------------------------------------------------

    private void sign() {
        showDialogConfirm(AppUtils.getString("enviar_firma_documento_mensaje"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null bitmap gets the mandatory-signature message and nothing is sent.
                Bitmap signatureBitmap = mSignatureView.getSignatureBitmap();
                if (signatureBitmap != null) {
                    sendSign(signatureBitmap);
                } else {
                    showDialogMessage(AppUtils.getString("error_firma_obligatoria"));
                }
            }
        });
    }

    private void resetSign() {
        // Clears the drawing and turns input back on; it is also the follow-up to a failed upload.
        mSignatureView.clearCanvas();
        mSignatureView.setEnableSignature(true);
    }

    // ----------------------------------------------------------------------------------------
    // Web Services
    // ----------------------------------------------------------------------------------------

    private void sendSign(Bitmap bitmap) {
        // Loading is shown before encoding, and each branch below hides it again.
        showLoading();

        // The signature is encoded as a PNG at quality 100, and an empty result is handled like a
        // missing signature.
        String encodedSign = ZSImageUtils.encodeToBase64(bitmap, 100, Bitmap.CompressFormat.PNG);
        if (TextUtils.isEmpty(encodedSign)) {
            hideLoading();
            showDialogMessage(AppUtils.getString("error_firma_obligatoria"));
        } else {
            // Los parametros de la petición son:
            // "name" -> nombre de la firma
            // "base64" -> firma en base64
            // +++++++++++++++++++++++++++++++++++++++
            Map<String, Object> fileParams = new HashMap<String, Object>();
            fileParams.put("name", "a-firma.png");
            fileParams.put("base64", encodedSign);
            // +++++++++++++++++++++++++++++++++++++++
            Map<String, Object> params = new HashMap<String, Object>();
            // The body nests the file map under "firma": {"firma": {"name": ..., "base64": ...}}.
            params.put("firma", fileParams);
            // +++++++++++++++++++++++++++++++++++++++
            new EmptyDto().post(String.format("socio/firmarDocumento?id=%d", mDocument.getId()), params, null, new ZSRemoteDto.RemoteDtoResponseListener() {

                @Override
                public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject responseJson) {
                    hideLoading();
                    // The response content is not read; RESULT_OK alone tells the calling screen
                    // that the upload succeeded.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void remoteDtoServerError(String error, int code, String message) {
                    hideLoading();
                    // Shows the server's message, and dismissing it clears the pad so the user
                    // signs again.
                    showDialogMessage(AppUtils.getString("error"), message, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetSign();
                        }
                    });
                }
            });
        }
    }
}
