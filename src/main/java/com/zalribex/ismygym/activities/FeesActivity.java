/*
 * Shows the centre's fees, fetched from the fees endpoint, one RowFee per fee; rows do not react
 * to taps. The request runs from onResume whenever data is still empty, so a loaded screen is not
 * fetched again on return but an empty one is. onPause drops the no-connection observer that
 * onResume adds.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.FeeDto;
import com.zalribex.ismygym.partials.RowFee;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Lists the centre's fees on sale, one RowFee each.
 */
public class FeesActivity extends MenuNotificationsParentActivity {

    private List<Object> data;
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);

        setupFeesList((RelativeLayout) findViewById(R.id.wrapperList));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Example: the first resume finds the empty list from setupFeesList and sends the request.
        // After an answer with three fees, later resumes skip the request.
        if (data == null || data.size() == 0) {
            requestFees();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Each notification is cast to ZSNotification before its name is compared.
        String notification = ((ZSNotification) data).getNotification();
        if ("notificationNoInternetConnection".equals(notification)) {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("tarifas");
    }

    private void setupFeesList(final RelativeLayout wrapperList) {
        data = new ArrayList<>();

        listView = new ZSListView(this) {
            // The root of _row_fee must be a RowFee for the cast of convertView to work; the row
            // fills itself from the FeeDto.
            @Override
            public void bindDataList(AQuery aq, Object object, int position, View convertView, ViewGroup parent) {
                ((RowFee) convertView).setFee((FeeDto) object);
            }

            // Rows do nothing when tapped.
            @Override
            public void onSelectedItem(Object object, View v, int position, long id) {
            }

            @Override
            public void onRefresh(ZSListView list) {
            }

            @Override
            public void loadNextPageList(Object entity, int page) {
            }

            @Override
            public List<Object> getData() {
                return data;
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return wrapperList;
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[]{R.layout._row_fee};
            }
        };
    }

    private void requestFees() {
        showLoading();

        new FeeDto().getAndCache(Constants.ENDPOINT_GET_FEES_LIST, FeeDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int code, String info, String total, JSONObject json) {
                hideLoading();
                // data is replaced by a new list, which the list reaches through getData. An empty
                // answer leaves it empty, so the next resume sends the request again.
                data = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    data.addAll(list);
                }
                listView.setShowNoResultsCell(true);
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int code, String info) {
                hideLoading();
                // An error closes the screen through the finishing dialog.
                showFinishingErrorDialog(info);
            }
        });
    }
}
