/*
 * Writes a weekday name into the header row's textNombreDia view, using the text exactly as the
 * caller passes it.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;

/**
 * Header row for a weekday in a routine's week.
 */
public class RowWeekDay extends LinearLayout {

    /**
     * Lookups search only this row's own views.
     */
    private AQuery aq = new AQuery(this);

    public RowWeekDay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDayName(String dayName) {
        aq.id(R.id.textNombreDia).text(dayName);
    }
}
