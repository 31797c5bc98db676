/*
 * A RecyclerView holder for one wait-list entry. bind writes a summary of the awaited session, or
 * a generic wait-list text when there is no activity, and shows the confirm button only for
 * notified entries. The holder keeps the last bound entry, and its single click handler tells the
 * delete and confirm buttons apart and passes that entry to the listener.
 */
package com.zalribex.ismygym.partials;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.dto.WaitListDto;
import com.zalribex.ismygym.enums.WaitListStatus;
import com.zalribex.ismygym.utils.AppUtils;

/**
 * Row for one wait-list place: the slot it waits for, a delete button and, once a place is free,
 * a confirm button.
 */
public class WaitListView extends RecyclerView.ViewHolder implements View.OnClickListener {

    private WaitListDto waitList;

    private TextView textDescription;
    private ImageView deleteButton;
    private Button confirmButton;

    private WaitListClickListener clickListener;

    public WaitListView(View itemView, WaitListClickListener clickListener) {
        super(itemView);

        this.clickListener = clickListener;

        // The views are looked up once here and reused on every bind.
        textDescription = (TextView) itemView.findViewById(R.id.textDescripcionListaEspera);
        deleteButton = (ImageView) itemView.findViewById(R.id.btnEliminarListaEspera);
        deleteButton.setOnClickListener(this);
        confirmButton = (Button) itemView.findViewById(R.id.btnConfirmarListaEspera);
        confirmButton.setText(AppUtils.getString("confirmar"));
        confirmButton.setOnClickListener(this);
    }

    public void bind(WaitListDto waitList) {
        this.waitList = waitList;

        ScheduleActivityDto scheduleActivity = waitList.getScheduleActivity();
        if (scheduleActivity != null && scheduleActivity.getActivity() != null) {
            // A missing start date leaves the date part of the summary empty.
            String date = scheduleActivity.getStartDate() != null ? AppUtils.getSpanishDateFormatter().format(scheduleActivity.getStartDate()) : "";
            String roomName = scheduleActivity.getRoom() != null ? scheduleActivity.getRoom().getRoomName() : null;
            // Same two templates as the wait-list screen: with and without a room name.
            if (!TextUtils.isEmpty(roomName)) {
                // Arguments in template order: title, room, date, start hour, end hour.
                textDescription.setText(String.format(AppUtils.getString("resumen_lista_espera"), scheduleActivity.getActivity().getTitle(),
                        roomName, date, scheduleActivity.getStartHour(), scheduleActivity.getEndHour()));
            } else {
                // The same order without the room: title, date, start hour, end hour.
                textDescription.setText(String.format(AppUtils.getString("resumen_reserva_sin_sala"), scheduleActivity.getActivity().getTitle(),
                        date, scheduleActivity.getStartHour(), scheduleActivity.getEndHour()));
            }
        } else {
            // Fallback for an entry with no schedule activity, or whose schedule activity has no
            // activity.
            textDescription.setText(AppUtils.getString("lista_espera"));
        }

        // A place can be confirmed only once the member has been told that one is free.
        confirmButton.setVisibility(waitList.getWaitListStatus() == WaitListStatus.NOTIFIED ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // With a null listener, taps do nothing.
        if (clickListener != null) {
            // Compared by reference with the views found in the constructor, since both buttons
            // share this handler.
            if (view == deleteButton) {
                clickListener.onDeleteClick(waitList);
            } else if (view == confirmButton) {
                clickListener.onConfirmClick(waitList);
            }
        }
    }

    /**
     * Implemented by the list's owner; both callbacks receive the entry that was bound when the
     * tap happened.
     */
    public interface WaitListClickListener {
        void onDeleteClick(WaitListDto waitList);
        void onConfirmClick(WaitListDto waitList);
    }
}
