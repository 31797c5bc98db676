/*
 * A LinearLayout that, after XML inflation and outside the editor preview, overwrites its
 * background with the flat color from AppUtils.getSecondaryColor. All four standard View
 * constructors are exposed, but the color comes only from onFinishInflate, which layout inflation
 * calls; an instance built in code keeps its default background until a color is set on it.
 */
package com.zalribex.ismygym.custom.colored;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalribex.ismygym.utils.AppUtils;

public class SecondaryBackgroundLinearLayout extends LinearLayout {

    public SecondaryBackgroundLinearLayout(Context context) {
        super(context);
    }

    public SecondaryBackgroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondaryBackgroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SecondaryBackgroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            setBackgroundColor(AppUtils.getSecondaryColor(getContext()));
        }
    }
}
