/*
 * One screen serves two levels: without a category extra it lists the video categories, and with
 * one it shows the category's title and lists its videos. Both requests report to the same
 * listResponseListener, which replaces data and reloads the ZSListView, and each row's layout is
 * chosen by the class of its item. Selecting a category starts a new instance of this screen
 * carrying that category, and selecting a video hands it to openVideo.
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
import com.zalribex.ismygym.dto.VideoCategoryDto;
import com.zalribex.ismygym.dto.VideoDto;
import com.zalribex.ismygym.partials.RowVideo;
import com.zalribex.ismygym.partials.RowVideoCategory;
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
 * Lists the video categories; a category opens this screen again with the category in
 * "extraVideoCategoryString", listing its videos, and a video plays in the YouTube player or, as a
 * link, in WebLinkActivity.
 */
public class VideoCategoriesActivities extends MenuNotificationsParentActivity
{
    private List<Object> data;
    private ZSListView listView;

    /**
     * The category whose videos are listed; null while listing the categories
     */
    private VideoCategoryDto videoCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_categories);

        // A null result selects category mode here and in onResume.
        videoCategory = getRemoteDtoFromExtras("extraVideoCategoryString", VideoCategoryDto.class);
        if (videoCategory != null)
        {
            // The category title view is made visible only in video mode.
            aq.id(R.id.textNombreCategoriaVideo).visible().text(videoCategory.getTitle());
        }

        RelativeLayout wrapperList = findViewById(R.id.wrapperList);

        setupList(wrapperList);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // A request is made only while nothing is loaded; videoCategory decides which list is
        // requested.
        if (data == null || data.size() == 0)
        {
            if (videoCategory == null)
            {
                requestVideoCategories();
            }
            else
            {
                requestVideos();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification()))
        {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle()
    {
        return AppUtils.getString("video");
    }

    private void setupList(RelativeLayout wrapperList)
    {
        data = new ArrayList<>();

        listView = new ZSListView(this)
        {
            @Override
            public void bindDataList(AQuery aq, Object object, int position, View convertView, ViewGroup parent)
            {
                // getItemViewType uses the same instanceof test, so each cast here matches the
                // layout chosen for that position.
                if (object instanceof VideoCategoryDto)
                {
                    ((RowVideoCategory) convertView).setVideoCategory((VideoCategoryDto) object);
                }
                else
                {
                    ((RowVideo) convertView).setVideo((VideoDto) object);
                }
            }

            @Override
            public void onSelectedItem(Object object, View v, int position, long id)
            {
                if (object instanceof VideoCategoryDto)
                {
                    Bundle bundle = new Bundle();
                    // putRemoteDtoToExtras is the counterpart of getRemoteDtoFromExtras in
                    // onCreate, so the new screen reads this category and lists its videos.
                    putRemoteDtoToExtras(bundle, "extraVideoCategoryString", object);
                    if (!TextUtils.isEmpty(mScreenName))
                    {
                        bundle.putString("extraScreenTitle", mScreenName);
                    }
                    openIntent(VideoCategoriesActivities.class, bundle);
                }
                else
                {
                    openVideo((VideoDto) object);
                }
            }

            // No pull-to-refresh or paging: each list comes from a single request.
            @Override
            public void onRefresh(ZSListView list)
            {
            }

            @Override
            public void loadNextPageList(Object entity, int page)
            {
            }

            @Override
            public List<Object> getData()
            {
                return data;
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper()
            {
                return wrapperList;
            }

            @Override
            public int[] getListViewItemLayoutIds()
            {
                // The array index is the view type: 0 for a category, 1 for a video.
                return new int[] { R.layout._row_video_category, R.layout._row_video };
            }

            @Override
            public int getItemViewType(int position)
            {
                // Must agree with bindDataList's test and with the order of the layout array.
                return data.get(position) instanceof VideoCategoryDto ? 0 : 1;
            }
        };
    }

    /**
     * Plays a YouTube video in the player, any other in WebLinkActivity, landscape and fullscreen
     */
    private void openVideo(VideoDto video)
    {
        Bundle extras = new Bundle();
        // A null or empty YouTube id falls back to the video's link.
        if (!TextUtils.isEmpty(video.getYoutubeId()))
        {
            extras.putString(Constants.EXTRA_STREAMING_VIDEO_ID, video.getYoutubeId());
            openIntent(YoutubePlayerActivity.class, extras);
        }
        else
        {
            extras.putString("extraWebLink", video.getVideoLink());
            // The link opens landscape and fullscreen, with the video's title as the page title.
            extras.putBoolean("extraForceLandscape", true);
            extras.putBoolean("extraFullscreen", true);
            extras.putString("extraWebTitle", video.getTitle());
            openIntent(WebLinkActivity.class, Constants.REQUEST_CODE_VIEW_VIDEO, extras);
        }
    }

    /* SERVER REQUESTS ************************************************************************************************************************** */

    private void requestVideoCategories()
    {
        showLoading();
        new VideoCategoryDto().getAndCache(Constants.ENDPOINT_GET_VIDEOS_CATEGORIES, VideoCategoryDto.class, listResponseListener);
    }

    private void requestVideos()
    {
        showLoading();
        // The endpoint template takes the category id.
        String url = String.format(Constants.ENDPOINT_GET_VIDEOS, videoCategory.getVideoCategoryId());
        new VideoDto().getAndCache(url, VideoDto.class, listResponseListener);
    }

    /**
     * Shared by both requests; only one request is made in each mode, so the list holds only
     * categories or only videos.
     */
    private final ZSRemoteDto.RemoteDtoResponseListener listResponseListener = new ZSRemoteDto.RemoteDtoResponseListener()
    {
        @Override
        public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json)
        {
            hideLoading();
            // A fresh list replaces the old one, so a repeated request does not duplicate rows; a
            // null or empty response leaves it empty.
            data = new ArrayList<>();
            if (response != null && response.size() > 0)
            {
                data.addAll(response);
            }
            listView.setShowNoResultsCell(true);
            listView.reloadContenidos();
        }

        @Override
        public void remoteDtoServerError(String status, int statusCode, String errorMessage)
        {
            hideLoading();
            // A failure in either request shows the finishing error dialog without reloading the
            // list.
            showFinishingErrorDialog(errorMessage);
        }
    };
}
