/*
 * Fills a routine category row with the category's title, which setRoutineCategory writes into
 * textNombreCategoria.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.RoutineCategoryDto;

/**
 * Row for one routine category: its name.
 */
public class RowRoutineCategory extends LinearLayout {

    /**
     * Rooted at this row, so the lookup reaches only this row's own views, even though another row
     * layout uses the same id.
     */
    private AQuery aq = new AQuery(this);

    public RowRoutineCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoutineCategory(RoutineCategoryDto routineCategory) {
        aq.id(R.id.textNombreCategoria).text(routineCategory.getTitle());
    }
}
