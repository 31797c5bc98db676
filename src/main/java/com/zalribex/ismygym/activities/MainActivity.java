/*
 * Builds the app's home screen: a menu of sections fetched from "config/menu", a banner list from
 * "banner/list", a header with the signed-in user, and a WhatsApp button for the selected center.
 * Section and banner taps go through two listener fields that check access and then open the
 * matching screen. The activity also observes app-wide notifications so it can reload the menu on
 * login or logout and force blocking screens such as payments, forms or documents to sign.
 * Push-notification extras on the launch intent are handled only after the menu has loaded,
 * because some of them open a menu section by name.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.BannersAdapter;
import com.zalribex.ismygym.adapter.SectionsAdapter;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.AvatarDialog;
import com.zalribex.ismygym.dto.BannerDto;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.SectionDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.enums.SectionType;
import com.zalribex.ismygym.partials.BannerView;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Both lists are created empty in onCreate and shared with their adapters, so later code fills or
 * replaces their contents rather than building views.
 */
public class MainActivity extends MenuNotificationsParentActivity {

    /**
     * Shared by reference with sectionsAdapter, so it must be changed in place (clear/add) and
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    private List<SectionDto> sections;
    /**
     * Unlike sections, requestBanners replaces this list and passes the new one to the adapter
     * through setBanners.
     */
    private List<BannerDto> banners;
    private BannersAdapter bannersAdapter;
    private SectionsAdapter sectionsAdapter;
    /**
     * Single entry point for opening a section, used both for taps in the menu and by
     * openSectionByName for notification-driven navigation, so both paths share the same access
     * checks.
     */
    private SectionsAdapter.SectionClickListener sectionsClickListener = new SectionsAdapter.SectionClickListener() {
        @Override
        public void onSectionClick(final SectionDto section) {
            // Sections marked as needing login are blocked for anonymous users. Instead, a confirm
            // dialog is shown; accepting opens WelcomeActivity, and cancelling (null listener)
            // just closes the dialog.
            if (section.isOnlyAuthenticated() && !MainApplication.getInstance().hayUsuarioAutenticado()) {
                AppUtils.showDialogConfirm(AppUtils.getString("hace_falta_registro_titulo"), AppUtils.getString("hace_falta_registro_mensaje"),
                        AppUtils.getString("aceptar"),
                        AppUtils.getString("cancelar"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                // Passed to WelcomeActivity so the welcome screen knows it was
                                // reached from this registration prompt.
                                bundle.putBoolean("extraChangingNumber", true);
                                MainActivity.this.openIntent(WelcomeActivity.class, bundle);
                            }
                        }, null);
                return;
            }
            // A user who is logged in as a guest can't open sections that are not enabled for
            // guests. Anonymous users skip this check because isAuthenticated() is false for them.
            if (isAuthenticated() && !section.isEnabledForGuests() && getAuthenticatedUser().isGuest()) {
                showDialogMessage(AppUtils.getString("seccion_no_disponible_invitados"));
                return;
            }

            // Most target screens read their title from extraScreenTitle. CENTER and MANAGER below
            // ignore this bundle.
            Bundle bundle = new Bundle();
            bundle.putString("extraScreenTitle", section.getName());
            switch (section.getSectionType()) {
                case SETTINGS: {
                    openIntent(SettingsActivity.class, bundle);
                    break;
                }
                case CENTER: {
                    openIntent(CenterActivity.class);
                    break;
                }
                case ACTIVITIES: {
                    openIntent(ActivitiesListActivity.class, bundle);
                    break;
                }
                case RESERVATIONS: {
                    openIntent(ReservationsRoomsActivitiesListActivity.class, bundle);
                    break;
                }
                case AGENDA: {
                    openIntent(AgendaListActivity.class, bundle);
                    break;
                }
                case SCHEDULES: {
                    openIntent(RoomsListActivity.class, bundle);
                    break;
                }
                case ROUTINES: {
                    openIntent(RoutineCategoriesListActivity.class, bundle);
                    break;
                }
                case MY_RESERVATIONS: {
                    openIntent(MyReservationsActivity.class, bundle);
                    break;
                }
                case NUTRITION: {
                    openIntent(MealsListActivity.class, bundle);
                    break;
                }
                case NEWS: {
                    openIntent(NewsListActivity.class, bundle);
                    break;
                }
                case EVENTS: {
                    openIntent(EventsListActivity.class, bundle);
                    break;
                }
                case EXERCISES: {
                    openIntent(MusclesListActivity.class, bundle);
                    break;
                }
                case SUGGESTIONS: {
                    openIntent(SuggestionActivity.class, bundle);
                    break;
                }
                case FEES: {
                    openIntent(FeesActivity.class, bundle);
                    break;
                }
                case FRIEND_PROGRAM: {
                    openIntent(FriendProgramActivity.class, bundle);
                    break;
                }
                case PROMOTIONS: {
                    openIntent(PromotionsListActivity.class, bundle);
                    break;
                }
                case SHOP: {
                    openIntent(ShopActivity.class, bundle);
                    break;
                }
                case AUTOREGISTER: {
                    openIntent(AutoRegisterActivity.class, bundle);
                    break;
                }
                case WEIGHTS: {
                    openIntent(WeightListActivity.class, bundle);
                    break;
                }
                case MANAGER: {
                    // The parent class decides between the manager screen and a login screen, so
                    // no bundle is passed.
                    openManagerOrLoginActivity();
                    break;
                }
                case DOCUMENTS: {
                    openIntent(DownloadableDocumentsCategoriesActivity.class, bundle);
                    break;
                }
                case VIDEOS: {
                    openIntent(VideoCategoriesActivities.class, bundle);
                    break;
                }
                case GRUPOS: {
                    openIntent(GroupsActivity.class, bundle);
                    break;
                }
                case ACCESSCONTROL: {
                    openIntent(ManagerAccessControlConfigActivity.class, bundle);
                    break;
                }
                case POLL: {
                    // POLL and FORM open the same list screen; extraIsForm tells it which kind to
                    // load (false for polls, true for forms).
                    bundle.putBoolean("extraIsForm", false);
                    openIntent(FormsListActivity.class, bundle);
                    break;
                }
                case FORM: {
                    bundle.putBoolean("extraIsForm", true);
                    openIntent(FormsListActivity.class, bundle);
                    break;
                }

                case INCIDENTS: {
                    openIntent(NewIncidentActivity.class, bundle);
                    break;
                }
                case CHALLENGE: {
                    openIntent(ChallengeActivity.class, bundle);
                    break;
                }
                case WHAT_NEXT: {
                    openIntent(WhatNextActivity.class, bundle);
                    break;
                }
                // Any section type without its own case is treated as a possible link. If it is
                // not an external link, the tap does nothing.
                default: {
                    if (section.isExternalLink()) {
                        // External-browser links leave the app. Other links open in
                        // WebLinkActivity, which takes its URL and title from extraWebLink and
                        // extraWebTitle.
                        if (section.isExternalBrowser()) {
                            openExternalLink(section.getLink());
                        } else {
                            Bundle webBundle = new Bundle();
                            webBundle.putString("extraWebLink", section.getLink());
                            webBundle.putString("extraWebTitle", section.getName());
                            openIntent(WebLinkActivity.class, webBundle);
                        }
                    }
                }
            }
        }
    };
    /**
     * Banners with an external flag open in the browser. Other banners open in the in-app web view
     * only when they carry a link, with a generic title from "enlace_externo"; a banner with no
     * link ignores the tap.
     */
    private BannerView.BannerClickListener bannersClickListener = new BannerView.BannerClickListener() {
        @Override
        public void onBannerClick(BannerDto banner) {
            if (banner.isExternalLink()) {
                openExternalLink(banner.getLink());
            } else {
                if (!TextUtils.isEmpty(banner.getLink())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extraScreenTitle", AppUtils.getString("enlace_externo"));
                    bundle.putString("extraWebLink", banner.getLink());
                    bundle.putString("extraWebTitle", banner.getTitle());
                    openIntent(WebLinkActivity.class, bundle);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout and adapters must exist before the requests run, because the request callbacks
        // write into the lists the adapters already hold.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupSectionsList();
        setupBannersList();
        requestSections();
        // setupBannersList has just replaced banners with an empty list, so this check passes and
        // banners are fetched every time the activity is created.
        if (banners == null || banners.size() == 0) {
            requestBanners();
        }
        // These observers stay registered for the whole life of the activity and are removed in
        // onDestroy. Each one is routed through update().
        ZSNotificationCenter.getInstance().addObserver("notificationUserLoggedOut", this);
        ZSNotificationCenter.getInstance().addObserver("notificationUserLoggedIn", this);
        ZSNotificationCenter.getInstance().addObserver("notificationMustSignDocuments", this);
        ZSNotificationCenter.getInstance().addObserver("notificationOpenMenuOption", this);
        ZSNotificationCenter.getInstance().addObserver("notificationMustAcceptConditions", this);
        ZSNotificationCenter.getInstance().addObserver("notificationMustPay", this);
        ZSNotificationCenter.getInstance().addObserver("notificationMustFillForm", this);
        ZSNotificationCenter.getInstance().addObserver("notificationMustFillPoll", this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the notification state is refreshed
        // whenever the screen comes back into view.
        setupNotifications();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the notification carried by the new intent directly. getIntent() still returns
        // the original intent here because setIntent is not called.
        checkFromNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground and removed in onPause, so a
        // hidden home screen does not open the no-connection screen.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
        // Rebuilt on each resume so the header reflects a login, logout or profile change made on
        // another screen.
        setupHeader();
        setupWhatsappButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The parent class gets the notification first. Only the names handled below are acted on
        // here, and any other name falls through the switch.
        super.update(o, arg);
        ZSNotification notification = (ZSNotification) arg;
        switch (notification.getNotification()) {
            case "notificationUserLoggedIn": {
                // Clearing first forces requestSections down its network path, because it only
                // re-filters when the list is non-empty. This lets the menu change for the new
                // user's permissions.
                sections.clear();
                requestSections();
                break;
            }
            case "notificationUserLoggedOut": {
                sections.clear();
                requestSections();
                break;
            }
            case "notificationNoInternetConnection": {
                openNoInternetConnection();
                break;
            }
            case "notificationMustSignDocuments": {
                Object params = notification.getParams();
                // The payload is used as the blocking message only when it is a String; any other
                // payload, including null, opens the screen with no message. The same pattern
                // repeats for conditions, payments, forms and polls.
                if (params instanceof String)
                    openReadConditions((String) params);
                else
                    openReadConditions(null);
                break;
            }
            case "notificationOpenMenuOption": {
                // Posted by checkFromNotification with the notification type as payload. That type
                // is matched against the loaded sections by openSectionByName.
                if (sections != null && notification.getParams() != null) {
                    openSectionByName((String) notification.getParams());
                }
                break;
            }
            case "notificationMustAcceptConditions": {
                Object params = notification.getParams();
                if (params instanceof String)
                    openConditions((String) params);
                else
                    openConditions(null);
                break;
            }
            case "notificationMustPay": {
                Object params = notification.getParams();
                if (params instanceof String)
                    openPendingPayments(true, (String) params);
                else
                    openPendingPayments(true, null);
                break;
            }
            case "notificationMustFillForm": {
                Object params = notification.getParams();
                if (params instanceof String)
                    openForms(true, (String) params);
                else
                    openForms(true, null);
                break;
            }
            case "notificationMustFillPoll": {
                Object params = notification.getParams();
                if (params instanceof String)
                    openPolls(true, (String) params);
                else
                    openPolls(true, null);
                break;
            }
        }
    }

    @Override
    protected void setupActionBar(String title) {
        // The home screen has no back button, and the bar shows the selected center's logo
        // instead.
        hideBackButton();
        CenterDto center = PreferenceUtils.getSelectedCenter();
        if (center != null && !TextUtils.isEmpty(center.getLogoUrl())) {
            // The logo is loaded as a Bitmap. If the load fails, or the center has no logo URL,
            // the no-argument showNavBarLogo() is used as the fallback.
            Glide.with(this)
                    .asBitmap()
                    .load(center.getLogoUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showNavBarLogo(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            showNavBarLogo();
                        }
                    });
        } else {
            showNavBarLogo();
        }
    }

    @Override
    protected String getActionBarTitle() {
        // No text title is supplied for this screen.
        return null;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registrations in onCreate so the singleton notification center no longer
        // holds this activity once it is destroyed.
        ZSNotificationCenter.getInstance().removeObserver("notificationUserLoggedOut", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationUserLoggedIn", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationMustSignDocuments", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationOpenMenuOption", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationMustAcceptConditions", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationMustPay", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationMustFillForm", this);
        ZSNotificationCenter.getInstance().removeObserver("notificationMustFillPoll", this);
        super.onDestroy();
    }

    private void openReadConditions(String message) {
        Bundle bundle = new Bundle();
        // The message may be null when the notification carried no String payload.
        bundle.putString("extraSignDocumentBlockedMessage", message);
        openIntent(ReadPDFActivity.class, bundle);
    }

    private void setupWhatsappButton() {
        // The lambda captures this phone value, so the click listener uses the number read on this
        // resume.
        String phone = PreferenceUtils.getSelectedCenter().getWhatsapp();
        FloatingActionButton btnWhatsapp = (FloatingActionButton) aq.id(R.id.btnWhatsapp).clicked(v -> {
            openWhatsAppChat(phone);
        }).getView();
        // The button is visible only for centers with a WhatsApp number; an empty or null number
        // hides it.
        if (!TextUtils.isEmpty(phone)) {
            btnWhatsapp.show();
        } else {
            btnWhatsapp.hide();
        }
    }

    private void setupHeader() {
        UsuarioDto user = getAuthenticatedUser();
        getSelectedCenter();
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.mainMenuHeader);
        // The whole header is hidden when nobody is signed in, so the views below are only set up
        // for a logged-in user.
        headerLayout.setVisibility(user != null ? View.VISIBLE : View.GONE);
        if (user != null) {
            ImageView avatarImage = (ImageView) findViewById(R.id.imageAvatar);
            ImageView qrImage = (ImageView) findViewById(R.id.imageViewQR);
            aq.id(R.id.textWelcome).text(AppUtils.getString("bienvenido"));
            aq.id(R.id.textName).text(user.getName());
            // The placeholder is shown while the avatar loads and when the user has no avatar URL.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.person_placeholder);
            Glide.with(this).load(user.getAvatarUrl()).apply(options).into(avatarImage);
            // Tapping the header opens settings, while tapping the avatar opens a larger avatar
            // view. The avatar listener consumes its own click, so it does not also open settings.
            headerLayout.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("extraScreenTitle", AppUtils.getString("configuracion"));
                openIntent(SettingsActivity.class, bundle);
            });
            avatarImage.setOnClickListener(v -> {
                AvatarDialog dialog = new AvatarDialog(MainActivity.this);
                // The dialog is shown first and then given the URL and name.
                dialog.show();
                dialog.setAvatarUrl(user.getAvatarUrl());
                dialog.setUserName(user.getName());
            });
            setupQRCodeImageView(qrImage, getResources().getDrawable(R.drawable.circle_background30));
        }
    }

    private boolean openSectionByName(String sectionName) {
        // Converts the notification's section title into a type, then opens the first loaded
        // section of that type. It returns false when the menu has no such section, for example
        // when the shop was filtered out.
        SectionType sectionType = SectionType.fromTitle(sectionName);
        for (SectionDto section : sections) {
            if (section.getSectionType().equals(sectionType)) {
                // Reuses the tap listener, so the same login and guest checks apply as for a
                // manual tap.
                sectionsClickListener.onSectionClick(section);
                return true;
            }
        }
        return false;
    }

    private void setupSectionsList() {
        sections = new ArrayList<>();
        CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
        // The adapter gets the same list instance that requestSections and setFilteredSections
        // later fill, plus the center's menu layout so it can pick its item style.
        sectionsAdapter = new SectionsAdapter(this, sections, selectedCenter.getMenuLayout(), sectionsClickListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sectionsRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        // GRID gives a two-column grid with dividers in both directions. Every other layout value
        // falls to a single-column list with vertical dividers.
        switch (selectedCenter.getMenuLayout()) {
            case GRID: {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.sections_divider);
                DividerItemDecoration verticalDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                verticalDecoration.setDrawable(dividerDrawable);
                recyclerView.addItemDecoration(verticalDecoration);
                DividerItemDecoration horizontalDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
                horizontalDecoration.setDrawable(dividerDrawable);
                recyclerView.addItemDecoration(horizontalDecoration);
                // The challenge section spans the full row
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Reads the shared sections list, so positions match what the adapter
                        // shows. For example, with [NEWS, CHALLENGE, EVENTS], NEWS takes one
                        // column of the first row, CHALLENGE needs both columns and starts a new
                        // row, and EVENTS starts the third row.
                        return sections.get(position).getSectionType() == SectionType.CHALLENGE ? 2 : 1;
                    }
                });
                break;
            }
            default: {
                Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.sections_divider);
                DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                decoration.setDrawable(dividerDrawable);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.addItemDecoration(decoration);
            }
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(sectionsAdapter);
        sectionsAdapter.notifyDataSetChanged();
    }

    private void requestSections() {
        // A non-empty list is already loaded, so it is only re-filtered. An empty list triggers a
        // fetch from "config/menu" through getAndCache.
        if (sections.size() > 0) {
            setFilteredSections();
        } else {
            showLoading();
            new EmptyDto().getAndCache("config/menu", SectionDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
                @Override
                public void remoteDtoServerFinish(final List<Object> result, int statusCode, String message, String total, JSONObject response) {
                    hideLoading();
                    // An empty or null result leaves the current list untouched and shows no
                    // error.
                    if (result != null && result.size() > 0) {
                        sections.clear();
                        for (Object object : result) {
                            if (object instanceof SectionDto) {
                                SectionDto section = (SectionDto) object;
                                // Entries whose section type is not recognized are dropped here,
                                // so the rest of the class only sees known types.
                                if (SectionType.isRecognizedSection(section)) {
                                    sections.add(section);
                                }
                            }
                        }
                        // The adapter refresh and notification handling are posted to the UI
                        // thread because they touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setFilteredSections();
                            }
                        });
                    }
                }

                @Override
                public void remoteDtoServerError(String status, int statusCode, final String errorResult) {
                    hideLoading();
                    // The server error text is shown in a dismissable dialog, and the menu stays
                    // as it was.
                    showDismissableInfoDialog(errorResult);
                }
            });
        }
    }

    private void setFilteredSections() {
        List<SectionDto> filteredSections = new ArrayList<>();
        // Does nothing until both the list and the adapter exist, so it also skips the
        // launch-notification check in that case.
        if (sections != null && sectionsAdapter != null) {
            for (SectionDto section : sections) {
                // The shop section is kept only when a center is selected and its shop is active.
                // All other sections pass through unchanged.
                if (section.getSectionType() == SectionType.SHOP) {
                    CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
                    if (selectedCenter == null || !selectedCenter.isShopActive()) {
                        continue;
                    }
                }
                filteredSections.add(section);
            }
            // Copies back into the same list object instead of reassigning it, because the adapter
            // holds this instance.
            sections.clear();
            sections.addAll(filteredSections);
            sectionsAdapter.notifyDataSetChanged();
            // Launch notifications are handled here, after the menu exists, so a notification that
            // names a section can find it. checkFromNotification empties the extras afterwards, so
            // later re-filters do not repeat it.
            checkFromNotification(getIntent());
        }
    }

    private void setupBannersList() {
        banners = new ArrayList<>();
        // Starts with an empty list. requestBanners later supplies the loaded list through
        // setBanners.
        bannersAdapter = new BannersAdapter(this, banners, bannersClickListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bannersRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(bannersAdapter);
        bannersAdapter.notifyDataSetChanged();
    }

    private void requestBanners() {
        showLoading();
        new EmptyDto().getAndCache("banner/list", BannerDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(final List<Object> result, int statusCode, String message, String total, JSONObject response) {
                hideLoading();
                // Only a non-empty result replaces the banners. Non-BannerDto entries are skipped,
                // and an empty or null result keeps whatever was shown before.
                if (result != null && result.size() > 0) {
                    banners = new ArrayList<>();
                    for (Object object : result) {
                        if (object instanceof BannerDto) {
                            banners.add((BannerDto) object);
                        }
                    }
                    // The adapter may not exist yet, in which case the new list is kept only in
                    // the field.
                    if (bannersAdapter != null) {
                        bannersAdapter.setBanners(banners);
                        bannersAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, final String errorResult) {
                hideLoading();
                showDismissableInfoDialog(errorResult);
            }
        });
    }

    /**
     * Reads push extras from an intent. "tipo" selects the action and must be present; otherwise
     * nothing happens.
     */
    private void checkFromNotification(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String notificationType = bundle.getString("tipo", null);
        if (notificationType == null) {
            return;
        }
        // When the app is reopened from the recent-apps list, the intent still carries the
        // original notification extras. Skipping it here keeps the notification from being handled
        // a second time.
        boolean openFromHistory = ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        if (openFromHistory) {
            return;
        }
        // The "es-personalizada" flag is compared case-insensitively with "true", and it defaults
        // to false when absent.
        boolean customNotification = bundle.getString("es-personalizada", "false").toLowerCase().equals("true");
        if (notificationType.equals("grupos")) {
            // For group notifications, the optional "notification-group-id" must be numeric text
            // because it is parsed as an int. That id is used to cancel the matching system
            // notification before GroupsActivity opens.
            String notificationGroupId = bundle.getString("notification-group-id", null);
            if (notificationGroupId != null) {
                int notificationId = Integer.parseInt(notificationGroupId);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.cancel(notificationId);
            }
            openIntent(GroupsActivity.class);
        } else if (notificationType.equals("") || notificationType.equals("personalizada")) {
            if (!customNotification) {
                openMenu();
            } else {
                String title = bundle.getString("message-title", "");
                String message = bundle.getString("message", "");
                showDialogMessage(title, message);
            }
        } else {
            // Any other type is treated as a section title. It is sent back to this activity's own
            // observer for "notificationOpenMenuOption", which then calls openSectionByName.
            ZSNotificationCenter.getInstance().postNotification("notificationOpenMenuOption", notificationType);
        }
        // Consume the extras so the notification is not handled again
        intent.replaceExtras(new Bundle());
    }

    /**
     * The blocking flag and optional message tell PendingPaymentActivity how to present the
     * payment prompt. Callers in update always pass true.
     */
    private void openPendingPayments(boolean blocking, String message) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extraPaymentBlocked", blocking);
        bundle.putString("extraPaymentBlockedMessage", message);
        openIntent(PendingPaymentActivity.class, bundle);
    }
}
