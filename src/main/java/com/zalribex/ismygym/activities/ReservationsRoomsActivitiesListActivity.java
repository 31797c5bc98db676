/*
 * Fetches the room list and then the activity list from the server, merges the rooms and the
 * reservable activities into one shared list, and shows them in a ZSListView. Tapping a row
 * serialises the chosen room or activity to JSON and opens RoomReservationActivity. The two
 * requests are chained: requestRooms resets data, and only its success callback calls
 * requestActivities, which appends to data and then reloads the list, so rooms always come first.
 * One loading indicator spans both requests, and the no-internet notification is observed only
 * while the screen is resumed.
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
import com.zalribex.ismygym.dto.RoomDto;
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
 * Lists the rooms and the bookable activities; a tap opens the days with slots of that room or
 * activity.
 */
public class ReservationsRoomsActivitiesListActivity extends MenuNotificationsParentActivity
{
    /* Data */
    private List<Object> data;

    /* Views */
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_list);

        setupList(findViewById(R.id.wrapperList));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered here and removed in onPause, so the no-internet screen opens only from the
        // screen in the foreground.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Fetches only when nothing is loaded yet, so coming back from a reservation keeps the
        // list without a new request; an empty result is fetched again on each resume.
        if (data == null || data.size() == 0)
        {
            requestRooms();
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
        return AppUtils.getString("reservas");
    }

    /**
     * Setup the listview: rooms first, then activities, in one list
     *
     * @param wrapperList List wrapper
     */
    private void setupList(RelativeLayout wrapperList)
    {
        // getData reads this field on each call, so the lists the requests later assign to data
        // are seen by the list view without rebuilding it.
        data = new ArrayList<>();

        listView = new ZSListView(this)
        {
            @Override
            public void bindDataList(AQuery aq, Object object, int position, View convertView, ViewGroup parent)
            {
                // Both kinds share one row layout: a room fills only the name and clears the
                // description, an activity fills both, and the image is hidden for either.
                if (object instanceof RoomDto)
                {
                    aq.id(R.id.textNombreActividad).text(((RoomDto) object).getFullRoomName());
                    aq.id(R.id.textDescripcionActividad).text(null);
                }
                else
                {
                    ActivityDto activity = (ActivityDto) object;
                    aq.id(R.id.textNombreActividad).text(activity.getTitle());
                    aq.id(R.id.textDescripcionActividad).text(activity.getShortDescription());
                }
                aq.id(R.id.imageActividad).gone();
            }

            @Override
            public void onSelectedItem(Object object, View v, int position, long id)
            {
                Bundle bundle = new Bundle();
                // The item's class picks the extra key, so RoomReservationActivity receives either
                // extraRoomString or extraActivityString, never both.
                if (object instanceof RoomDto)
                {
                    bundle.putString("extraRoomString", new Gson().toJson(object, RoomDto.class));
                }
                else
                {
                    bundle.putString("extraActivityString", new Gson().toJson(object, ActivityDto.class));
                }

                if (!TextUtils.isEmpty(mScreenName))
                {
                    bundle.putString("extraScreenTitle", mScreenName);
                }
                openIntent(RoomReservationActivity.class, bundle);
            }

            // No pull-to-refresh or paging: the whole list comes from the two requests.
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
                return new int[] { R.layout._row_activity };
            }
        };
    }

    /**
     * Gets the rooms, then the activities
     */
    private void requestRooms()
    {
        showLoading();

        // Success does not hide the loading indicator; it stays up until requestActivities
        // answers.
        new RoomDto().getAndCache("sala/list", RoomDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json)
            {
                // A fresh list replaces any earlier content, so a refetch does not duplicate
                // rooms; a null response leaves only the activities.
                data = new ArrayList<>();
                if (response != null)
                {
                    data.addAll(response);
                }
                requestActivities();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String errorMessage)
            {
                hideLoading();
                showFinishingErrorDialog(errorMessage);
            }
        });
    }

    /**
     * Adds the activities that take reservations
     */
    private void requestActivities()
    {
        new ActivityDto().getAndCache("actividad/list", ActivityDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json)
            {
                hideLoading();

                if (response != null)
                {
                    for (Object object : response)
                    {
                        // Only activities marked reservable are appended, after the rooms; the
                        // cast relies on the response holding ActivityDto, the class requested.
                        if (((ActivityDto) object).isReservable())
                        {
                            data.add(object);
                        }
                    }
                }

                // Only after loading is the no-results cell switched on; the reload then redraws
                // from getData.
                listView.setShowNoResultsCell(true);
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String errorMessage)
            {
                // A failure in either request ends in the finishing error dialog, and rooms
                // already fetched are never shown because the list is not reloaded.
                hideLoading();
                showFinishingErrorDialog(errorMessage);
            }
        });
    }
}
