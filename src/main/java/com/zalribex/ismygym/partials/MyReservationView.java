/*
 * Holder for one row in the user's reservation list: activity title, formatted date, time span and
 * two actions. Times appear either in a compact layout that writes the shared hour once, or in a
 * layout with separate start and end hours. The delete icon is wired to onClick once, while a tap
 * on the row is wired only when the reservation's room is online. Both report the reservation from
 * the latest bind to ReservationClickListener.
 */
package com.zalribex.ismygym.partials;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.ReservationDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;

public class MyReservationView extends RecyclerView.ViewHolder implements View.OnClickListener{

    private LinearLayout rootView;

    private ReservationDto reservation;

    private TextView textActivityName, textReservationDate;

    private RelativeLayout layoutSameHour;
    private TextView textBigHour, textBigStartMinutes, textBigEndMinutes;

    private LinearLayout layoutDifferentHour;
    private TextView textStartHour, textEndHour, textStartMinutes, textEndMinutes;

    private ImageView deleteButton;
    private ImageView accessRoomIcon;

    private ReservationClickListener clickListener;

    public MyReservationView(View itemView, ReservationClickListener clickListener) {
        super(itemView);

        this.clickListener = clickListener;

        rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
        textActivityName = (TextView) itemView.findViewById(R.id.textNombreActividad);
        textReservationDate = (TextView) itemView.findViewById(R.id.textFechaReserva);
        layoutSameHour = (RelativeLayout) itemView.findViewById(R.id.layoutMismaHora);
        textBigHour = (TextView) itemView.findViewById(R.id.textHoraGrande);
        textBigStartMinutes = (TextView) itemView.findViewById(R.id.textMinutosComienzoGrande);
        textBigEndMinutes = (TextView) itemView.findViewById(R.id.textMinutosFinGrande);
        layoutDifferentHour = (LinearLayout) itemView.findViewById(R.id.layoutDistintaHora);
        textStartHour = (TextView) itemView.findViewById(R.id.textHoraComienzo);
        textEndHour = (TextView) itemView.findViewById(R.id.textHoraFin);
        textStartMinutes = (TextView) itemView.findViewById(R.id.textMinutosComienzo);
        textEndMinutes = (TextView) itemView.findViewById(R.id.textMinutosFin);
        deleteButton = (ImageView) itemView.findViewById(R.id.btnEliminarReserva);
        // The click handler is registered once here; bind only toggles the icon's visibility, so a
        // hidden icon receives no clicks.
        deleteButton.setOnClickListener(this);
        accessRoomIcon = (ImageView) itemView.findViewById(R.id.btnAccederSala);

    }

    public void bind(ReservationDto reservation){
        this.reservation = reservation;

        ActivityDto activity = reservation.getReservedActivity();

        // With a null activity, only an error is logged and the title and delete icon are left as
        // the holder last showed them.
        if(activity != null){
            textActivityName.setText(activity.getTitle());
            if(activity.isReservationsCancelable()){
                deleteButton.setVisibility(View.VISIBLE);
            }
            else{
                deleteButton.setVisibility(View.GONE);
            }
        }
        else{
            Log.e(Constants.TAG_DEBUG, "ActivityDto inside reservation was null");
        }
        textReservationDate.setText(AppUtils.getSpanishDateFormatter().format(reservation.getReservationDate()));

        // Times are read as text with the hour in the first two characters and the minutes in
        // positions 3 and 4. For example, "09:30" gives hour "09" and minutes "30"; a string
        // shorter than five characters throws.
        String startHour = reservation.getStartHour().substring(0,2);
        String endHour = reservation.getEndHour().substring(0,2);

        String startMinutes = reservation.getStartHour().substring(3,5);
        String endMinutes = reservation.getEndHour().substring(3,5);

        // Hours are compared as text. "09:00" to "09:45" uses the same-hour layout with 09 shown
        // once and 00 and 45 beside it, while "09:30" to "10:15" uses the two-hour layout.
        if(startHour.equals(endHour)){
            layoutSameHour.setVisibility(View.VISIBLE);
            layoutDifferentHour.setVisibility(View.GONE);
            textBigHour.setText(startHour);
            textBigStartMinutes.setText(startMinutes);
            textBigEndMinutes.setText(endMinutes);
        }
        else{
            layoutSameHour.setVisibility(View.GONE);
            layoutDifferentHour.setVisibility(View.VISIBLE);
            textStartHour.setText(startHour);
            textEndHour.setText(endHour);
            textStartMinutes.setText(startMinutes);
            textEndMinutes.setText(endMinutes);
        }

        // The row click is set or cleared on every bind because holders are reused; without the
        // null branch, a reused row could still call onViewClick for a reservation whose room is
        // not online.
        if(reservation.getRoom() != null && reservation.getRoom().getOnline()){
            accessRoomIcon.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(this);
        }
        else{
            accessRoomIcon.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped when no listener was given; otherwise the clicked view decides which
        // callback receives the bound reservation.
        if(clickListener != null){
            if(view == rootView){
                clickListener.onViewClick(reservation);
            }
            else if(view == deleteButton){
                clickListener.onDeleteClick(reservation);
            }
        }
    }


    public interface ReservationClickListener{
        void onViewClick(ReservationDto reservation);
        void onDeleteClick(ReservationDto reservation);
    }
}
