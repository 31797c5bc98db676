/*
 * A RelativeLayout that, once inflated from XML, replaces its background with a dark gradient
 * built by AppUtils from the color AppUtils.getMainColor returns; in the layout editor preview it
 * keeps whatever background the XML gives it.
 */
package com.zalribex.ismygym.custom.colored;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalribex.ismygym.utils.AppUtils;

public class MainGradientRelativeLayout extends RelativeLayout {

    private Context context;

    public MainGradientRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            setBackground(AppUtils.generateDarkGradientWithColor(context, AppUtils.getMainColor(getContext())));
        }
    }
}
