/*
 * Fills one list with two kinds of rows. requestPasses clears the shared data list and adds the
 * member's passes, then chains requestPurchasableBonds, which appends the bonds and reloads the
 * list view. The list view reads data through getData and picks each row's layout from the
 * element's type. A failure in either request hides the loading indicator and shows
 * showFinishingErrorDialog with the server message. The passes are fetched when the screen is
 * created and again after BondDetailActivity returns RESULT_OK.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.PassDto;
import com.zalribex.ismygym.dto.PurchasableBondDto;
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
 * The member's passes, opening PassDetailActivity, followed by the bonds on sale, opening
 * BondDetailActivity.
 */
public class PassesListActivity extends MenuNotificationsParentActivity {

    /**
     * Shared by both requests and the list view. Its order, passes first and bonds after, is the
     * order the rows appear in.
     */
    private List<Object> data = new ArrayList<>();
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passes_list);

        setupPassesList((RelativeLayout) findViewById(R.id.wrapperList));
        // Loaded once here rather than in onResume, so after creation only a successful payment
        // result reloads the list.
        requestPasses();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is added on resume and removed on pause, so this screen reacts to the
        // notification only between those two calls.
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
        // Assumes every notification delivered here carries a ZSNotification; any other payload
        // would throw ClassCastException.
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A bond bought in BondDetailActivity is now one of the member's passes.
        if (requestCode == Constants.REQUEST_CODE_ONLINE_PAYMENT && resultCode == RESULT_OK) {
            requestPasses();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("mis_bonos");
    }

    private void setupPassesList(final RelativeLayout wrapperList) {
        listView = new ZSListView(this) {
            @Override
            public int getItemViewType(int position) {
                // Type 1 selects the second layout in getListViewItemLayoutIds and type 0 the
                // first. With two passes and one bond, positions 0 and 1 give 0 and position 2
                // gives 1. Positions past the end of data give 0.
                return position < data.size() && data.get(position) instanceof PurchasableBondDto ? 1 : 0;
            }

            @Override
            public void bindDataList(AQuery aq, Object item, int position, View convertView, ViewGroup parent) {
                if (item instanceof PassDto) {
                    PassDto pass = (PassDto) item;
                    aq.id(R.id.textName).text(pass.getName());
                    aq.id(R.id.textDisponibles).text(String.format(AppUtils.getString("disponibles_label"), pass.getUnitsAvailable()));
                } else {
                    // Anything that is not a PassDto is cast to PurchasableBondDto, so data must
                    // hold only these two types.
                    PurchasableBondDto bond = (PurchasableBondDto) item;
                    aq.id(R.id.textName).text(bond.getName());
                    aq.id(R.id.textPrice).text(String.format(AppUtils.getString("precio_euros_decimales"), bond.getPrice()));
                }
            }

            @Override
            public void onSelectedItem(Object item, View view, int position, long id) {
                Bundle extras = new Bundle();
                if (item instanceof PassDto) {
                    extras.putString(Constants.EXTRA_PASS_STRING, new Gson().toJson(item, PassDto.class));
                    openIntent(PassDetailActivity.class, extras);
                } else {
                    extras.putString(Constants.EXTRA_BOND_STRING, new Gson().toJson(item, PurchasableBondDto.class));
                    // Opened for a result with REQUEST_CODE_ONLINE_PAYMENT so that
                    // onActivityResult can reload the passes after a purchase.
                    openIntent(BondDetailActivity.class, Constants.REQUEST_CODE_ONLINE_PAYMENT, extras);
                }
            }

            // There is no pull-to-refresh and no paging; the whole list comes from the two chained
            // requests.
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
                // The order must match getItemViewType: index 0 is the pass row and index 1 is the
                // bond row.
                return new int[]{R.layout._row_pass, R.layout._row_purchasable_bond};
            }
        };
    }

    /**
     * The member's passes first, then the bonds on sale after them.
     */
    private void requestPasses() {
        showLoading();
        new PassDto().get(Constants.ENDPOINT_GET_PASSES_LIST, PassDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json) {
                // Cleared first so that a reload after a payment replaces the old rows instead of
                // duplicating them.
                data.clear();
                if (response != null) {
                    data.addAll(response);
                }
                // The loading indicator stays up here; it is hidden only when the bond request
                // ends.
                requestPurchasableBonds();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                hideLoading();
                showFinishingErrorDialog(message);
            }
        });
    }

    private void requestPurchasableBonds() {
        new PurchasableBondDto().get(Constants.ENDPOINT_GET_PURCHASABLE_BOND_LIST, PurchasableBondDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json) {
                hideLoading();
                // A null bond response leaves data holding only the passes, and the list still
                // reloads.
                if (response != null) {
                    data.addAll(response);
                }
                listView.setShowNoResultsCell(true);
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                hideLoading();
                showFinishingErrorDialog(message);
            }
        });
    }
}
