/*
 * Lists the member's documents from the server and reloads them each time the screen resumes.
 * Tapping a document that requires a signature opens ReadPDFActivity with that document; any other
 * asks for confirmation, then requests storage permission before downloading. The chosen document
 * is kept in documentToDownload so that download, whose name is passed to handlePermissions, can
 * use it once the permission step completes.
 */
package com.zalribex.ismygym.activities;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.DocumentDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.partials.RowDocument;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocumentsListActivity extends MenuNotificationsParentActivity {

    // List view
    private ZSListView mListView;
    /**
     * Replaced by each non-null server reply; getData returns this field, so the list always reads
     * the current reference.
     */
    private List<Object> mData;

    // Documento pendiente de descargar una vez concedidos los permisos
    private DocumentDto documentToDownload;

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("documentos_firma");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_documents_list);

        setupListView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs on every resume, returning from the signing screen fetches the list
        // again.
        requestDocuments();

    }

    private void setupListView() {

        mData = new ArrayList<>();

        // bindDataList casts every row to RowDocument, which holds because _row_document is the
        // only item layout.
        mListView = new ZSListView(this) {

            @Override
            public void bindDataList(AQuery aq, Object data, int position, View convertView, ViewGroup parent) {
                ((RowDocument) convertView).setup((DocumentDto) data);
            }

            @Override
            public void onSelectedItem(Object data, View view, int position, long row) {
                DocumentDto doc = (DocumentDto) data;

                if (doc.isSignRequired()) { // Los documentos que pueden firmarse se abrirán a la pantalla de firma
                    Bundle bundle = new Bundle();
                    // The document travels to the signing screen as an extra under
                    // extraDocumentDto.
                    putRemoteDtoToExtras(bundle, "extraDocumentDto", doc);
                    openIntent(ReadPDFActivity.class, bundle);
                } else { // El resto se descargarán al móvil
                    showDialogConfirm(AppUtils.getString("descargar_documento"),
                            String.format(AppUtils.getString("desea_descargar_documento"), doc.getName()),
                            AppUtils.getString("si"), AppUtils.getString("no"),
                            (dialogInterface, i) -> {
                                // Stored before asking for permission because download reads it
                                // later, after the permission step.
                                documentToDownload = doc;
                                // The last argument matches the name of the public download method
                                // below.
                                handlePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        String.format(AppUtils.getString("explicacion_almacenamiento"), DocumentsListActivity.this.getString(R.string.app_name)),
                                        "download");
                            }, null);
                }

            }

            // Paging and pull-to-refresh do nothing; the whole list comes from the single request
            // in requestDocuments.
            @Override
            public void loadNextPageList(Object lastRegisterInList, int nextPage) {}

            @Override
            public void onRefresh(ZSListView listView) {}

            @Override
            public List<Object> getData() {
                return mData;
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return (RelativeLayout) DocumentsListActivity.this.findViewById(R.id.wrapperList);
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[]{R.layout._row_document};
            }

        };

    }

    private void requestDocuments() {
        showLoading();

        new EmptyDto().get("socio/documentos", DocumentDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> remoteDtos, int statusCode, String message, String total, JSONObject originalData) {
                hideLoading();

                // A null reply keeps the previous list; an empty one replaces it, and the
                // no-results cell is enabled either way.
                if (remoteDtos != null) {
                    DocumentsListActivity.this.mData = remoteDtos;
                }

                // The no-results cell is enabled only once a reply has arrived, after the loading
                // indicator is hidden.
                mListView.setShowNoResultsCell(true);
                mListView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String statusError, int responseCode, String messageError) {
                hideLoading();
                // Errors hide the loading indicator and show the server message through
                // showFinishingErrorDialog.
                showFinishingErrorDialog(messageError);
            }
        });

    }

    /*
    END OF REQUEST DOCUMENT
     */

    public void download(){
        // Uses the document stored when the download was confirmed, passing its URL and file name
        // to the inherited download.
        super.downloadDocument(documentToDownload.getDocumentUrl(), documentToDownload.getFileName());
    }
}
