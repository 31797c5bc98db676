/*
 * RecyclerView holder for one scheduled activity. It finds all child views once in the
 * constructor, and bind writes the activity name, the tags and the time range. The time range uses
 * one of two layouts: a large shared hour when start and end fall in the same hour, or separate
 * hour and minute fields otherwise. A tap on the root view passes the last bound
 * ScheduleActivityDto to the listener.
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
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.utils.Constants;

public class ScheduleActivityView extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LinearLayout rootView;
    private TextView textActivityName;
    private TextView textActivityTags;

    private RelativeLayout layoutSameHour;
    private TextView textBigHour;
    private TextView textBigStartMinutes;
    private TextView textBigEndMinutes;

    private LinearLayout layoutDifferentHour;
    private TextView textStartHour;
    private TextView textEndHour;
    private TextView textStartMinutes;
    private TextView textEndMinutes;
    private ImageView lateralArrowImageView;

    private ScheduleActivityClickListener clickListener;
    private ScheduleActivityDto scheduleActivity;

    public ScheduleActivityView(View itemView, ScheduleActivityClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
        textActivityName = (TextView) itemView.findViewById(R.id.textNombreActividad);
        textActivityTags = (TextView) itemView.findViewById(R.id.textTagsActividad);

        layoutSameHour = (RelativeLayout) itemView.findViewById(R.id.layoutMismaHora);
        textBigHour = (TextView) itemView.findViewById(R.id.textHoraGrande);
        textBigStartMinutes = (TextView) itemView.findViewById(R.id.textMinutosComienzoGrande);
        textBigEndMinutes = (TextView) itemView.findViewById(R.id.textMinutosFinGrande);

        layoutDifferentHour = (LinearLayout) itemView.findViewById(R.id.layoutDistintaHora);
        textStartHour = (TextView) itemView.findViewById(R.id.textHoraComienzo);
        textEndHour = (TextView) itemView.findViewById(R.id.textHoraFin);
        textStartMinutes = (TextView) itemView.findViewById(R.id.textMinutosComienzo);
        textEndMinutes = (TextView) itemView.findViewById(R.id.textMinutosFin);

        lateralArrowImageView = (ImageView) itemView.findViewById(R.id.lateralArrowImage);
        // Only rootView gets this listener, and onClick checks for it, so taps on other children
        // are not forwarded.
        rootView.setOnClickListener(this);
    }

    /**
     * The position argument is not read. The item is stored so that onClick reports whichever item
     * this holder currently shows.
     */
    public void bind(ScheduleActivityDto scheduleActivity, int position) {
        this.scheduleActivity = scheduleActivity;
        ActivityDto activity = scheduleActivity.getActivity();

        if (activity != null) {
            textActivityName.setText(activity.getTitle());
            textActivityTags.setText(activity.getTags());
        } else {
            Log.e(Constants.TAG_DEBUG, "Activity inside ScheduleActivity was null");
        }

        // Hours are expected as "HH:mm"
        String startHour = scheduleActivity.getStartHour().substring(0, 2);
        // The hour is taken from characters 0 to 2 and the minutes from 3 to 5. So "09:30" gives
        // "09" and "30". A string shorter than five characters throws
        // StringIndexOutOfBoundsException.
        String endHour = scheduleActivity.getEndHour().substring(0, 2);
        String startMinutes = scheduleActivity.getStartHour().substring(3, 5);
        String endMinutes = scheduleActivity.getEndHour().substring(3, 5);

        // Start "09:15" and end "09:45" share the hour "09", so one big "09" is shown with 15 and
        // 45. Start "09:30" and end "10:15" show both hours, 09 and 10.
        if (startHour.equals(endHour)) {
            layoutSameHour.setVisibility(View.VISIBLE);
            layoutDifferentHour.setVisibility(View.GONE);

            textBigHour.setText(startHour);
            textBigStartMinutes.setText(startMinutes);
            textBigEndMinutes.setText(endMinutes);
        } else {
            layoutSameHour.setVisibility(View.GONE);
            layoutDifferentHour.setVisibility(View.VISIBLE);

            textStartHour.setText(startHour);
            textEndHour.setText(endHour);
            textStartMinutes.setText(startMinutes);
            textEndMinutes.setText(endMinutes);
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener makes taps do nothing.
        if (clickListener != null && rootView == v) {
            clickListener.onScheduleActivityClick(scheduleActivity);
        }
    }

    public interface ScheduleActivityClickListener {
        void onScheduleActivityClick(ScheduleActivityDto activity);
    }
}
