/*
 * Shows a meal's name and one line of the proteins, fat and hydrates it aims at, each amount
 * labelled with its translated name.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.MacroDto;
import com.zalribex.ismygym.dto.MealDto;
import com.zalribex.ismygym.utils.AppUtils;

import java.text.NumberFormat;

/**
 * Row for one meal of the diet and the macros it aims at.
 */
public class RowMeal extends LinearLayout {

    private AQuery aq;
    private NumberFormat formatter = NumberFormat.getInstance();

    public RowMeal(Context context, AttributeSet attrs) {
        super(context, attrs);
        aq = new AQuery(this);
        // Whole amounts print with no decimals and others with at most one, so 20 shows as "20"
        // and 12.5 as "12.5".
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(1);
    }

    public void set(MealDto meal) {
        aq.id(R.id.textName).text(meal.getName());

        MacroDto macro = meal.getMacro();
        // Each macro prints as label, amount and "g", and the three parts are joined with a middle
        // dot, e.g. proteins 30, fat 10 and hydrates 45.5.
        aq.id(R.id.textMacros).text(String.format("%s %s g · %s %s g · %s %s g",
                AppUtils.getString("proteinas_sin_valor"), formatter.format(macro.getProteins()),
                AppUtils.getString("grasas_sin_valor"), formatter.format(macro.getFat()),
                AppUtils.getString("hidratos_sin_valor"), formatter.format(macro.getHydrates())));
    }
}
