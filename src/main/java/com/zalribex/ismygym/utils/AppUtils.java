package com.zalribex.ismygym.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.enums.VariantProject;
import com.zalribex.zs.application.ZSApplication;
import com.zalribex.zs.utils.ZSAppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The app's helpers: texts from the server's translations, the variant's colours and logos, and
 * the app's dialogs.
 */
public class AppUtils extends ZSAppUtils {

    /**
     * The branding of this build, chosen by the variant_project setting.
     */
    public static VariantProject variantCustomValuesWrapper =
            VariantProject.getVariantProjectFromId(ZSApplication.getContext().getString(R.string.variant_project));

    /**
     * The translation stored for the key; the key itself while none is stored.
     */
    public static String getString(String key) {
        return PreferenceUtils.getString("lang_" + key, key);
    }

    /**
     * The subdomain of the centre this build serves; it takes the place of "www" in API URLs.
     */
    public static String getCurrentCenterUrl() {
        return ZSApplication.getContext().getString(R.string.center_url);
    }

    public static int getMainColor(Context context) {
        return variantCustomValuesWrapper.getMainColor();
    }

    public static int getSecondaryColor(Context context) {
        return variantCustomValuesWrapper.getSecondaryColor();
    }

    public static int getLogo() {
        return variantCustomValuesWrapper.getLogo();
    }

    public static int getLogoText() {
        return variantCustomValuesWrapper.getLogoText();
    }

    public static Drawable generateRoundedBoxWithColor(Context context, int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable generateDarkerBackgroundColor(Context context, int color, float radius) {
        return generateRoundedBoxWithColor(context, darker(color), radius);
    }

    public static Drawable generateLighterBackgroundOfColor(Context context, int color) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.argb(40, Color.red(color), Color.green(color), Color.blue(color)), Color.argb(40, Color.red(color), Color.green(color), Color.blue(color))});
    }

    /**
     * A top-to-bottom gradient from the colour to a darker shade of it.
     */
    public static Drawable generateDarkGradientWithColor(Context context, int color) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, darker(color)});
    }

    private static int darker(int color) {
        return Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
    }

    public static CustomDialog showDialogMessage(String title, String message, DialogInterface.OnClickListener buttonListener) {
        CustomDialog dialog = new CustomDialog(ZSApplication.getZSInstance().getCurrentZSActivity());
        dialog.show();
        dialog.setDialogTitle(title);
        dialog.setDialogMessage(message);
        dialog.setPositiveButton(getString("aceptar"), buttonListener);
        return dialog;
    }

    public static CustomDialog showDialogConfirm(String title, String message, String positiveButtonTitle, String negativeButtonTitle,
                                                 DialogInterface.OnClickListener positiveButtonListener,
                                                 DialogInterface.OnClickListener negativeButtonListener) {
        CustomDialog dialog = showDialogMessage(title, message, positiveButtonListener);
        dialog.setPositiveButton(positiveButtonTitle, positiveButtonListener);
        dialog.setNegativeButton(negativeButtonTitle, negativeButtonListener);
        return dialog;
    }

    /**
     * True when every field holds text; otherwise the message is shown and false returned.
     */
    public static boolean validateEditTexts(List<? extends EditText> editTexts, Context context, String message) {
        for (EditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                showDialogMessage(getString("aviso"), message, null);
                return false;
            }
        }
        return true;
    }

    /**
     * The label of a form field; a required field is marked with an asterisk.
     */
    public static String getFormLabel(String key, boolean required) {
        return getString(key) + (required ? " *" : "");
    }

    /**
     * A payment mode paid on the payment page: any mode but none (free) and those paid outside
     * the app.
     */
    public static boolean isOnlinePayment(String paymentMode) {
        return !TextUtils.isEmpty(paymentMode) && !Arrays.asList(Constants.OUT_OF_APP_PAYMENT_MODES).contains(paymentMode);
    }

    /**
     * Fits the image to the view's width, keeping its proportions.
     */
    public static void loadImageFillWidth(Context context, String url, ImageView imageView) {
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(url).into(imageView);
    }

    private static Typeface defaultFont;

    private static Typeface getDefaultFont(Context context) {
        if (defaultFont == null) defaultFont = Typeface.createFromAsset(context.getAssets(), Constants.FONT_DEFAULT);
        return defaultFont;
    }

    /**
     * An empty field shows its hint in the app's font, in italics.
     */
    public static void setHintTypeface(Context context, TextView textView) {
        textView.setTypeface(getDefaultFont(context), Typeface.ITALIC);
    }

    public static void setEditTypeface(Context context, TextView textView) {
        textView.setTypeface(getDefaultFont(context), Typeface.NORMAL);
    }

    /**
     * Keeps the hint typeface while the field is empty and the edit one once it has text.
     */
    public static void addFontTextWatcher(final Context context, final TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) setHintTypeface(context, textView);
                else setEditTypeface(context, textView);
            }
        });
    }

    /**
     * Keeps a screen's content above the soft keyboard.
     */
    public static class KeyboardUtil {
    }
}
