package com.zalribex.zs.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Last row of a list while its next page loads: a centred spinner.
 */
public class ZSRowLoading extends LinearLayout {

    public ZSRowLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
    }
}
