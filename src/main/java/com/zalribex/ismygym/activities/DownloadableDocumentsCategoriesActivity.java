/*
 * Fetches the document categories and lists them by name. Tapping one opens
 * DownloadableDocumentsActivity with the category's name as its title and its id under
 * extraDocumentCategoryId. The categories are requested once, in onCreate, right after the list is
 * built. This screen registers no no-connection observer.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.DownloadableDocumentCategoryDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the categories of the centre's downloadable documents; a category opens its documents.
 */
public class DownloadableDocumentsCategoriesActivity extends MenuNotificationsParentActivity {

    private ZSListView mListView;
    private List<Object> mData;

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("documentos");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_documents);
        setupListView();
        requestCategories();
    }

    private void setupListView() {
        // Starts empty, so getData has a list to return before the answer arrives.
        mData = new ArrayList<>();
        mListView = new ZSListView(this) {

            @Override
            public void bindDataList(AQuery aq, Object data, int position, View convertView, ViewGroup parent) {
                aq.id(R.id.textName).text(((DownloadableDocumentCategoryDto) data).getName());
            }

            @Override
            public void onSelectedItem(Object data, View view, int position, long row) {
                DownloadableDocumentCategoryDto category = (DownloadableDocumentCategoryDto) data;
                Bundle bundle = new Bundle();
                bundle.putString("extraScreenTitle", category.getName());
                // The id goes in as a long, so the next screen has to read it with getLong.
                bundle.putLong("extraDocumentCategoryId", category.getId());
                openIntent(DownloadableDocumentsActivity.class, bundle);
            }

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
                // The wrapper is looked up each time the list asks for it, rather than kept. The
                // lookup needs setContentView to have run, which onCreate does before
                // setupListView.
                return (RelativeLayout) DownloadableDocumentsCategoriesActivity.this.findViewById(R.id.wrapperList);
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[]{R.layout._row_document_category};
            }
        };
    }

    private void requestCategories() {
        showLoading();
        // The answer's element type is given as DownloadableDocumentCategoryDto, the type that
        // bindDataList and onSelectedItem cast each row to.
        new EmptyDto().get(Constants.ENDPOINT_GET_DOWNLOADABLE_DOCUMENT_CATEGORIES, DownloadableDocumentCategoryDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int code, String info, String total, JSONObject json) {
                hideLoading();
                if (list != null && list.size() > 0) {
                    // The answer's own list becomes mData. A null or empty answer keeps the
                    // previous list, which on the first load is the empty one from setupListView.
                    mData = list;
                }
                mListView.setShowNoResultsCell(true);
                mListView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int code, String info) {
                hideLoading();
                // Any error closes the screen through the finishing dialog.
                showFinishingErrorDialog(info);
            }
        });
    }
}
