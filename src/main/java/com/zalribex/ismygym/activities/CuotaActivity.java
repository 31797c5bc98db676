/*
 * Lists the member's fees from the fee-list endpoint, one RowCuota per fee, and sends a tap on a
 * pending fee to the web payment screen with success and failure messages. The list is fetched in
 * onCreate. It is fetched again when the payment screen returns RESULT_OK under
 * REQUEST_CODE_ONLINE_PAYMENT, so a paid fee shows its new state. data is a single list created
 * with the field and refilled in place by each answer.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.CuotaDto;
import com.zalribex.ismygym.partials.RowCuota;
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
 * The member's fees and whether each is paid; a pending one is paid on its payment page.
 */
public class CuotaActivity extends MenuNotificationsParentActivity {

    /**
     * Created here and never reassigned, only cleared and refilled, so the list and getData share
     * the same instance.
     */
    private List<Object> data = new ArrayList<>();
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuotas);

        // The list must exist before requestCuotas runs, because the answer reloads it.
        setupCuotasList((RelativeLayout) findViewById(R.id.wrapperList));
        requestCuotas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A paid fee comes back from the payment page with RESULT_OK: the list is asked for again.
        if (requestCode == Constants.REQUEST_CODE_ONLINE_PAYMENT && resultCode == RESULT_OK) {
            requestCuotas();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("mis_cuotas");
    }

    private void setupCuotasList(final RelativeLayout wrapperList) {
        listView = new ZSListView(this) {
            // convertView is cast to RowCuota, so the root of _row_cuota has to be one; the row
            // draws the fee itself.
            @Override
            public void bindDataList(AQuery aq, Object item, int position, View convertView, ViewGroup parent) {
                ((RowCuota) convertView).setCuota((CuotaDto) item);
            }

            @Override
            public void onSelectedItem(Object item, View view, int position, long id) {
                CuotaDto cuota = (CuotaDto) item;
                // Only a pending fee has a payment URL; a paid one does nothing.
                if (cuota.isPending()) {
                    // Each message is its pago_pendiente_ok or pago_pendiente_ko template, filled
                    // by String.format with the cuota string.
                    startWebPaymentActivity(cuota.getPaymentUrl(),
                            String.format(AppUtils.getString("pago_pendiente_ok"), AppUtils.getString("cuota")),
                            String.format(AppUtils.getString("pago_pendiente_ko"), AppUtils.getString("cuota")));
                }
            }

            // No pull-to-refresh or paging; the list is refreshed only through requestCuotas.
            @Override
            public void onRefresh(ZSListView listView) {
            }

            @Override
            public void loadNextPageList(Object lastObject, int page) {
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
                return new int[]{R.layout._row_cuota};
            }
        };
    }

    private void requestCuotas() {
        showLoading();
        new CuotaDto().get(Constants.ENDPOINT_GET_CUOTA_LIST, CuotaDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json) {
                hideLoading();
                // Cleared even when the answer is null, so a null answer empties the list instead
                // of keeping the old fees. An empty answer needs no size check, since addAll of
                // nothing leaves the list empty.
                data.clear();
                if (response != null) {
                    data.addAll(response);
                }
                listView.setShowNoResultsCell(true);
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                hideLoading();
                // A load error closes the screen through the finishing dialog, and this includes
                // the reload after a payment.
                showFinishingErrorDialog(message);
            }
        });
    }
}
