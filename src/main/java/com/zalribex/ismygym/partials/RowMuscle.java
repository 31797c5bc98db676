/*
 * Fills a row of the muscles list with the muscle's title, which setMuscle writes into
 * textNombreMusculo.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.MuscleDto;

/**
 * Row for one muscle of the muscles list: its name.
 */
public class RowMuscle extends LinearLayout {

    /**
     * Rooted at this row, so the id lookup searches only this row's own views.
     */
    private AQuery aq = new AQuery(this);

    public RowMuscle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMuscle(MuscleDto muscle) {
        aq.id(R.id.textNombreMusculo).text(muscle.getTitle());
    }
}
