/*
 * An AppCompatCheckBox that, after XML inflation and outside the editor preview, tints its check
 * mark with the color from AppUtils.getSecondaryColor. Any failure while tinting is ignored, and
 * the box keeps its default look.
 */
package com.zalribex.ismygym.custom.colored;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zalribex.ismygym.utils.AppUtils;

public class SecondaryCheckbox extends AppCompatCheckBox {

    public SecondaryCheckbox(Context context) {
        super(context);
    }

    public SecondaryCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondaryCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {

            try {
                // The tint list has a single entry, keyed on the enabled state and holding the
                // secondary color; an exception from building or applying it is swallowed below,
                // which leaves the existing tint in place.
                setButtonTintList(new ColorStateList(new int[][]{
                        new int[]{ android.R.attr.state_enabled}
                }, new int[] {
                        AppUtils.getSecondaryColor(getContext())
                }));
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
