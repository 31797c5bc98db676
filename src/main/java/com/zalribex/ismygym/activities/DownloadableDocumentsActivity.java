/*
 * Shows the documents of one category in a list and lets the user download one after confirming.
 * onCreate reads the category id, builds the list view over the mData field and then requests
 * "documento/list" for that id. The response replaces mData and reloads the list. Picking a row
 * opens a yes/no dialog; its yes handler stores the row and asks for external storage write
 * permission with the action name "download". download() then passes that document's URL and file
 * name to the parent's downloadDocument.
 */
package com.zalribex.ismygym.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.DownloadableDocumentDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.partials.RowDownloadableDocument;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadableDocumentsActivity extends MenuNotificationsParentActivity {

    /**
     * Backing list for the list view; getData reads this field on each call, so replacing the
     * reference in the response callback is enough for the reload to show the new rows.
     */
    private List<DownloadableDocumentDto> mData;
    private ZSListView mListView;
    /**
     * Stays -1 when the intent has no category extra, and is then sent as is, giving
     * "documento/list?id=-1".
     */
    private long categoryId = -1;
    /**
     * Set only when the user confirms the download dialog; download() reads it, so it must not run
     * before a row has been confirmed.
     */
    private DownloadableDocumentDto documentToDownload;

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("documentos");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_documents);
        categoryId = getIntent().getLongExtra("extraDocumentCategoryId", -1);
        // The list view is built before the request because the response callback calls mListView
        // and may replace mData.
        setupListView();
        requestDocuments();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupListView() {
        mData = new ArrayList<>();
        final RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrapperList);
        mListView = new ZSListView(this) {
            @Override
            public List<Object> getData() {
                // The cast goes through List<?> because a List<DownloadableDocumentDto> cannot be
                // cast straight to List<Object>.
                return (List<Object>)(List<?>) mData;
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return wrapper;
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[]{R.layout._row_downloadable_document};
            }

            @Override
            public void onRefresh(ZSListView zsListView) {

            }

            @Override
            public void bindDataList(AQuery aq, Object item, int position, View view, ViewGroup parent) {
                ((RowDownloadableDocument) view).set((DownloadableDocumentDto) item);
            }

            @Override
            public void onSelectedItem(Object item, View view, int position, long row) {
                final DownloadableDocumentDto document = (DownloadableDocumentDto) item;
                showDialogConfirm(AppUtils.getString("descargar_documento"), String.format(AppUtils.getString("desea_descargar_documento"), document.getName()), AppUtils.getString("si"), AppUtils.getString("no")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is kept in a field because the download runs later,
                                // after the permission step, outside this handler.
                                documentToDownload = document;
                                handlePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, String.format(AppUtils.getString("explicacion_almacenamiento"), getString(R.string.app_name)), "download");
                            }
                        }, null);
            }

            @Override
            public void loadNextPageList(Object lastObject, int currentPage) {

            }

        };

    }

    private void requestDocuments() {
        showLoading();
        // With categoryId 12 the path becomes "documento/list?id=12", and each returned item is
        // parsed as a DownloadableDocumentDto.
        new EmptyDto().get(String.format("documento/list?id=%d", categoryId), DownloadableDocumentDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int code, String info, String total, JSONObject json) {
                hideLoading();
                // A null or empty response keeps the current mData, which on the first load is the
                // empty list from setupListView, so the no-results cell then shows.
                if (list != null && list.size() > 0) {
                    mData = (List<DownloadableDocumentDto>)(List<?>) list;
                }
                mListView.setShowNoResultsCell(true);
                mListView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int code, String info) {
                hideLoading();
                showDialogMessage(info);
            }
        });
    }

    public void download() {
        super.downloadDocument(documentToDownload.getDocumentUrl(), documentToDownload.getFileName());
    }
}
