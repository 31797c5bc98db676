/*
 * Shows one exercise of a routine. It writes the exercise title, then the series and the
 * repetitions, each after a label looked up through AppUtils.getString.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.RoutineExerciseDto;
import com.zalribex.ismygym.utils.AppUtils;

public class RowRoutineExercise extends LinearLayout {

    private AQuery aq = new AQuery(this);

    public RowRoutineExercise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
    }

    public void setRoutineExercise(RoutineExerciseDto routineExercise) {
        aq.id(R.id.textNombreEjercicio).text(routineExercise.getExercise().getTitle());
        // The number is appended after a single space, so a label text and 4 series give "<label>
        // 4".
        aq.id(R.id.textSeriesEjercicio).text(AppUtils.getString("label_series") + " " + routineExercise.getSeries());
        aq.id(R.id.textRepeticionesEjercicio).text(AppUtils.getString("label_repeticiones") + " " + routineExercise.getRepetitions());
    }
}
