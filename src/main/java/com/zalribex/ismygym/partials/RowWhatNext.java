/*
 * Fills a schedule row with an activity's title, its room name, its "start - end" hours and its
 * next session. It keeps the schedule entry so a click handler can read it back through
 * getActivity.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ScheduleActivityDto;

/**
 * Row for one activity of "what now": its name, room, hours and next session.
 */
public class RowWhatNext extends LinearLayout {

    private ScheduleActivityDto activity;
    private AQuery aq;

    public RowWhatNext(Context context, AttributeSet attrs) {
        super(context, attrs);
        aq = new AQuery(this);
    }

    public ScheduleActivityDto getActivity() {
        return activity;
    }

    public void setActivity(ScheduleActivityDto activity) {
        this.activity = activity;

        // A missing activity or room leaves that text view empty instead of throwing.
        aq.id(R.id.textNombreActividad).text(activity.getActivity() != null ? activity.getActivity().getTitle() : null);
        aq.id(R.id.textSala).text(activity.getRoom() != null ? activity.getRoom().getFullRoomName() : null);
        // The hours are joined as given, e.g. 09:00 and 10:00 become "09:00 - 10:00".
        aq.id(R.id.textHorario).text(String.format("%s - %s", activity.getStartHour(), activity.getEndHour()));

        String nextSession = activity.getNextSession();
        // The next-session line is hidden when the value is null or empty.
        aq.id(R.id.textProximaSesion).text(nextSession).visibility(TextUtils.isEmpty(nextSession) ? View.GONE : View.VISIBLE);
    }
}
