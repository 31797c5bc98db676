/*
 * Fetches the routine categories from the server, shows each in a RowRoutineCategory row of a
 * ZSListView, and opens RoutinesListActivity with the tapped category serialised to JSON. The
 * request runs from onResume only while data is empty; its success replaces data and reloads the
 * list, and a failure shows the finishing error dialog. While resumed, the screen observes the
 * no-internet notification and opens the no-internet screen when it arrives.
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
import com.zalribex.ismygym.dto.RoutineCategoryDto;
import com.zalribex.ismygym.partials.RowRoutineCategory;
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
 * Lists the routine categories; a category opens its routines.
 */
public class RoutineCategoriesListActivity extends MenuNotificationsParentActivity
{
    private List<Object> data;
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_categories_list);

        RelativeLayout wrapperList = findViewById(R.id.wrapperList);

        // The list must exist before onResume, whose request callback reloads listView.
        setupCategoriesList(wrapperList);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Categories are requested only while none are loaded, so coming back from a routine list
        // keeps the current ones; an empty result is requested again on each resume.
        if (data == null || data.size() == 0)
        {
            requestRoutineCategories();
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
        // The cast assumes every update from the notification center carries a ZSNotification.
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification()))
        {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle()
    {
        return AppUtils.getString("rutinas");
    }

    private void setupCategoriesList(RelativeLayout wrapperList)
    {
        // getData reads this field on each call, so the list the request assigns later is picked
        // up on reload.
        data = new ArrayList<>();

        listView = new ZSListView(this)
        {
            // The cast relies on the _row_routine_category layout having a RowRoutineCategory as
            // its root; the row fills itself from the DTO, so aq is not used.
            @Override
            public void bindDataList(AQuery aq, Object object, int position, View convertView, ViewGroup parent)
            {
                ((RowRoutineCategory) convertView).setRoutineCategory((RoutineCategoryDto) object);
            }

            @Override
            public void onSelectedItem(Object object, View v, int position, long id)
            {
                // The category travels as JSON, as RoutinesListActivity reads it
                Bundle bundle = new Bundle();
                bundle.putString("extraRoutineCategoryString", new Gson().toJson(object, RoutineCategoryDto.class));
                if (!TextUtils.isEmpty(mScreenName))
                {
                    bundle.putString("extraScreenTitle", mScreenName);
                }
                openIntent(RoutinesListActivity.class, bundle);
            }

            // No pull-to-refresh or paging: all categories come from one request.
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
                return new int[] { R.layout._row_routine_category };
            }
        };
    }

    /**
     * Gets the routine categories
     */
    private void requestRoutineCategories()
    {
        showLoading();

        new RoutineCategoryDto().getAndCache(Constants.ENDPOINT_GET_ROUTINE_CATEGORIES_LIST, RoutineCategoryDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json)
            {
                hideLoading();
                // A fresh list replaces the old one, so a repeated request does not duplicate
                // rows; a null or empty response leaves it empty.
                data = new ArrayList<>();
                if (response != null && response.size() > 0)
                {
                    data.addAll(response);
                }
                // The no-results cell is switched on only once data has loaded, then the list is
                // redrawn from getData.
                listView.setShowNoResultsCell(true);
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String errorMessage)
            {
                hideLoading();
                showFinishingErrorDialog(errorMessage);
            }
        });
    }
}
