/*
 * Shows one event, passed in as JSON, with its date, description and time slot, plus a button to
 * reserve that slot. onCreate subscribes to "reservationDoneOk" and calls setupEvent, which parses
 * the event and fills the texts. When the event has a schedule activity, setUpButton sets the
 * button's text, color and enabled state from it. A click either opens ReservationInfoActivity
 * with the slot and room as JSON, or reserves directly through the parent's
 * reserveRoomIfAvailable. update closes this screen once a reservation is reported done.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.EventDto;
import com.zalribex.ismygym.dto.RoomDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Observable;

public class EventDetailActivity extends ParentReservationActivity {

    /**
     * Parsed from the "extraEventString" extra, which EventsListActivity fills with the Gson JSON
     * of the tapped event.
     */
    private EventDto event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_detail);

        // Registering here lets update finish this screen whenever a "reservationDoneOk"
        // notification arrives.
        ZSNotificationCenter.getInstance().addObserver("reservationDoneOk", this);

        setupEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("eventos");
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        String notification = ((ZSNotification) data).getNotification();
        if ("reservationDoneOk".equals(notification)) {
            finish();
        }
    }

    private void setupEvent() {
        String eventString = getIntent().getStringExtra("extraEventString");
        // A missing or empty extra, or JSON that parses to null, ends the screen with an error
        // toast instead of showing empty fields.
        if (!TextUtils.isEmpty(eventString)) {
            event = new Gson().fromJson(eventString, EventDto.class);
            if (event != null) {
                aq.id(R.id.textNombreEvento).text(event.getTitle());
                aq.id(R.id.textDescripcionEvento).text(event.getDescription()).getTextView().setLinkTextColor(AppUtils.getSecondaryColor(this));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(event.getDate());
                aq.id(R.id.textDiaEvento).text("" + calendar.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH is zero-based, so an event in March looks up the string key
                // "mes2".
                aq.id(R.id.textMesEvento).text(AppUtils.getString("mes" + calendar.get(Calendar.MONTH)));

                final ScheduleActivityDto scheduleActivity = event.getScheduleActivity();
                // Without a schedule activity there is nothing to reserve, so both the time label
                // and the reserve button are hidden.
                if (scheduleActivity != null) {
                    aq.id(R.id.labelHorarioEvento).text(String.format(AppUtils.getString("horario_evento"), scheduleActivity.getStartHour(), scheduleActivity.getEndHour()));
                    setUpButton(scheduleActivity);
                } else {
                    aq.id(R.id.labelHorarioEvento).gone();
                    aq.id(R.id.btnContinuarReservaEvento).gone();
                }

            } else {
                finish();
                // finish() does not stop this method, so the toast still shows while the screen
                // closes.
                showToast(AppUtils.getString("error_descripcion"));
            }
        } else {
            finish();
            showToast(AppUtils.getString("error_descripcion"));
        }
    }

    /**
     * Four states are checked in order. A slot outside the booking window gets a red, disabled
     * button. An unavailable slot with no wait list also gets a red, disabled button. An
     * unavailable slot with a wait list gets a yellow wait-list button. An available slot keeps
     * the default look with the reserve text.
     */
    private void setUpButton(final ScheduleActivityDto scheduleActivity) {
        Button buttonReserve = aq.id(R.id.btnContinuarReservaEvento).getButton();
        if (!scheduleActivity.isDateOutOfLimits()) {
            if (!scheduleActivity.isAvailable()) {
                if (!scheduleActivity.isWaitListAvailable()) {
                    buttonReserve.setText(AppUtils.getString("reserva_no_disponible_boton"));
                    buttonReserve.setEnabled(false);
                    buttonReserve.setBackground(AppUtils.generateRoundedBoxWithColor(this, getResources().getColor(R.color.red_not_available), getResources().getDimension(R.dimen.dimen5)));
                } else {
                    buttonReserve.setText(AppUtils.getString("apuntarse_lista_espera_boton"));
                    buttonReserve.setBackground(AppUtils.generateRoundedBoxWithColor(this, getResources().getColor(R.color.yellow_wait_list), getResources().getDimension(R.dimen.dimen5)));
                }
            } else {
                aq.id(R.id.btnContinuarReservaEvento).text(AppUtils.getString("reservar"));
            }
        } else {
            buttonReserve.setBackground(AppUtils.generateRoundedBoxWithColor(this, getResources().getColor(R.color.red_not_available), getResources().getDimension(R.dimen.dimen5)));
            aq.id(R.id.btnContinuarReservaEvento).text(AppUtils.getString("reserva_no_disponible_boton"));
            buttonReserve.setEnabled(false);
        }
        final int dimen15 = getResources().getDimensionPixelOffset(R.dimen.dimen15);
        // Horizontal padding is set after every branch has chosen the background, so all four
        // states share the same side padding.
        buttonReserve.setPadding(dimen15, 0, dimen15, 0);

        aq.id(R.id.btnContinuarReservaEvento).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is checked again on click, so a slot outside it shows a message
                // instead of going on to reserve.
                if (!scheduleActivity.isDateOutOfLimits()) {
                    if (scheduleActivity.hasExtraInfo()) {
                        Bundle extras = new Bundle();
                        // With day name "Lunes", a start on 5 March and hours "10:00" to "11:00",
                        // the title reads "Lunes 05/03 10:00 - 11:00".
                        extras.putString("extraScreenTitle", String.format("%s %s %s - %s", scheduleActivity.getDayName(), new SimpleDateFormat("dd/MM").format(scheduleActivity.getStartDate()), scheduleActivity.getStartHour(), scheduleActivity.getEndHour()));
                        extras.putString("extraScheduleActivityString", new Gson().toJson(scheduleActivity, ScheduleActivityDto.class));
                        extras.putString("extraRoomString", new Gson().toJson(scheduleActivity.getRoom(), RoomDto.class));
                        extras.putBoolean("enableReservationButton", true);
                        openIntent(ReservationInfoActivity.class, extras);
                    } else {
                        // With no extra info to show, the reservation goes straight through the
                        // parent with a null second argument.
                        reserveRoomIfAvailable(scheduleActivity, null);
                    }
                } else {
                    showDialogMessage(AppUtils.getString("reserva_fuera_fecha_limite"));
                }
            }
        });
    }
}
