/*
 * An AppCompatImageView whose image is tinted, once at construction, with the color
 * AppUtils.getSecondaryColor returns for the context.
 */
package com.zalribex.ismygym.custom.colored;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalribex.ismygym.utils.AppUtils;

/**
 * An image tinted with the secondary color.
 */
public class SecondaryTintImageView extends AppCompatImageView {

    public SecondaryTintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor's preview, where isInEditMode is true.
        if (!isInEditMode()) {
            setColorFilter(AppUtils.getSecondaryColor(context));
        }
    }
}
