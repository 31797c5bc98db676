/*
 * Fills the header above a muscle's exercises with a translated "description" label and the
 * muscle's description text.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.MuscleDto;
import com.zalribex.ismygym.utils.AppUtils;

/**
 * Header row of a muscle's exercises: the muscle's description.
 */
public class RowMuscleHeader extends LinearLayout {

    private AQuery aq = new AQuery(this);

    public RowMuscleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMuscle(MuscleDto muscle) {
        // The label is set from the translations on every bind, so it shows the key itself while
        // no translation is stored.
        aq.id(R.id.labelDescripcion).text(AppUtils.getString("label_descripcion"));
        aq.id(R.id.textDescripcion).text(muscle.getDescription());
    }
}
