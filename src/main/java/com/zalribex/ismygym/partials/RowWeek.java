/*
 * Fills a row for one week of a routine with the week's title, which setWeek writes into
 * textNombreSemana.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.WeekDto;

/**
 * Row for one week of a routine: its name.
 */
public class RowWeek extends LinearLayout {

    /**
     * Rooted at this row, so the lookup searches only this row's children.
     */
    private AQuery aq = new AQuery(this);

    public RowWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWeek(WeekDto week) {
        aq.id(R.id.textNombreSemana).text(week.getTitle());
    }
}
