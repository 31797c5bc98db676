/*
 * Shows a user's reservations grouped by room, with a room header row before each group.
 * setReservations sorts the given list by room name and builds a flat list in which header entries
 * are ReservationDto objects that have only their room set. getItemViewType tells header entries
 * from real reservations by whether getReservedActivity() is null, and onCreateViewHolder and
 * onBindViewHolder follow that type.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ReservationDto;
import com.zalribex.ismygym.dto.RoomDto;
import com.zalribex.ismygym.partials.MyReservationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyReservationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ReservationDto> reservations;
    private MyReservationView.ReservationClickListener clickListener;
    /**
     * View type codes; their values only need to differ.
     */
    private final int TYPE_HEADER = 100;
    private final int TYPE_RESERVATION = 200;

    public MyReservationsAdapter(Context context, List<ReservationDto> reservations, MyReservationView.ReservationClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;

        setReservations(reservations);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.view_room_header, parent, false);
            return new RoomHeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_my_reservation, parent, false);
            return new MyReservationView(view, clickListener);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Headers and reservations both bind the entry at the same position of the flattened list.
        if (holder instanceof MyReservationView) {
            ((MyReservationView) holder).bind(reservations.get(position));
        } else if (holder instanceof RoomHeaderViewHolder) {
            ((RoomHeaderViewHolder) holder).bind(reservations.get(position));
        }
    }



    @Override
    public int getItemCount() {
        return reservations.size();
    }

    @Override
    public int getItemViewType(int position) {
        return reservations.get(position).getReservedActivity() != null ? TYPE_RESERVATION : TYPE_HEADER;
    }

    /**
     * Sorts the caller's list in place, case-insensitively by room name, then adds a header entry
     * whenever the room name changes. For example, rooms Yoga, Box, Yoga become Box header, Box,
     * Yoga header, Yoga, Yoga. An empty list gives no rows. No change event is sent, so a call
     * made after construction needs a separate notify.
     */
    public void setReservations(List<ReservationDto> reservations) {
        this.reservations = new ArrayList<>();

        Collections.sort(reservations, new Comparator<ReservationDto>() {
            @Override
            public int compare(ReservationDto o1, ReservationDto o2) {
                return o1.getRoom().getRoomName().compareToIgnoreCase(o2.getRoom().getRoomName());
            }
        });

        for (int i = 0; i < reservations.size(); i++) {

            if (i == 0) { // first one

                RoomDto room = reservations.get(0).getRoom();
                ReservationDto dto = new ReservationDto();
                dto.setRoom(room);
                this.reservations.add(dto);
                this.reservations.add(reservations.get(0));
            } else {

                ReservationDto previousReservation = reservations.get(i - 1);
                ReservationDto currentReservation = reservations.get(i);

                // Grouping compares names exactly while the sort ignores case, so names that
                // differ only in case start separate groups.
                if (currentReservation.getRoom().getRoomName().equals(previousReservation.getRoom().getRoomName())) {
                    this.reservations.add(currentReservation);
                } else {
                    RoomDto room = currentReservation.getRoom();
                    ReservationDto dto = new ReservationDto();
                    dto.setRoom(room);
                    this.reservations.add(dto);
                    this.reservations.add(currentReservation);
                }
            }
        }
    }

    private class RoomHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView textRoomName;

        public RoomHeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            textRoomName = itemView.findViewById(R.id.textNombreSala);
        }

        public void bind(ReservationDto reservation) {
            // Headers show the room's full name, while grouping uses the plain room name.
            textRoomName.setText(reservation.getRoom().getFullRoomName());

        }
    }
}
