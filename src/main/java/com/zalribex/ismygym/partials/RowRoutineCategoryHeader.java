/*
 * Fills a routine category header row with the category's description and guidelines, each shown
 * with its own label. setRoutineCategory looks the views up through the AQuery bound to this
 * layout, so it must be called after the children have been inflated.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.RoutineCategoryDto;
import com.zalribex.ismygym.utils.AppUtils;

public class RowRoutineCategoryHeader extends LinearLayout {

    private AQuery aq = new AQuery(this);

    public RowRoutineCategoryHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
    }

    public void setRoutineCategory(RoutineCategoryDto routineCategory) {
        String description = routineCategory.getDescription();
        String guidelines = routineCategory.getGuidelines();
        // Each block is handled on its own. An empty or null text hides both its label and its
        // value, so no label appears without content. A non-empty text shows them again, which
        // matters when the row is reused.
        if (TextUtils.isEmpty(description)) {
            aq.id(R.id.labelDescripcion).gone();
            aq.id(R.id.textDescripcion).gone();
        } else {
            aq.id(R.id.labelDescripcion).visible().text(AppUtils.getString("label_descripcion"));
            aq.id(R.id.textDescripcion).visible().text(description);
        }
        if (TextUtils.isEmpty(guidelines)) {
            aq.id(R.id.labelPautas).gone();
            aq.id(R.id.textPautas).gone();
        } else {
            aq.id(R.id.labelPautas).visible().text(AppUtils.getString("label_pautas"));
            aq.id(R.id.textPautas).visible().text(guidelines);
        }
    }
}
