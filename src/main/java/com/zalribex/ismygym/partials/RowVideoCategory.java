/*
 * Fills a video category row with the category's title, which setVideoCategory writes into
 * textNombreCategoria.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.VideoCategoryDto;

/**
 * Row for one video category: its name.
 */
public class RowVideoCategory extends LinearLayout {

    /**
     * Rooted at this row, so the id lookup finds this row's own textNombreCategoria view.
     */
    private AQuery aq = new AQuery(this);

    public RowVideoCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoCategory(VideoCategoryDto videoCategory) {
        aq.id(R.id.textNombreCategoria).text(videoCategory.getTitle());
    }
}
