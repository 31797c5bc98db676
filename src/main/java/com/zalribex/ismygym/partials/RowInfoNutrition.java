/*
 * Shows three progress rings for proteins, fat and hydrates, each with an "amount / target g"
 * caption, under a title and a subtitle that are hidden when empty. The UserMacrosDto overload and
 * the no-title overload both call the eight-argument set, which passes each macro to setRing. The
 * ring labels are filled from the translations once the layout is inflated, except in the layout
 * editor.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.UserMacrosDto;
import com.zalribex.ismygym.utils.AppUtils;

import java.text.NumberFormat;

/**
 * Rings row: proteins, fat and hydrates, each as an amount against its target, under an optional
 * title and subtitle.
 */
public class RowInfoNutrition extends LinearLayout {

    private AQuery aq;
    /**
     * Shared by all three captions and fixed to exactly one decimal in the constructor, using the
     * default locale's separators.
     */
    private NumberFormat formatter = NumberFormat.getInstance();

    public RowInfoNutrition(Context context, AttributeSet attrs) {
        super(context, attrs);
        aq = new AQuery(this);
        formatter.setMinimumFractionDigits(1);
        formatter.setMaximumFractionDigits(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor's preview, so the labels keep their layout text there.
        if (!isInEditMode()) {
            setupTextLabels();
        }
    }

    /**
     * The member's macros of the day against the totals of the diet.
     */
    public void set(String title, String subtitle, UserMacrosDto macros) {
        set(title, subtitle, macros.getCurrentProteins(), macros.getCurrentFat(), macros.getCurrentHydrates(),
                macros.getCountProteins(), macros.getCountFat(), macros.getCountHydrates());
    }

    /**
     * Amounts against targets, with no title.
     */
    public void set(float proteins, float fat, float hydrates, float targetProteins, float targetFat, float targetHydrates) {
        set("", "", proteins, fat, hydrates, targetProteins, targetFat, targetHydrates);
    }

    public void set(String title, String subtitle, float proteins, float fat, float hydrates, float targetProteins, float targetFat, float targetHydrates) {
        aq.id(R.id.textTitle).text(title).visibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        aq.id(R.id.textSubtitle).text(subtitle).visibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        setRing(R.id.progressProt, R.id.textViewValueProt, proteins, targetProteins);
        setRing(R.id.progressFat, R.id.textViewValueFat, fat, targetFat);
        setRing(R.id.progressHydr, R.id.textViewValueHydr, hydrates, targetHydrates);
    }

    /**
     * As UserMacrosDto's percentages: a target of zero or less counts as 1. The ring fills up to
     * 100%.
     */
    private void setRing(int progressId, int textId, float amount, float target) {
        // Example: 45 g of a 150 g target gives 45 * 100 / 150 = 30, and with a target of 0, 2 g
        // gives 2 * 100 / 1 = 200.
        float percentage = (amount * 100.0f) / (target > 0.0f ? target : 1.0f);
        // The value is clamped to 0..100 and then truncated, so 200 draws a full ring and 29.9
        // draws 29.
        aq.id(progressId).getProgressBar().setProgress((int) Math.max(0, Math.min(100, percentage)));
        // The caption shows the raw amount and target, e.g. "45.0 / 150.0 g", even when the ring
        // itself is clamped.
        aq.id(textId).text(String.format("%s / %s g", formatter.format(amount), formatter.format(target)));
    }

    private void setupTextLabels() {
        aq.id(R.id.textViewLabelProt).text(AppUtils.getString("proteinas_sin_valor"));
        aq.id(R.id.textViewLabelFat).text(AppUtils.getString("grasas_sin_valor"));
        aq.id(R.id.textViewLabelHydr).text(AppUtils.getString("hidratos_sin_valor"));
    }
}
