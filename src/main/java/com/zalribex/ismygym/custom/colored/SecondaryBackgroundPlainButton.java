/*
 * An AppCompatButton that, after XML inflation and outside the editor preview, gets a flat
 * background in the color from AppUtils.getSecondaryColor and white text from R.color.white.
 */
package com.zalribex.ismygym.custom.colored;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;

public class SecondaryBackgroundPlainButton extends AppCompatButton {

    public SecondaryBackgroundPlainButton(Context context) {
        super(context);
    }

    public SecondaryBackgroundPlainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            setBackgroundColor(AppUtils.getSecondaryColor(getContext()));
            setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Only forwards to the platform, but the call in onFinishInflate goes through this virtual
     * method, so a subclass such as SecondaryBackgroundButton that overrides it again changes how
     * the inflated background looks.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

}
