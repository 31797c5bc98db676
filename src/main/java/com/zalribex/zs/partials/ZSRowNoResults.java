/*
 * Builds in code a centred row holding one centred TextView, whose text starts empty until setText
 * is called.
 */
package com.zalribex.zs.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row shown when a list has nothing to show: a centred message.
 */
public class ZSRowNoResults extends LinearLayout {

    private TextView textNoResults;

    public ZSRowNoResults(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        textNoResults = new TextView(context);
        textNoResults.setGravity(Gravity.CENTER);
        addView(textNoResults);
    }

    /**
     * Only the text changes; size and style stay the TextView defaults.
     */
    public void setText(String text) {
        textNoResults.setText(text);
    }
}
