/*
 * Sizes the food image of a list row as a square whose side equals the height of the row's text
 * block. The work happens in onFinishInflate, once the children exist, and is posted so that the
 * text layout has been measured first.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;

public class RowFood extends LinearLayout {

    //Clase para mostrar una imagen cuadrada en el listView de comida sana

    private AQuery aq;

    private ImageView imageView;

    public RowFood(Context context) {
        super(context);
    }

    public RowFood(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowFood(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //Controlar el tamaño del opción de menú de comida sana

        aq = new AQuery(this);
        imageView = aq.id(R.id.imageFood).getImageView();
        final LinearLayout layoutTexts = (LinearLayout) aq.id(R.id.layoutTexts).getView();
        layoutTexts.post(new Runnable() {
            @Override
            public void run() {
                // Before layout getHeight returns 0, which is why this runs in a posted Runnable.
                // With a 120px text block, the image becomes 120 by 120.
                // RelativeLayout.LayoutParams assumes the image sits inside a RelativeLayout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutTexts.getHeight(), layoutTexts.getHeight());
                imageView.setLayoutParams(lp);
            }
        });
    }

}
