/*
 * Lets the user pick how many places, from 1 to MAX_ITEMS, to request on a class's wait list, then
 * confirm. onCreate reads the schedule activity and the room from intent extras; if either is
 * missing it shows an error dialog and skips all setup. setupTexts writes a summary using one of
 * two templates, depending on whether the room has a name. On confirmation,
 * performWaitListRegistration receives the schedule id, the reservation date, the room and the
 * chosen quantity.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.RoomDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.utils.AppUtils;

public class WaitListActivity extends ParentReservationActivity {

    /**
     * The spinner offers the quantities 1 to 10.
     */
    private static final int MAX_ITEMS = 10;

    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    private ScheduleActivityDto scheduleActivity;

    @Override
    protected String getActionBarTitle() {

        return AppUtils.getString("lista_de_espera");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_list);

        scheduleActivity = getRemoteDtoFromExtras("extraScheduleActivityString", ScheduleActivityDto.class);
        // room is a field of the parent class, used by setupTexts and by the registration call.
        room = getRemoteDtoFromExtras("extraRoomString", RoomDto.class);

        // Returning here leaves the spinner and the texts unset, so no later method runs on a
        // screen without data.
        if (scheduleActivity == null || room == null) {

            showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
            return;
        }

        spinner = findViewById(R.id.spinnerCantidad);
        setupTexts();
        setupQuantitySpinner();
    }

    private void setupQuantitySpinner() {

        String[] items = new String[MAX_ITEMS];

        for (int i = 0; i < MAX_ITEMS; ++i)
            items[i] = String.format("%d %s", (i + 1), scheduleActivity.getActivity().getReservationItemName());

        adapter = new ArrayAdapter<>(this, R.layout.spinner_custom, android.R.id.text1, items);
        spinner.setAdapter(adapter);

        // Position 0 selects a quantity of 1 by default.
        spinner.setSelection(0);
    }

    private void setupTexts() {

        String dateString = AppUtils.getSpanishDateFormatter().format(scheduleActivity.getStartDate());

        String descriptionString;
        String roomName = room.getRoomName();

        // The room template takes five values (title, room, date, start, end); the no-room
        // template takes four and leaves out the room.
        if (!TextUtils.isEmpty(roomName)) {

            descriptionString = String.format(AppUtils.getString("resumen_lista_espera"), scheduleActivity.getActivity().getTitle(),
                    roomName, dateString, scheduleActivity.getStartHour(),
                    scheduleActivity.getEndHour());
        } else {

            descriptionString = String.format(AppUtils.getString("resumen_reserva_sin_sala"),
                    scheduleActivity.getActivity().getTitle(), dateString, scheduleActivity.getStartHour(),
                    scheduleActivity.getEndHour());
        }

        aq.id(R.id.label_description).text(descriptionString);
        aq.id(R.id.label_wait_list).text(AppUtils.getString("selecciona_cantidad"));
        aq.id(R.id.btn_join_wait_list).text(AppUtils.getString("continuar")).clicked(v -> joinWaitList());
    }

    private void joinWaitList() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The spinner position is zero-based and is read when the user confirms, so
                // position 2 sends a quantity of 3.
                performWaitListRegistration(scheduleActivity.getScheduleActivityId(), scheduleActivity.getStringReservationDate(), room, spinner.getSelectedItemPosition() + 1);
            }
        };

        AppUtils.showDialogConfirm(AppUtils.getString("lista_espera"),
                String.format(AppUtils.getString("confirmar_lista_espera_mensaje"), scheduleActivity.getActivity().getTitle()),
                AppUtils.getString("si"), AppUtils.getString("no"), listener, null);
    }
}
