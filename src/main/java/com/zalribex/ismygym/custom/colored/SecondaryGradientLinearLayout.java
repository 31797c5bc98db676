/*
 * A LinearLayout that, once inflated from XML, replaces its background with a dark gradient built
 * by AppUtils from the color AppUtils.getSecondaryColor returns; in the layout editor preview it
 * keeps whatever background the XML gives it.
 */
package com.zalribex.ismygym.custom.colored;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalribex.ismygym.utils.AppUtils;

public class SecondaryGradientLinearLayout extends LinearLayout {

    private Context context;

    public SecondaryGradientLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            setBackground(AppUtils.generateDarkGradientWithColor(context, AppUtils.getSecondaryColor(context)));
        }
    }
}
