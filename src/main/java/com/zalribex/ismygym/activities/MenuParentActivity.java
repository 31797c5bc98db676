package com.zalribex.ismygym.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.application.ZSApplication;
import com.zalribex.zs.utils.ZSForeground;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Observable;

/**
 * Parent activity for the menu layout and flows
 * 
 */
public abstract class MenuParentActivity extends ParentActivity
{
    /* Views */
    protected DrawerLayout mDrawerLayout;

    protected NavigationView mNavigationView;

    protected FrameLayout mViewContainer;

    /* Data */
    protected String mScreenName;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Uses the parent's setContentView because this class overrides it to add views into
        // mViewContainer, which is still null at this point. Subclass layouts set later land
        // inside viewContainer.
        super.setContentView(R.layout.activity_menu_parent);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navigationView);
        mViewContainer = findViewById(R.id.viewContainer);

        // Only a positive resource id inflates a header. Subclasses return 0 to have none.
        if (getNavigationViewHeaderResourceId() > 0)
        {
            mNavigationView.inflateHeaderView(getNavigationViewHeaderResourceId());
        }

        /* Navbar items settings */
        setNavBarTitle(R.string.app_name);

        // Runs after the app_name default, so an intent title or the subclass title replaces it.
        setupActionBar(getActionBarTitle());

        // Setup buttons
        setupMenuButton(getMenuButtonResourceId(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openMenu();
            }
        });
        // Navigation view
        setupNavigationView();

        // Called last, once the drawer views are bound, because the posted runnable reads
        // mNavigationView and mDrawerLayout.
        setContentWithOffset();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Check if the menu is open when going back
        if (isMenuOpen())
        {
            closeMenu();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration through the drawer's view hierarchy so its children
        // receive onConfigurationChanged too.
        mDrawerLayout.dispatchConfigurationChanged(newConfig);
    }

    /**
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int layoutResID)
    {
        // Inflated against mViewContainer so the root gets that container's layout params, but not
        // attached here; the explicit addView follows.
        View inflatedView = getLayoutInflater().inflate(layoutResID,
                mViewContainer, false);
        // Each call appends. Calling setContentView twice stacks both layouts in the container
        // rather than replacing the first.
        mViewContainer.addView(inflatedView);
    }

    @Override
    public void setContentView(View view)
    {
        mViewContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        mViewContainer.addView(view, params);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer. Only a back press with the drawer closed reaches the
        // default handling.
        if (isMenuOpen())
        {
            closeMenu();
        }
        else
        {
            super.onBackPressed();
        }
    }



    /**
     * Sets the screen title from the intent extra, falling back to the given title,
     * or shows the logo when there is no title
     *
     * @param defaultActionTitle Title used when no title has been sent as an extra
     */
    protected void setupActionBar(String defaultActionTitle)
    {
        // The "extraScreenTitle" extra wins over defaultActionTitle. With no extra and an empty
        // default, mScreenName stays null and the logo is shown. With an empty extra and an empty
        // default, the title is set to the empty string instead.
        mScreenName = getIntent().getStringExtra("extraScreenTitle");
        // If we haven't sent a title as an extra, let's get the specified title
        if (TextUtils.isEmpty(mScreenName))
        {
            if (!TextUtils.isEmpty(defaultActionTitle))
            {
                mScreenName = defaultActionTitle;
            }
        }

        // If the screen name is not null define the title
        if (mScreenName != null)
        {
            setNavBarTitle(mScreenName);
        }
        else
        {
            showNavBarLogo();
        }

        // Show the back button
        showBackButton();
    }

    /**
     * Returns the custom title for every activity that extends this,
     * for setting the screen title through the {@link #setupActionBar(String)} method
     * 
     * @return The title
     */
    protected abstract String getActionBarTitle();

    /**
     * Reloads the content of the menu
     * 
     * @param hideSettings Value passed on by the caller, e.g. {@link #hideSettingsButton()} when the menu is closed
     */
    protected abstract void reloadMenuContent(boolean hideSettings);

    /**
     * @see androidx.drawerlayout.widget.DrawerLayout#isDrawerOpen(int)
     * @return If drawer menu is open
     */
    public boolean isMenuOpen()
    {
        // The drawer sits on the right edge. isMenuOpen, openMenu and closeMenu must all use the
        // same gravity as the drawer in the layout.
        return mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    /**
     * Method from {@link ParentActivity} to open the menu
     * @see androidx.drawerlayout.widget.DrawerLayout#openDrawer(int)
     */
    @Override
    public void openMenu()
    {
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Method from {@link ParentActivity} to close the menu
     * @see androidx.drawerlayout.widget.DrawerLayout#closeDrawer(int)
     */
    @Override
    public void closeMenu()
    {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Returns the resource id for the Menu Button.
     *
     * @return The resource id of the image for the menu button
     */
    protected int getMenuButtonResourceId()
    {
        return R.drawable.ic_notifications;
    }

    /**
     * Returns the header layout resource for the navigation view
     *
     * @return The resource id of the header layout
     */
    protected abstract int getNavigationViewHeaderResourceId();

    /**
     * Setup the navigation / menu button with the resource id of the icon
     * specified by the child activity. Triggers onClickListener of the activity,
     * where the menu should be opened.
     *
     * @param menuButtonResourceId Resource id of the menu button icon
     * @param listener             The listener to be used by the click action on the button
     */
    protected void setupMenuButton(int menuButtonResourceId,
            View.OnClickListener listener)
    {
        // The menu button always occupies the nav bar's right slot. By default its icon is the
        // notifications drawable.
        getNavBar().showBtnRight(menuButtonResourceId, listener);
    }

    /**
     * Hides the left and right buttons from the
     * nav bar
     */
    protected void blockNavBar()
    {
        getNavBar().hideBtnLeft();
        getNavBar().hideBtnRight();
    }

    /**
     * Sets the lock mode of the menu drawer
     *
     * @param enable True lets the drawer be swiped open, false locks it closed
     */
    protected void enableMenuSwipe(boolean enable)
    {
        // Guards calls made before onCreate has bound the drawer.
        if (mDrawerLayout == null) {
            return;
        }

        if (enable)
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else
        {
            // Completely disable the menu opening
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Sets the background color and padding of the navigation view
     *
     */
    private void setupNavigationView()
    {
        mNavigationView.setBackgroundColor(AppUtils.getSecondaryColor(this));

        // Avoid going over the status bar
        int statusBarHeight = getStatusBarHeight();
        mNavigationView.setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * When the menu is opening, we add a margin to the content layout
     * proportional to the current drawer slide offset and the width
     * of the navigation view (menu view).
     * This is effectively moving the content as the menu appears !
     */
    private void setContentWithOffset()
    {
        // Wait until the Navigation View layout has been drawn to know its width
        mNavigationView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs after the navigation view's layout pass, since getWidth() is 0 before that.
                // The width is read once, and the slide listener keeps using this value.
                final View contentBody = findViewById(R.id.viewContainerParent);
                final DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) contentBody
                        .getLayoutParams();
                final int width = mNavigationView.getWidth();

                // Add listener to drawer layout
                mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
                {
                    @Override
                    public void onDrawerStateChanged(int newState)
                    {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView,
                            float slideOffset)
                    {
                        // Shifts the content left by the drawer's visible width. With width 300 px
                        // and offset 0.5, margin is 150, giving left -150 and right 150. At offset
                        // 0 both margins return to 0.
                        int margin = (int) (width * slideOffset);
                        lp.setMargins(-margin, 0, margin, 0);
                        contentBody.setLayoutParams(lp);
                    }

                    @Override
                    public void onDrawerOpened(View drawerView)
                    {
                        MenuParentActivity.this.onDrawerOpened(drawerView);
                    }

                    // Each close reloads the menu, passing hideSettingsButton(), which subclasses
                    // override to change the flag.
                    @Override
                    public void onDrawerClosed(View drawerView)
                    {
                        // Reload menu content when ti gets closed
                        reloadMenuContent(hideSettingsButton());
                    }
                });
            }
        });
    }

    /**
     * Value passed to {@link #reloadMenuContent(boolean)} when the menu is closed
     *
     * @return if we should hide the settings button
     */
    protected boolean hideSettingsButton()
    {
        return false;
    }

    /**
     * Drawer has been opened - this method allows the activity to customize the opening action
     *
     * @param drawerView The drawer content view.
     */
    public void onDrawerOpened(View drawerView)
    {
    }

    /**
     * @see com.zalribex.ismygym.activities.ParentActivity#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        // Assumes every observed payload is a ZSNotification; any other type throws
        // ClassCastException.
        final ZSNotification notification = (ZSNotification) data;

        if ("notificationPushReceived".equals(notification
                .getNotification()))
        {
            // Do only on foreground
            ZSForeground foreground = ZSForeground.get(ZSApplication.getZSInstance());
            // Push notifications are handled only while the app is in the foreground; otherwise
            // this method ignores them.
            if (foreground.isZSForeground())
            {
                // The menu reload touches views, so it runs on the UI thread whatever thread
                // delivered the notification.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Update menu content
                        reloadMenuContent(false);

                        if (notification.getParams() instanceof Bundle)
                        {
                            // Check if we have a push notification that we must resend
                            Bundle extras = (Bundle) notification.getParams();

                            // The "" default keeps equals from failing when the "tipo" key is
                            // absent.
                            if (extras.getString("tipo", "")
                                    .equals("firma-obligatoria"))
                            {
                                // Re-posts the same extras under another notification name so its
                                // observers can act on them.
                                ZSNotificationCenter.getInstance().postNotification(
                                        "notificationMustSignDocuments", extras);
                            }
                        }
                    }
                });
            }
        }
    }

}
