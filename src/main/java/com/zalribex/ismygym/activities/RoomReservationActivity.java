/*
 * Lists the upcoming schedule of a room or an activity, one pager page per day, and loads days
 * from the server in pages as the user swipes. Each server response is appended to
 * daysWithReservations, and the whole pager is rebuilt from that list. Reaching the last loaded
 * day asks for the next page, until an empty response sets isLastPageLoaded. Each day's entries
 * are regrouped by room, with headers and gap separators, before they reach the list adapter.
 * Tapping an entry opens ReservationInfoActivity or reserves directly, and a reservationDoneOk
 * notification relaunches this screen with the same room or activity so the schedule loads again.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.RoomsReservationAdapter;
import com.zalribex.ismygym.custom.AvatarDialog;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.RoomDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.dto.ScheduleDayDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.partials.ReservationActivityView;
import com.zalribex.ismygym.partials.ReservationAvatarView;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.custom.ZSViewPager;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class RoomReservationActivity extends ParentReservationActivity implements ViewPager.OnPageChangeListener {

    private ZSViewPager reservationsViewPager;
    /**
     * All days loaded so far, in order; a day's index is also its pager position, which
     * shouldRequestNextPage relies on.
     */
    private List<ScheduleDayDto> daysWithReservations;
    /**
     * Set once the server returns an empty page; it stops further requests and hides the next-day
     * arrow on the final day.
     */
    private Boolean isLastPageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_room_reservations);
        reservationsViewPager = (ZSViewPager) findViewById(R.id.viewPagerReservas);
        daysWithReservations = new ArrayList<>();
        reservationsViewPager.addOnPageChangeListener(this);

        setupExtras();
        ZSNotificationCenter.getInstance().addObserver("reservationDoneOk",this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (room != null) {
            // Saved under the same keys as the intent extras, so a recreated screen keeps its
            // request target.
            outState.putString("extraRoomString", new Gson().toJson(room, RoomDto.class));
        }

        if (activity != null) {
            outState.putString("extraActivityString", new Gson().toJson(activity, ActivityDto.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        final String roomString = savedInstanceState.getString("extraRoomString");
        final String activityString = savedInstanceState.getString("extraActivityString");

        // Only non-empty strings overwrite the inherited room and activity fields.
        if (!TextUtils.isEmpty(roomString)) {
            room = new Gson().fromJson(roomString, RoomDto.class);
        }

        if (!TextUtils.isEmpty(activityString)) {
            activity = new Gson().fromJson(activityString, ActivityDto.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list only grows while this instance lives, so returning from another screen does not
        // refetch; page 0 is requested only while nothing has been loaded.
        if (daysWithReservations == null || daysWithReservations.size() == 0) {
            requestDaysWithReservations(0);
        }
    }

    @Override
    protected void onDestroy() {
        ZSNotificationCenter.getInstance().removeObserver("reservationDoneOk",this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        ZSNotification notification = (ZSNotification)data;

        String notificationName = notification.getNotification();

        if(notificationName.equals("reservationDoneOk")) {
            // Instead of refreshing in place, a new copy of this screen starts with the current
            // room and activity as extras and this one finishes, so loading begins again from page
            // 0.
            Intent intent =  new Intent(this,RoomReservationActivity.class);
            if (room != null) {
                intent.putExtra("extraRoomString", new Gson().toJson(room, RoomDto.class));
            }

            if (activity != null) {
                intent.putExtra("extraActivityString", new Gson().toJson(activity, ActivityDto.class));
            }

            openIntent(intent);
            finish();
        }

    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("reservas");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: with days at positions 0 to 2 loaded and no empty page yet, selecting position
        // 2 requests page 3.
        if (shouldRequestNextPage(position)) {
            requestDaysWithReservations(position + 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Realiza una llamada que devuelve los
     * días con sus actividades.
     */
    private void requestDaysWithReservations(int page) {

        showLoading();

        String urlPath;

        // A room takes precedence over an activity, and one of the two must be set. Example: room
        // id 12 on page 0 gives reserva/list?idSala=12&pagina=0.
        if (room != null) {
            urlPath = String.format("reserva/list?idSala=%d&pagina=%d", room.getRoomId(), page);
        } else {
            urlPath = String.format("reserva/list?idActividad=%d&pagina=%d", activity.getActivityId(), page);
        }

        new EmptyDto().get(urlPath, ScheduleDayDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {

            @Override
            public void remoteDtoServerFinish(List<Object> rawList, int statusCode, String message, String total, JSONObject extra) {
                hideLoading();

                if (rawList != null && rawList.size() > 0) {

                    // Old pages are dropped before the new days are appended, because
                    // setupViewPager rebuilds every page from the full list.
                    if (reservationsViewPager != null) {
                        reservationsViewPager.getPages().clear();
                        reservationsViewPager.reload();
                    }

                    for (Object o : rawList) {
                        // Entries that are not ScheduleDayDto are skipped.
                        if (o instanceof ScheduleDayDto) {
                            daysWithReservations.add((ScheduleDayDto) o);
                        }
                    }

                } else {
                    // A null or empty list marks the end of the data.
                    isLastPageLoaded = true;

                    // Sin reservas estando en la primera página:
                    // no hay nada que reservar
                    if (reservationsViewPager.isFirstPage()) {
                        showFinishingErrorDialog(AppUtils.getString("no_reservas_sala"));
                    }
                }

                // Also runs for empty responses, so the next-day arrow on the final day disappears
                // once the end is known.
                setupViewPager();
            }

            @Override
            public void remoteDtoServerError(String status, int stCode, String errorMsg) {
                hideLoading();
                // Server failures show the server's own message through showFinishingErrorDialog.
                showFinishingErrorDialog(errorMsg);
            }
        });
    }

    private boolean shouldRequestNextPage(int position) {
        // True only on the last loaded day and only before the end is reached; with no days
        // loaded, size() - 1 is -1, which no position equals.
        return (position == daysWithReservations.size() - 1) && !isLastPageLoaded;
    }

    /**
     * Crea las páginas del ViewPager con las reservas
     * correspondientes a cada día.
     */
    private void setupViewPager() {
        // Each call rebuilds every page from daysWithReservations rather than adding only the new
        // days.
        reservationsViewPager.clear();

        if ((daysWithReservations != null) && (daysWithReservations.size() > 0)) {

            for (int i = 0; i < daysWithReservations.size(); i++) {
                ScheduleDayDto day = daysWithReservations.get(i);
                View dayView = LayoutInflater.from(this).inflate(R.layout.view_day_with_schedule, reservationsViewPager, false);
                TextView dayNameTextView = (TextView) dayView.findViewById(R.id.textNombreDia);

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
                dayNameTextView.setText(day.getDayName() + " " + sdf.format(day.getDate()));

                reservationsViewPager.addPage(dayView);

                // Botones de día anterior y siguiente.
                ImageView btnPrevDay = (ImageView) dayView.findViewById(R.id.btnDiaAnterior);
                btnPrevDay.setOnClickListener(v -> reservationsViewPager.prevPage());
                // The previous-day arrow is hidden on the first day only.
                btnPrevDay.setVisibility(i != 0 ? View.VISIBLE :View.GONE);

                ImageView btnNextDay = (ImageView) dayView.findViewById(R.id.btnDiaSiguiente);
                // On the last loaded day the arrow stays visible until isLastPageLoaded is set,
                // since another page may still arrive.
                if (i == (daysWithReservations.size() - 1) && isLastPageLoaded) {
                    btnNextDay.setVisibility(View.GONE);
                }
                else {
                    btnNextDay.setVisibility(View.VISIBLE);
                    btnNextDay.setOnClickListener(v -> reservationsViewPager.nextPage());
                }

                List<ScheduleActivityDto> dayReservations = day.getActivities();

                // Days with no entries get no adapter, so their list stays empty.
                if (dayReservations != null && dayReservations.size() > 0) {

                    RecyclerView scheduleActivitiesRecyclerView;

                    scheduleActivitiesRecyclerView = (RecyclerView) dayView.findViewById(R.id.scheduleRecyclerView);
                    scheduleActivitiesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    scheduleActivitiesRecyclerView.setItemAnimator(new DefaultItemAnimator());

                    // The adapter gets the regrouped list from prepareData and the two listeners
                    // defined below.
                    RoomsReservationAdapter adapter = new RoomsReservationAdapter(this, prepareData(dayReservations), clickListener, avatarClickListener);
                    scheduleActivitiesRecyclerView.setAdapter(adapter);
                }

            }
        }
        reservationsViewPager.reload();
    }

    /**
     * Luego de obtener las reservas para un día
     * se procede a ordenarlas y separarlas por salas (bloques).
     *
     * @param reservations: lista de reservas, separadas sólo por hora.
     * @return la lista agrupada por salas.
     */
    private List<ScheduleActivityDto> prepareData(List<ScheduleActivityDto> reservations) {

        // The output mixes room headers (activity null, room set), blank separators and real
        // reservations, plus a trailing null when the center has reservation info.
        List<ScheduleActivityDto> result = new ArrayList<>();

        // A single reservation gets just its room header in front of it.
        if (reservations.size() == 1) {

            // Un solo bloque.
            ScheduleActivityDto onlyReserve = reservations.get(0);
            ScheduleActivityDto header = new ScheduleActivityDto();
            header.setActivity(null);
            header.setRoom(onlyReserve.getRoom());

            result.add(header);
            result.add(onlyReserve);

        } else if (reservations.size() > 1) {

            // Más de un bloque: se ordena por nombre de sala.
            Collections.sort(reservations, (o1, o2) -> o1.getRoom().getRoomName().compareTo(o2.getRoom().getRoomName()));

            // Each step takes a neighbouring pair and adds the second entry, while i == 0 also
            // adds the first. Example: sorted A1 (ends 10:00), A2 (starts 10:30), B1 gives header
            // A, A1, separator, A2, header B, B1.
            for (int i = 0; i < (reservations.size() - 1); i++) {
                ScheduleActivityDto reserve1 = reservations.get(i);
                ScheduleActivityDto reserve2 = reservations.get(i + 1);

                RoomDto room1 = reserve1.getRoom();
                RoomDto room2 = reserve2.getRoom();

                if (i == 0) {
                    ScheduleActivityDto header = new ScheduleActivityDto();
                    header.setActivity(null);
                    header.setRoom(room1);

                    result.add(header);
                    result.add(reserve1);
                }

                // On a room change, a header for the new room goes in front of that room's first
                // entry.
                if (!room1.getRoomName().equalsIgnoreCase(room2.getRoomName())) {

                    ScheduleActivityDto header = new ScheduleActivityDto();
                    header.setActivity(null);
                    header.setRoom(room2);

                    result.add(header);
                    result.add(reserve2);
                } else {

                    // Si la siguiente reserva no empieza a la hora en que
                    // termina la anterior, se añade un separador.
                    String hour1 = reserve1.getEndHour().substring(0, 2);
                    String hour2 = reserve2.getStartHour().substring(0, 2);
                    String minutes1 = reserve1.getEndHour().substring(3, 5);
                    String minutes2 = reserve2.getStartHour().substring(3, 5);
                    boolean consecutive = (hour1.equals(hour2)) && (minutes1.equalsIgnoreCase(minutes2));

                    if (!consecutive) {
                        // A separator is an empty ScheduleActivityDto with neither an activity nor
                        // a room.
                        ScheduleActivityDto infoSeparador = new ScheduleActivityDto();
                        result.add(infoSeparador);
                    }

                    result.add(reserve2);
                }

            }

        }

        // When the selected center has reservation info text, a null entry is appended as the
        // list's last item.
        CenterDto center = PreferenceUtils.getSelectedCenter();

        if (center != null) {
            if (!TextUtils.isEmpty(center.getReservationsInfo())) {
                result.add(null);
            }
        }

        return result;
    }

    //
    // Listeners
    //
    private ReservationAvatarView.AvatarClickListener avatarClickListener = new ReservationAvatarView.AvatarClickListener() {

        @Override
        public void onAvatarClicked(UsuarioDto user, boolean openProfile) {

            // openProfile chooses between the full profile screen and a simple avatar dialog.
            if (openProfile) {
                Bundle bundle = new Bundle();
                bundle.putString("extraScreenTitle", AppUtils.getString("perfil"));
                bundle.putString("extraNickName", user.getNick());
                bundle.putString("extraAvatarUrl", user.getAvatarUrl());
                // The profile screen receives the user's nick, avatar, guest and public flags and
                // member id, with checkOwnProfile false.
                bundle.putBoolean("checkOwnProfile", false);
                bundle.putBoolean("invitedProfile", user.isGuest());
                bundle.putBoolean("publicProfile", user.isPublicProfile());
                bundle.putInt("profileDataId", user.getIdSocio());

                openIntent(SeeUserDataActivity.class, bundle);
            } else {
                AvatarDialog avatarDialog = new AvatarDialog(RoomReservationActivity.this);
                // The dialog is shown first, and its avatar and name are set afterwards.
                avatarDialog.show();
                avatarDialog.setAvatarUrl(user.getAvatarUrl());
                avatarDialog.setUserName(user.getNick());
            }

        }
    };

    private ReservationActivityView.ReservationActivityClickListener clickListener = new ReservationActivityView.ReservationActivityClickListener() {

        @Override
        public void onReservationActivityClick(ScheduleActivityDto scheduleActivity) {

            // This local room shadows the inherited field, so the entry's own room is used for
            // both the info screen and the reservation.
            RoomDto room = scheduleActivity.getRoom();

            // Entries outside the reservable date range only show a message.
            if (!scheduleActivity.isDateOutOfLimits()) {

                // Entries with extra info go through ReservationInfoActivity with its reserve
                // button enabled; all others are reserved at once.
                if (scheduleActivity.hasExtraInfo()) {
                    Bundle bundle = new Bundle();
                    // The title is the day name, the start date as day/month, then the start and
                    // end hours joined by a dash.
                    bundle.putString("extraScreenTitle", String.format("%s %s %s - %s", scheduleActivity
                            .getDayName(), (new SimpleDateFormat("dd/MM")).format(scheduleActivity.getStartDate()), scheduleActivity
                            .getStartHour(), scheduleActivity.getEndHour()));
                    bundle.putString("extraScheduleActivityString", new Gson().toJson(scheduleActivity,ScheduleActivityDto.class));
                    bundle.putString("extraRoomString", new Gson().toJson(room, RoomDto.class));
                    bundle.putBoolean("enableReservationButton",true);

                    openIntent(ReservationInfoActivity.class, bundle);

                } else {
                    reserveRoomIfAvailable(scheduleActivity, room);
                }

            } else {
                showDialogMessage(AppUtils.getString("reserva_fuera_fecha_limite"));
            }
        }
    };
}
