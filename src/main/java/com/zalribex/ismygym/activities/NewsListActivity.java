/*
 * Shows either the centre's news list or a single news item. Which one depends on whether a
 * NewsDto arrives as JSON in EXTRA_NEWS_STRING. In list mode a ZSListView is built over the `data`
 * field, and onResume fetches the news while that list is empty. Tapping a row starts another
 * instance of this activity with the tapped item serialised into the extra, which then shows it in
 * detail mode. Between onResume and onPause the screen also listens for the no-internet
 * notification.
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
import com.zalribex.ismygym.dto.NewsDto;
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
 * Lists the centre's news. Opened with a news item in EXTRA_NEWS_STRING, it shows that item
 * instead; tapping a row opens the screen that way.
 */
public class NewsListActivity extends MenuNotificationsParentActivity {

    /**
     * The rows of the list, which the list view reads through getData. It is null in detail mode
     * and is replaced with a fresh list on every answer.
     */
    private List<Object> data;
    /**
     * Only set in list mode, so onResume uses it to tell the two modes apart.
     */
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        NewsDto news = getRemoteDtoFromExtras(Constants.EXTRA_NEWS_STRING, NewsDto.class);
        if (news != null) {
            showNews(news);
        } else {
            setupNewsList((RelativeLayout) findViewById(R.id.wrapperList));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so this screen only reacts while it is in the
        // foreground.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Only the list loads; a single item came whole in the extras.
        if (listView != null && (data == null || data.size() == 0)) {
            requestNews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Lets the base class handle the unauthorised-session notification first.
        super.update(observable, data);
        // The payload is taken to be a ZSNotification, as the base class does too.
        String notification = ((ZSNotification) data).getNotification();
        if ("notificationNoInternetConnection".equals(notification)) {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("noticias");
    }

    private void showNews(NewsDto news) {
        aq.id(R.id.wrapperList).gone();
        aq.id(R.id.layoutDetalleNoticia).visible();
        aq.id(R.id.textTituloNoticia).text(news.getTitle());
        // Without a date the date view keeps its layout text.
        if (news.getDate() != null) {
            aq.id(R.id.textFechaNoticia).text(AppUtils.getSpanishDateFormatter().format(news.getDate()));
        }
        if (!TextUtils.isEmpty(news.getImageUrl())) {
            AppUtils.loadImageFillWidth(this, news.getImageUrl(), aq.id(R.id.imageDetalleNoticia).getImageView());
        }
        // Links inside the description use the app's secondary colour.
        aq.id(R.id.textDescripcionNoticia).text(news.getDescription()).getTextView().setLinkTextColor(AppUtils.getSecondaryColor(this));
    }

    private void setupNewsList(final RelativeLayout wrapperList) {
        data = new ArrayList<>();

        // getData reads the field on every call, so the new list that requestNews assigns is what
        // reloadContenidos shows.
        listView = new ZSListView(this) {
            @Override
            public void bindDataList(AQuery aq, Object object, int position, View convertView, ViewGroup parent) {
                NewsDto news = (NewsDto) object;
                aq.id(R.id.textTituloNoticia).text(news.getTitle());
                aq.id(R.id.textFechaNoticia).text(news.getDate() != null ? AppUtils.getSpanishDateFormatter().format(news.getDate()) : "");
            }

            @Override
            public void onSelectedItem(Object object, View v, int position, long id) {
                Bundle bundle = new Bundle();
                // The item goes back to JSON with Gson, the same form getRemoteDtoFromExtras
                // parses, so the new instance opens in detail mode.
                bundle.putString(Constants.EXTRA_NEWS_STRING, new Gson().toJson(object, NewsDto.class));
                if (!TextUtils.isEmpty(mScreenName)) {
                    // The list's title is passed on only when there is one, so the detail screen
                    // keeps it.
                    bundle.putString("extraScreenTitle", mScreenName);
                }
                openIntent(NewsListActivity.class, bundle);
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
                return new int[]{R.layout._row_news};
            }
        };
    }

    private void requestNews() {
        showLoading();

        new NewsDto().getAndCache(Constants.ENDPOINT_GET_NEWS_LIST, NewsDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int code, String info, String total, JSONObject json) {
                hideLoading();
                // A null or empty answer leaves data empty. The list then shows its no-results
                // row, and the next onResume asks the server again.
                data = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    data.addAll(list);
                }
                // The no-results row is turned on only here, after an answer has arrived.
                listView.setShowNoResultsCell(true);
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int code, String info) {
                hideLoading();
                // A failed request closes the screen once the error is dismissed.
                showFinishingErrorDialog(info);
            }
        });
    }
}
