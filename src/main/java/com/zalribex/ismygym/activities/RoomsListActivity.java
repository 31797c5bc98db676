/*
 * Loads the rooms into a spinner and, on each selection, fetches that room's timetable for one day
 * counted from today, showing its activities in a RecyclerView with previous and next buttons. The
 * fields carry the state between callbacks: rooms backs the spinner positions, selectedRoom and
 * page say which room and day are on screen, and schedule backs the adapter. page and schedule
 * change only when a day request succeeds, so a failed request leaves the previous day on screen.
 * Tapping an activity opens ActivityDetailActivity with that activity as JSON.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.RoomDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.dto.ScheduleDayDto;
import com.zalribex.ismygym.partials.ScheduleActivityView;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Timetables: the rooms of sala/list to choose from, and the chosen room's timetable one day at a
 * time over the coming week. A tap on an activity opens its detail.
 */
public class RoomsListActivity extends MenuNotificationsParentActivity implements AdapterView.OnItemSelectedListener,
        ScheduleActivityView.ScheduleActivityClickListener {

    /**
     * Pages are days from today: 0 is today, the last one a week ahead.
     */
    private static final int DAYS_IN_WEEK = 7;

    /**
     * Rooms in spinner order; a spinner position indexes this list directly.
     */
    private List<Object> rooms;
    private RoomDto selectedRoom;
    /**
     * Day offset from today currently shown, kept between 0 and DAYS_IN_WEEK - 1 by the button
     * visibility set in showDay.
     */
    private int page;
    /**
     * Backs the adapter; each shown day replaces the list rather than changing it, and the adapter
     * is notified afterwards.
     */
    private List<ScheduleActivityDto> schedule = new ArrayList<>();
    private RecyclerView.Adapter<ScheduleActivityView> scheduleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms_list);

        scheduleAdapter = new RecyclerView.Adapter<ScheduleActivityView>() {
            @NonNull
            @Override
            public ScheduleActivityView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(RoomsListActivity.this).inflate(R.layout.view_schedule_activity, parent, false);
                return new ScheduleActivityView(view, RoomsListActivity.this);
            }

            @Override
            public void onBindViewHolder(@NonNull ScheduleActivityView holder, int position) {
                holder.bind(schedule.get(position), position);
            }

            @Override
            public int getItemCount() {
                return schedule.size();
            }
        };

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.scheduleRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(scheduleAdapter);

        // The empty-day text starts hidden; showDay shows it when the day has no activities.
        aq.id(R.id.textSinHorarios).text(AppUtils.getString("no_reservas_sala")).gone();
        // The arrows step from the day last shown, e.g. on page 2 they request days 1 and 3.
        aq.id(R.id.btnDiaAnterior).clicked(v -> showDay(page - 1));
        aq.id(R.id.btnDiaSiguiente).clicked(v -> showDay(page + 1));
    }

    @Override
    protected void onResume() {
        super.onResume();

        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Rooms are fetched only while none are loaded, so returning from an activity detail keeps
        // the chosen room and day.
        if (rooms == null || rooms.size() == 0) {
            requestRooms();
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
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("reservas");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Names were added to the spinner in the same order as rooms, so the position maps
        // straight to its RoomDto; every selection restarts at today (offset 0).
        selectedRoom = (RoomDto) rooms.get(position);
        showDay(0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onScheduleActivityClick(ScheduleActivityDto scheduleActivity) {
        Bundle bundle = new Bundle();
        bundle.putString("extraActivityString", new Gson().toJson(scheduleActivity.getActivity(), ActivityDto.class));
        if (!TextUtils.isEmpty(mScreenName)) {
            bundle.putString("extraScreenTitle", mScreenName);
        }
        openIntent(ActivityDetailActivity.class, bundle);
    }

    private void requestRooms() {
        showLoading();

        new RoomDto().getAndCache(Constants.ENDPOINT_GET_ROOM_LIST, RoomDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json) {
                hideLoading();

                // With no rooms there is nothing to select, so the finishing error dialog is shown
                // instead of an empty spinner.
                if (response == null || response.isEmpty()) {
                    showFinishingErrorDialog(AppUtils.getString("no_reservas_sala"));
                    return;
                }

                // Keeps the response list itself; names is built in the same order so spinner
                // positions line up with it.
                rooms = response;
                List<String> names = new ArrayList<>();
                for (Object room : rooms) {
                    names.add(((RoomDto) room).getFullRoomName());
                }

                Spinner spinner = (Spinner) findViewById(R.id.spinnerSalas);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(RoomsListActivity.this, R.layout.spinner_custom, android.R.id.text1, names);
                adapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(RoomsListActivity.this);
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String errorMessage) {
                hideLoading();
                showFinishingErrorDialog(errorMessage);
            }
        });
    }

    /**
     * Requests the selected room's timetable for the day that many days from today.
     */
    private void showDay(final int day) {
        showLoading();

        // The endpoint template takes the room id and then the day offset.
        String path = String.format(Constants.ENDPOINT_GET_ROOM_SCHEDULES, selectedRoom.getRoomId(), day);
        new EmptyDto().get(path, ScheduleDayDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message, String total, JSONObject json) {
                hideLoading();

                // page and schedule are set only here, on success, so the arrows always step from
                // the day really shown.
                page = day;
                schedule = new ArrayList<>();
                String dayTitle = null;
                if (response != null && response.size() > 0) {
                    ScheduleDayDto scheduleDay = (ScheduleDayDto) response.get(0);
                    // Only the first ScheduleDayDto is used; the title is its day name plus
                    // day/month, e.g. a date of 5 March gives the day name followed by 05/03.
                    dayTitle = scheduleDay.getDayName() + " " + new SimpleDateFormat("dd/MM").format(scheduleDay.getDate());
                    schedule.addAll(scheduleDay.getActivities());
                }

                aq.id(R.id.textNombreDia).text(dayTitle);
                aq.id(R.id.textSinHorarios).visibility(schedule.isEmpty() ? View.VISIBLE : View.GONE);
                // INVISIBLE keeps the arrow's space in the layout; page 0 hides previous and page
                // 6 hides next, since 6 < DAYS_IN_WEEK - 1 is false.
                aq.id(R.id.btnDiaAnterior).visibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
                aq.id(R.id.btnDiaSiguiente).visibility(page < DAYS_IN_WEEK - 1 ? View.VISIBLE : View.INVISIBLE);
                scheduleAdapter.notifyDataSetChanged();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String errorMessage) {
                hideLoading();
                // Unlike a failed room request, a failed day only shows a dismissable dialog and
                // keeps the screen as it was.
                showDismissableInfoDialog(errorMessage);
            }
        });
    }
}
