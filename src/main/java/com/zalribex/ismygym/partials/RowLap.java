/*
 * Fills a stopwatch lap row with the lap's number and its already formatted time string.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.LapDto;

/**
 * Row for one stopwatch lap: its number and time.
 */
public class RowLap extends LinearLayout {

    private AQuery aq = new AQuery(this);

    public RowLap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLap(LapDto lap) {
        // The number is turned into a String first, because an int passed to text would be read as
        // a string resource id.
        aq.id(R.id.textNumeroVuelta).text(String.valueOf(lap.getLapNumber()));
        aq.id(R.id.textTiempoVuelta).text(lap.getTimeString());
    }
}
