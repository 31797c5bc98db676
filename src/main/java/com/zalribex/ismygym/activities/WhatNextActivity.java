/*
 * Lists the activities the server returns for actividad/ahora and opens the detail screen for a
 * tapped one. onCreate builds the ZSListView over the listData field, and onResume requests the
 * data whenever that list is still empty. The response replaces listData and reloads the view,
 * whose getData reads the field again. A tap serializes the row's ActivityDto with Gson and passes
 * it, with the screen title, to ActivityDetailActivity.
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
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.partials.RowWhatNext;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class WhatNextActivity extends MenuNotificationsParentActivity
{
    private ZSListView whatNextList;
    /**
     * Backing list for the view. Each response replaces it rather than clearing it, which works
     * because getData returns the current field.
     */
    private List<Object> listData;
    
    
    // base methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_list);
        
        setupWhatNextList((RelativeLayout)findViewById(R.id.wrapperList));
        
    }
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
        
        // Loaded data is kept across pauses. An empty response leaves the list empty, so every
        // later resume requests it again.
        if (listData == null || listData.size() == 0)
        {
            requestActivities();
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
        // The parent's handling runs first; this class adds only the no-connection case.
        super.update(observable, data);
        ZSNotification notification = (ZSNotification)data;
        
        String notificationName = notification.getNotification();
        
        if ("notificationNoInternetConnection".equals(notificationName))
        {
            openNoInternetConnection();
        }
    }
    
    
    @Override
    protected String getActionBarTitle()
    {
        return AppUtils.getString("que_hacer_ahora");
    }
    
    
    private void setupWhatNextList(final RelativeLayout wrap)
    {
        listData = new ArrayList<Object>();
        
        whatNextList = new ZSListView(this)
        {
            @Override
            public void bindDataList(AQuery aq, Object itemData, int position, View itemView, ViewGroup parent)
            {
                ((RowWhatNext) itemView).setActivity((ScheduleActivityDto) itemData);
            }
            
            
            public void onSelectedItem(Object objectData, View selectedView, int position, long id)
            {
                if (objectData instanceof ScheduleActivityDto)
                {
                    ActivityDto item = ((ScheduleActivityDto)objectData).getActivity();
                    Bundle data = new Bundle();
                    // The detail screen receives the activity as a JSON string in
                    // extraActivityString, and gets mScreenName as its title when that name is not
                    // empty.
                    String itemAsString = new Gson().toJson(item, ActivityDto.class);
                    
                    if (!TextUtils.isEmpty(mScreenName))
                    {
                        data.putString("extraScreenTitle", mScreenName);
                    }
                    
                    data.putString("extraActivityString", itemAsString);
                    openIntent(ActivityDetailActivity.class, data);
                    
                }
            }
            
            
            @Override
            public List<Object> getData()
            {
                return listData;
            }
            
            
            public RelativeLayout getRelativeLayoutWrapper()
            {
                return wrap;
            }
            
            
            public int[] getListViewItemLayoutIds()
            {
                return new int[] { R.layout._row_what_next };
            }
            
            
            // Paging and pull-to-refresh are both empty, so the list holds only what one request
            // returns.
            public void loadNextPageList(Object lastItem, final int page)
            {
            }
            
            
            @Override
            public void onRefresh(ZSListView listView)
            {
            }
        };
        whatNextList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen1));
    }
    
    
    private void requestActivities()
    {
        showLoading();
        // ScheduleActivityDto is the result type, so each row holds a schedule entry, and its
        // getActivity supplies the detail payload.
        new ActivityDto().getAndCache("actividad/ahora", ScheduleActivityDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> results, int statusCode, String message, String total, JSONObject data)
            {
                hideLoading();
                
                listData = new ArrayList<Object>();
                
                // Null and empty results both leave a new empty list, which the view then shows as
                // its no-results cell.
                if ((results != null) && (results.size() > 0))
                {
                    listData.addAll(results);
                }
                
                // The no-results cell is enabled only here, after a response
                // arrives.
                whatNextList.setShowNoResultsCell(true);
                whatNextList.reloadContenidos();
            }
            
            
            @Override
            public void remoteDtoServerError(String status, int statusCode, String serverErrorResponse)
            {
                hideLoading();
                // On error, the loading indicator is hidden and the standard finishing error
                // dialog is shown instead of an empty list.
                showStandardFinishingErrorDialog();
            }
        });
    }

}
