/*
 * Displays one PDF document and lets the user download it or open SignDocumentActivity to sign it.
 * Opened with a DocumentDto extra, it shows that document. Opened without one, it locks the
 * screen, fetches the member's documents and shows each pending required one in turn until none
 * remain, then finishes. Storage permission is handled before any loading: askPermissions leads to
 * loadAfterAskPermissions, which either requests the list or loads the given document. Each load
 * downloads the file with the user's login headers and hands it to PDFView, reloading after a
 * failed render up to five times.
 */
package com.zalribex.ismygym.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.dto.DocumentDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.ZSFileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReadPDFActivity extends MenuNotificationsParentActivity implements View.OnClickListener {

    private PDFView pdfView;
    private DocumentDto mDocument;
    /**
     * Starts empty, so a screen opened with a single document has nothing to remove after signing,
     * and the next checkDocuments finishes it.
     */
    private List<DocumentDto> mDocumentList = new ArrayList<>();
    /**
     * True only when the screen opened without a document; it disables back navigation, and after
     * the last failed load it leaves closing the app as the only way out.
     */
    private boolean mBlockScreen = false;
    /**
     * Reloads left after render errors: starting at 5, the sixth failure stops retrying.
     */
    private int retries = 5;

    /**
     * ****************************
     * ANDROID ACTIVITY LIFE CYCLE
     * ****************************
     */
    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("documento");
    }

    @Override
    protected boolean hideSettingsButton() {
        return mBlockScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_pdf);
        pdfView = (PDFView)findViewById(R.id.pdfView);
        mDocument = getRemoteDtoFromExtras("extraDocumentDto", DocumentDto.class);
        setupView();
        // Nothing is loaded until the permission request resolves; the document or the document
        // list is fetched in loadAfterAskPermissions.
        askPermissions();

        Drawable iconDescargarDocumento = getResources().getDrawable(R.drawable.ic_download);
        // The icon is drawn at half its intrinsic size, truncated to whole pixels: a 48x48 icon
        // becomes 24x24, and a 25-pixel side becomes 12.
        int w = (int) (iconDescargarDocumento.getIntrinsicWidth() * 0.5);
        int h = (int) (iconDescargarDocumento.getIntrinsicHeight() * 0.5);
        iconDescargarDocumento.setBounds(0, 0, w, h);
        aq.id(R.id.btnDownloadDocument).getButton().setCompoundDrawables(iconDescargarDocumento, null, null, null);

        String mensajeDocumentosAplazados = getIntent().getStringExtra("extraSignDocumentBlockedMessage");
        if (!TextUtils.isEmpty(mensajeDocumentosAplazados)) {
            showDialogMessage(mensajeDocumentosAplazados);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDownloadDocument:
                // Asks for storage permission with the explanation text; the string "download"
                // matches the name of the public download method below.
                handlePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, String.format(AppUtils.getString("explicacion_almacenamiento"), getString(R.string.app_name)), "download");
                break;
            case R.id.btnSign:
                if (mDocument != null) {
                    Bundle datos = new Bundle();
                    putRemoteDtoToExtras(datos, "extraDocumentDto", mDocument);
                    // The block flag is sent along with the document in the extras.
                    datos.putBoolean("extraSignDocumentBlockScreen", mBlockScreen);
                    openIntent(SignDocumentActivity.class, Constants.REQUEST_CODE_SIGN_DOCUMENT, datos);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while blocked, so a required document can't be left this way.
        if (!mBlockScreen) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_SIGN_DOCUMENT) {
            if (resultCode == RESULT_OK) {
                // After a successful signing the signed document leaves the list and
                // checkDocuments looks for the next pending required one, finishing the screen
                // when there is none.
                if (mDocumentList != null && mDocumentList.size() > 0) {
                    mDocumentList.remove(mDocument);
                }
                mDocument = null;
                checkDocuments();
            }
        }
    }

    public void askPermissions() {
        handlePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, String.format(AppUtils.getString("explicacion_almacenamiento"), getString(R.string.app_name)), "loadAfterAskPermissions", "onPermissionsDenied");
    }

    public void onPermissionsDenied() {
        // Only the blocked flow, which has no document yet, asks again, so it keeps asking until
        // permission is granted; when a document was given, a denial is left as is.
        if (mDocument == null) {
            askPermissions();
        }
    }

    public void loadAfterAskPermissions() {
        if (mDocument == null) {
            requestDocuments();
        } else {
            setupDocument();
        }
    }

    /**
     * *****************
     * PRIVATE METHODS
     * *****************
     */
    private void setupView() {
        String firmaFinalText = "";
        int visibleFirma = View.GONE;
        // A signed document shows its sign date and hides the sign button; a pending one shows the
        // required or optional message; any other unsigned state shows no text but still offers
        // signing. Without a document the screen is blocked and download is disabled.
        if (mDocument != null) {
            if (mDocument.getState() == DocumentDto.State.SIGNED) {
                String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(mDocument.getSignDate());
                firmaFinalText = String.format(AppUtils.getString("documento_texto_fecha_firma"), fecha);
            } else {
                if (mDocument.getState() == DocumentDto.State.PENDING) {
                    firmaFinalText = mDocument.isRequired() ? AppUtils.getString("firma_obligatoria_mensaje") : AppUtils.getString("firma_mensaje");
                }
                visibleFirma = View.VISIBLE;
            }
            setNavBarTitle(mDocument.getName());
        } else {
            blockScreen();
        }

        aq.id(R.id.textDocumentSignedDate).text(firmaFinalText);
        aq.id(R.id.btnSign).text(AppUtils.getString("firmar_documento")).visibility(visibleFirma).clicked(visibleFirma == View.VISIBLE ? this : null);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) aq.id(R.id.btnDownloadDocument)
                .text(AppUtils.getString("descargar_documento")).clicked(this)
                .enabled(mDocument != null).getButton().getLayoutParams();

        // With the sign button visible, the download button gets the dimen5 left margin; otherwise
        // margins are reset, since setupView runs again for each new document.
        if (visibleFirma == View.VISIBLE) {
            btnParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen5), 0, 0, 0);
        } else {
            btnParams.setMargins(0, 0, 0, 0);
        }
    }

    private void blockScreen() {
        blockNavBar();
        enableMenuSwipe(false); // BLOQUEAR MENÚ
        mBlockScreen = true;
    }

    private void retry() {
        // Counts down before each reload; once exhausted it hides the loader, and only a blocked
        // screen shows the dialog that closes the app, while an unblocked one stays open without
        // the document.
        if (retries > 0) {
            retries = retries - 1;
            loadUrl();
        } else {
            hideLoading();
            if (mBlockScreen) {
                showDialogMessage(AppUtils.getString("error"), AppUtils.getString("error_cargando_documento"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                closeApp();
                            }
                        });
            }
        }
    }

    public void download() {
        if (mDocument != null) {
            // Like loadUrl, it picks the signed copy for signed documents and the original
            // otherwise; an empty name becomes "ismygym-" plus the current milliseconds, and
            // ".pdf" is appended in both cases.
            String urlToDownload = mDocument.getState() == DocumentDto.State.SIGNED ? mDocument.getSignedDocumentUrl() : mDocument.getDocumentUrl();
            String fileName = TextUtils.isEmpty(mDocument.getName()) ? "ismygym-" + String.valueOf(System.currentTimeMillis()) : mDocument.getName();
            fileName += ".pdf";
            super.downloadDocument(urlToDownload, fileName);
        }
    }

    private void requestDocuments() {
        showLoading();
        // Asks the server for the member's documents, parsed as DocumentDto.
        new EmptyDto().get("socio/documentos", DocumentDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject values) {
                hideLoading();
                // An empty response leaves the blocked screen with no document and the loading
                // indicator hidden.
                if (data != null && data.size() > 0) {
                    mDocumentList = (List)data;
                    checkDocuments();
                }
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String description) {
                hideLoading();
                // Without its documents the blocked screen can't go on: it closes after the error.
                showFinishingErrorDialog(description);
            }
        });
    }

    private void checkDocuments() {
        if (mDocumentList != null) {
            // Picks the first pending required document in list order, shows it and warns the
            // user; with no such document, or no list, the screen finishes.
            for (DocumentDto document : mDocumentList) {
                if (document.getState() == DocumentDto.State.PENDING && document.isRequired()) {
                    mDocument = document;
                    setupDocument();
                    showDialogMessage(AppUtils.getString("aviso_documento_obligatorio"));
                    return;
                }
            }
        }
        finish();
    }

    private void setupDocument() {
        setupView();
        loadUrl();
    }

    private void loadUrl() {
        showLoading();
        final String urlToDownload = mDocument.getState() == DocumentDto.State.SIGNED ? mDocument.getSignedDocumentUrl() : mDocument.getDocumentUrl();
        // The timestamp gives each download, retries included, its own file name.
        final String fileName = "ismygym-" + String.valueOf(System.currentTimeMillis()) + ".pdf";
        final UsuarioDto user = MainApplication.getInstance().getUsuarioAutenticado();
        Map<String, String> headers = new HashMap<>();
        // Login headers are sent only when a user is signed in; otherwise the request goes without
        // them.
        if (user != null) {
            headers.put("X-app-login-token", user.getLoginToken());
            headers.put("X-app-user-code", user.getReservationCode());
        }
        // The listener handles only completion; a null or missing file is dealt with in
        // setupPDFView.
        ZSFileUtils.downloadRemoteFile(urlToDownload, fileName, headers, new ZSFileUtils.FileUtilsListener() {
            @Override
            public void downloadComplete(File file) {
                setupPDFView(file);
            }
        });
    }

    private void setupPDFView(File file) {
        // Only a whole-document error retries; a single page error just hides the loader and keeps
        // what has already loaded.
        if (file != null && file.exists()) {
            pdfView.fromFile(file)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            hideLoading();
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            Log.d(tagDebug, t.getMessage() != null ? t.getMessage() : "Error loading pdf file.");
                            retry();
                        }
                    })
                    .onPageError(new OnPageErrorListener() {
                        @Override
                        public void onPageError(int page, Throwable t) {
                            Log.d (tagDebug, t.getMessage() != null ? t.getMessage() : "Error loading pdf file page.");
                            hideLoading();
                        }
                    })
                    .enableAnnotationRendering(false)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .load();
        } else {
            // A file that never arrived leads to the dialog that closes the app, whether or not
            // the screen is blocked.
            hideLoading();
            showDialogMessage(AppUtils.getString("error"), AppUtils.getString("error_cargando_documento"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            closeApp();
                        }
                    }
            );
        }
    }
}
