/*
 * A header bar view that drives the child views of its inflated layout by id through an AQuery
 * rooted at itself: a title text or a logo image, shown one at a time, a left button, a right
 * notifications area with an icon and a count badge, a background and a decoration line. On
 * inflation it sets its minimum height to the theme's action bar size and, outside the layout
 * editor, applies the app's main and secondary colors. Callers then switch parts on or off and
 * recolor them through the public methods.
 */
package com.zalribex.zs.partials;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;

public class ZSNavigationBar extends LinearLayout {
    private AQuery aq;
    private Context context;

    public ZSNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Rooted at this view, so each aq.id lookup searches only this bar's own children.
        aq = new AQuery(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Keeps the bar at least as tall as the theme's action bar, or 0 when the theme does not
        // define that size.
        this.setMinimumHeight(getActionBarHeight());

        // The layout editor preview skips the app color lookup and keeps the colors set in the
        // layout.
        if (!isInEditMode()) {
            int mainColor = AppUtils.getMainColor(getContext());
            int secondaryColor = AppUtils.getSecondaryColor(getContext());

            setupColors(mainColor, secondaryColor);
        }
    }

    public void setTitle(String title){
        // A null or empty title leaves the bar unchanged; any other title replaces the logo, which
        // becomes gone and takes no space.
        if(!TextUtils.isEmpty(title)){
            aq.id(R.id.textNavBarTitle)
                    .text(title)
                    .visible();

            aq.id(R.id.logoNavBar)
                    .gone();
        }
    }

    public void setTitle(int stringId){
        setTitle(getResources().getString(stringId));
    }

    /**
     * The reverse of setTitle: the text is removed and the logo shows the given image.
     */
    public void showLogo(Bitmap image){
        aq.id(R.id.textNavBarTitle)
                .gone();

        aq.id(R.id.logoNavBar)
                .visible()
                .image(image);
    }

    public void showLogo(){
        aq.id(R.id.textNavBarTitle)
                .gone();

        aq.id(R.id.logoNavBar)
                .visible()
                .image(AppUtils.getLogoText());
    }

    public void showBtnRight(){
        aq.id(R.id.wrapperNotifications)
                .visible();
    }

    /**
     * Resets the badge to zero, which hides it, before the new icon and listener are attached.
     */
    public void showBtnRight(int resImage, OnClickListener listener){
        showBtnRight();
        setNumNotifications(0);

        aq.id(R.id.iconNotifications)
                .image(resImage)
                .clicked(listener);
    }

    /**
     * Invisible keeps the wrapper's layout space, unlike gone.
     */
    public void hideBtnRight(){
        aq.id(R.id.wrapperNotifications)
                .invisible();
    }

    public void showBtnLeft(){
        aq.id(R.id.btnNavBarLeft)
                .visible();
    }

    public void showBtnLeft(int resImage, OnClickListener listener){
        aq.id(R.id.btnNavBarLeft)
                .visible()
                .image(resImage)
                .clicked(listener);
    }

    public void hideBtnLeft(){
        aq.id(R.id.btnNavBarLeft)
                .invisible();
    }

    /**
     * Hides the same wrapper as hideBtnRight.
     */
    public void hideNotifications(){
        aq.id(R.id.wrapperNotifications)
                .invisible();
    }

    public void setupNotifications(int numNotifications, OnClickListener onNotificationsListener){
        setNumNotifications(numNotifications);

        aq.id(R.id.iconNotifications)
          .clicked(onNotificationsListener);
    }

    public void setNumNotifications(int numNotifications){
        // Zero hides the badge; any other value, negative included, is shown as text, so 3 shows
        // "3".
        if(numNotifications == 0){
            aq.id(R.id.textNumNotifications)
                    .gone();
        }
        else {
            aq.id(R.id.textNumNotifications)
                    .visible()
                    .text(""+numNotifications);
        }
    }

    /**
     * Color.parseColor takes text such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on text it cannot parse.
     */
    public void setupColors(String mainColor, String secondaryColor){
        setupColors(Color.parseColor(mainColor), Color.parseColor(secondaryColor));
    }

    public void setupColors(int mainColor, int secondaryColor){
        setMainColor(mainColor);
        setSecondaryColor(secondaryColor);
    }

    public void setMainColor(int color){
        // Replaces any earlier background, including one set by setNavBarColor, with a gradient
        // built from the color.
        aq.id(R.id.wrapperNavBar)
                .getView()
                .setBackground(AppUtils.generateDarkGradientWithColor(context, color));
    }

    public void setSecondaryColor(int color){
        // The secondary color paints both the decoration line and the badge's text.
        aq.id(R.id.navBarDecorationLine)
                .getView()
                .setBackgroundColor(color);

        aq.id(R.id.textNumNotifications)
                .textColor(color);
    }

    public void setNavBarColor(int backgroundResId) {
        // A background resource replaces the gradient set by setMainColor.
        aq.id(R.id.wrapperNavBar).background(backgroundResId);
    }

    public void setNavBarTitleColor(int colorResId) {
        aq.id(R.id.textNavBarTitle).textColor(getResources().getColor(colorResId));
    }

    private int getActionBarHeight() {
        // Precondition: the bar must be inflated with an AppCompatActivity as its context,
        // otherwise this cast throws ClassCastException.
        AppCompatActivity parentActivity = (AppCompatActivity) context;

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (parentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; when the lookup finds nothing the id is 0 and
        // the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
