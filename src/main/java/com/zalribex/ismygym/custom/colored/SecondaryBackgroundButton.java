/*
 * A SecondaryBackgroundPlainButton whose background-color calls draw a rounded box rather than a
 * flat fill, and which gets horizontal padding once inflated.
 */
package com.zalribex.ismygym.custom.colored;

import android.content.Context;
import android.util.AttributeSet;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;

public class SecondaryBackgroundButton extends SecondaryBackgroundPlainButton {

    private Context context;

    public SecondaryBackgroundButton(Context context) {
        super(context);
        this.context = context;
    }

    public SecondaryBackgroundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // Vertical padding is set to zero, and the dimen15 value in pixels is truncated to an
            // int for the left and right sides.
            int padding = (int) context.getResources().getDimension(R.dimen.dimen15);
            setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * The parent's onFinishInflate calls setBackgroundColor with the secondary color, and that
     * call lands here, so an inflated button shows a rounded box sized by dimen5 instead of a flat
     * color.
     */
    @Override
    public void setBackgroundColor(int color) {
        setBackground(AppUtils.generateRoundedBoxWithColor(context, color, context.getResources().getDimension(R.dimen.dimen5)));
    }
}
