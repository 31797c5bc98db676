package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.MuscleDto;
import com.zalribex.ismygym.partials.RowMuscle;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Activity to choose a muscle from a list.
 */
public class MusclesListActivity extends MenuNotificationsParentActivity
{
    /* Data */
    private List<Object> data;

    /* Views */
    private ZSListView listView;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Goes into mViewContainer through MenuParentActivity's setContentView override.
        setContentView(R.layout.activity_muscles_list);

        RelativeLayout wrapperList = findViewById(R.id.wrapperList);

        setupMusclesList(wrapperList);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        /* Add listeners */
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Load muscles
        if (data == null || data.size() == 0)
        {
            // A successful reply with no muscles leaves data empty, so every later resume requests
            // the list again.
            requestMuscles();
        }
    }

    @Override
    protected void onPause()
    {
        // Mirrors the addObserver in onResume, so no-connection alerts reach this screen only
        // while it is resumed.
        super.onPause();

        /* Remove listeners */
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    /**
     * @see com.zalribex.ismygym.activities.ParentActivity#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        // Assumes every observed payload is a ZSNotification.
        ZSNotification notification = (ZSNotification) data;
        /* Manage notifications we're listening to */
        if ("notificationNoInternetConnection".equals(notification.getNotification()))
        {
            openNoInternetConnection();
        }
    }

    /**
     * @see com.zalribex.ismygym.activities.MenuParentActivity#getActionBarTitle()
     */
    @Override
    protected String getActionBarTitle()
    {
        return AppUtils.getString("ejercicios");
    }

    /**
     * Setup the listview
     * 
     * @param wrapperList Muscles list wrapper
     */
    private void setupMusclesList(RelativeLayout wrapperList)
    {
        // Data list
        data = new ArrayList<>();

        // getData reads the data field on each call. requestMuscles replaces the list object
        // rather than mutating it, so a captured reference would go stale.
        listView = new ZSListView(this)
        {
            @Override
            public void bindDataList(AQuery aq, Object object,
                    int position, View convertView, ViewGroup parent)
            {
                // Relies on data holding only MuscleDto items and on rows inflated from
                // _row_muscle being RowMuscle views.
                ((RowMuscle) convertView).setMuscle((MuscleDto) object);
            }

            @Override
            public void onSelectedItem(Object object, View v,
                    int position, long id)
            {
                // Our muscle selected
                MuscleDto selectedMuscle = (MuscleDto) object;

                // Transform from object to string
                String muscleString = new Gson().toJson(selectedMuscle,
                        MuscleDto.class);
                
                // Send selected muscle to the exercises list
                Bundle bundle = new Bundle();
                // The muscle travels as a JSON string. The receiving screen has to parse it back
                // as MuscleDto.
                bundle.putString("extraMuscleString", muscleString);

                // Title for this activity to be transmitted to other activities
                if (!TextUtils.isEmpty(mScreenName))
                {
                    // Forwards this screen's title, which the next screen picks up through
                    // setupActionBar.
                    bundle.putString("extraScreenTitle", mScreenName);
                }
                openIntent(ExercisesListActivity.class, bundle);
            }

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
                return new int[] { R.layout._row_muscle };
            }
        };
    }

    /* SERVER REQUESTS ************************************************************************************************************************** */

    /**
     * Gets a list of muscles to use in the app
     */
    private void requestMuscles()
    {
        // Show loading
        showLoading();

        // Request
        // Loading is hidden in both the success and the error callback.
        new MuscleDto().getAndCache("musculo/list", MuscleDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message,
                    String total, JSONObject responseJson)
            {
                // Hide loading
                hideLoading();

                // Reset data
                data = new ArrayList<>();

                // Add data
                if (response != null && response.size() > 0)
                {
                    // A null or empty response still leaves an empty list. With
                    // setShowNoResultsCell(true) the list then shows its no-results row.
                    data.addAll(response);
                }

                // Set listview flags
                listView.setShowNoResultsCell(true);

                // Reload list
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String responseError, int codigo, String errorMessage)
            {
                // Hide loading
                hideLoading();

                // Show error message and finish the activity when the dialog is dismissed
                showFinishingErrorDialog(errorMessage);
            }
        });
    }
}
