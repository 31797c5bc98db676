/*
 * Fills a row layout with one exercise's title, which setExercise writes into the
 * textNombreEjercicio view.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ExerciseDto;

/**
 * Row for one exercise of a muscle: its name.
 */
public class RowExercise extends LinearLayout {

    /**
     * Built with this row as its root, so the id lookup in setExercise searches only this row's
     * own children.
     */
    private AQuery aq = new AQuery(this);

    public RowExercise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExercise(ExerciseDto exercise) {
        aq.id(R.id.textNombreEjercicio).text(exercise.getTitle());
    }
}
