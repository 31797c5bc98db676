/*
 * Lists promotions. The list view is built in onCreate, and the promotions are requested in
 * onResume while the list is still empty. Each successful response swaps in a new data list and
 * reloads the view. Tapping a row passes the promotion as JSON, plus the screen name when there is
 * one, to PromotionDetailActivity.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.PromotionDto;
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
 * Lists the centre's promotions; tapping one opens PromotionDetailActivity.
 */
public class PromotionsListActivity extends MenuNotificationsParentActivity {

    /**
     * Null until setupPromotionsList runs, and replaced by a new list on each successful response.
     * The list view therefore reads it through getData at call time rather than keeping its own
     * reference.
     */
    private List<Object> data;
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions_list);

        setupPromotionsList((RelativeLayout) findViewById(R.id.wrapperList));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Requests again on every resume while the list is empty, so an empty answer from the
        // server is retried each time the screen returns. A filled list is kept as it is.
        if (data == null || data.size() == 0) {
            requestPromotions();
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
        // Assumes every notification delivered here carries a ZSNotification.
        String notification = ((ZSNotification) data).getNotification();
        if ("notificationNoInternetConnection".equals(notification)) {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("promociones");
    }

    private void setupPromotionsList(final RelativeLayout wrapperList) {
        data = new ArrayList<>();

        listView = new ZSListView(this) {
            @Override
            public void bindDataList(AQuery aq, Object object, int position, View convertView, ViewGroup parent) {
                // Every row is cast to PromotionDto, so data must hold only promotions.
                aq.id(R.id.textTituloPromocion).text(((PromotionDto) object).getTitle());
            }

            @Override
            public void onSelectedItem(Object object, View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString(Constants.EXTRA_PROMOTION_STRING, new Gson().toJson(object, PromotionDto.class));
                // The screen name is forwarded as extraScreenTitle only when it is non-empty.
                if (!TextUtils.isEmpty(mScreenName)) {
                    bundle.putString("extraScreenTitle", mScreenName);
                }
                openIntent(PromotionDetailActivity.class, bundle);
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
                return new int[]{R.layout._row_promotion};
            }
        };
    }

    private void requestPromotions() {
        showLoading();

        new PromotionDto().getAndCache(Constants.ENDPOINT_GET_PROMOTIONS_LIST, PromotionDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int code, String info, String total, JSONObject json) {
                hideLoading();
                // A new list replaces the old one instead of clearing it. This works because
                // getData returns the current field.
                data = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    data.addAll(list);
                }
                // Enabling the no-results cell lets an empty response show as an empty result
                // rather than a blank list.
                listView.setShowNoResultsCell(true);
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int code, String info) {
                hideLoading();
                // On failure the list is left as it was, and the server message is shown through
                // showFinishingErrorDialog.
                showFinishingErrorDialog(info);
            }
        });
    }
}
