/*
 * Fills a routine row with the routine's title, which setRoutine writes into textNombreRutina.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.RoutineDto;

/**
 * Row for one routine of a category: its name.
 */
public class RowRoutine extends LinearLayout {

    /**
     * Rooted at this row, so the lookup in setRoutine searches only this row's children.
     */
    private AQuery aq = new AQuery(this);

    public RowRoutine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoutine(RoutineDto routine) {
        aq.id(R.id.textNombreRutina).text(routine.getTitle());
    }
}
