/*
 * An AppCompatButton that, after XML inflation and outside the editor preview, takes a background
 * that AppUtils.generateDarkerBackgroundColor derives from the secondary color and the dimen5
 * dimension. It also sets horizontal padding.
 */
package com.zalribex.ismygym.custom.colored;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;

public class SecondaryDarkerBackgroundButton extends AppCompatButton {

    private Context context;

    public SecondaryDarkerBackgroundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            setBackground(AppUtils.generateDarkerBackgroundColor(context, AppUtils.getSecondaryColor(context), context.getResources().getDimension(R.dimen.dimen5)));
            // Vertical padding is zeroed, and dimen15 in pixels, truncated to an int, goes on the
            // left and right.
            int padding = (int) context.getResources().getDimension(R.dimen.dimen15);
            setPadding(padding, 0, padding, 0);
        }
    }
}
