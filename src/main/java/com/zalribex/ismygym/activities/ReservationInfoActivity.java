/*
 * Shows the details of one scheduled class passed in as JSON: its title with the room name, an
 * optional image and description, an inline video and a single action button. The schedule entry
 * is parsed first in onCreate, and the info and button setup both read it. The button either
 * reserves through the inherited reserveRoomIfAvailable or opens the activity's detail screen,
 * depending on the enableReservationButton extra. The screen listens for the reservationDoneOk
 * notification and closes when it arrives. It passes pause and resume on to the WebView.
 */
package com.zalribex.ismygym.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Observable;

public class ReservationInfoActivity extends ParentReservationActivity {

    private WebView webView;
    /**
     * Parsed from the extraScheduleActivityString extra; stays null when the extra is missing or
     * empty or when it parses to null, and then onCreate stops before any view setup.
     */
    private ScheduleActivityDto scheduleActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_info);
        // Must run before setUpInfo and setUpButton, because both read scheduleActivity. Without
        // one the screen is closing.
        this.setupScheduleActivity();
        if (scheduleActivity == null) {
            return;
        }
        this.setupExtras();
        this.setUpInfo();
        this.setUpButton();

        // Registered only after setup has succeeded; update closes this screen once a reservation
        // completes.
        ZSNotificationCenter.getInstance().addObserver("reservationDoneOk",this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Cast without a type check, so every object this screen is notified with must be a
        // ZSNotification.
        ZSNotification notification = (ZSNotification)data;

        String notificationName = notification.getNotification();

        if(notificationName.equals("reservationDoneOk")) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the notification center keeps no reference to
        // this screen.
        ZSNotificationCenter.getInstance().removeObserver("reservationDoneOk",this);
        super.onDestroy();
    }

    private void setupScheduleActivity(){

        String scheduleActivityString = getIntent().getStringExtra("extraScheduleActivityString");

        // TextUtils.isEmpty treats a missing extra (null) and an empty string the same way.
        if(!TextUtils.isEmpty(scheduleActivityString)){
            scheduleActivity = new Gson().fromJson(scheduleActivityString,ScheduleActivityDto.class);

            if(scheduleActivity == null){
                // Gson yields null for input such as the JSON literal null; finish is called
                // first, and onCreate's null check then skips the rest of the setup.
                finish();
                showDialogMessage(AppUtils.getString("error_descripcion"));
            }

        } else {
            finish();
            showDialogMessage(AppUtils.getString("error_descripcion"));
        }
    }

    private void setUpInfo(){

        String imageUrl = scheduleActivity.getImageUrl();
        String description = scheduleActivity.getDescription();
        // The no-redirect URL feeds the inline WebView, while openVideo uses getVideoUrl for the
        // full-screen player.
        String videoUrl = scheduleActivity.getVideoUrlNoRedirect();

        aq.id(R.id.labelVideo).text(AppUtils.getString("video"));

        // The inherited room must already be non-null here, because its name is part of the title.
        aq.id(R.id.textActividad).text(scheduleActivity.getActivity().getTitle() + " " + room.getRoomName());

        if(imageUrl != null && !imageUrl.isEmpty()){
            Glide.with(this).load(imageUrl).into(aq.id(R.id.imageview_actividad).visible().getImageView());
        }

        if(description != null && !description.isEmpty()) {
            aq.id(R.id.texto_actividad).visible().text(description);
        } else {
            aq.id(R.id.texto_actividad).gone();
        }

        // Assigned before the URL check so onResume and onPause have a WebView to forward to even
        // when no video is shown.
        webView = aq.id(R.id.videoWebView).getWebView();

        if(videoUrl != null && !videoUrl.isEmpty()) {

            aq.id(R.id.btnSeeVideoFullScreen).clicked(view -> openVideo());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Any load failure, whether network, HTTP status or SSL, hides the label, the WebView
            // and the full-screen button together. On current Android versions these callbacks
            // also report failing subresources, so one failed resource is enough to hide the
            // section.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    hideWebView();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    hideWebView();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    hideWebView();
                }
            });

            webView.loadUrl(videoUrl);
        } else {
            hideWebView();
        }

    }

    private void hideWebView(){
        aq.id(R.id.labelVideo).gone();
        aq.id(R.id.videoWebView).gone();
        aq.id(R.id.btnSeeVideoFullScreen).gone();
    }

    private void setUpButton(){

        // Defaults to false, so a caller that omits the extra gets the view-activity button.
        boolean enableReservationButton = getIntent().getBooleanExtra("enableReservationButton",false);

        Button button;

        if(enableReservationButton) {
            button = aq.id(R.id.btnReservar).text(AppUtils.getString("reservar")).clicked(v -> reserveActivity()).getButton();

            // Three reservable looks: an available entry keeps the plain reserve label. A full
            // entry with a wait list gets a yellow wait-list button that stays clickable and calls
            // the same reserveActivity. A full entry without one gets a red, disabled button.
            if(!scheduleActivity.isAvailable()) {

                if(!scheduleActivity.isWaitListAvailable()) {
                    button.setText(AppUtils.getString("reserva_no_disponible_boton"));

                    button.setEnabled(false);
                    button.setBackground(AppUtils.generateRoundedBoxWithColor(this,getResources().getColor(R.color.red_not_available),getResources().getDimension(R.dimen.dimen5)));
                } else {
                    button.setText(AppUtils.getString("apuntarse_lista_espera_boton"));
                    button.setBackground(AppUtils.generateRoundedBoxWithColor(this,getResources().getColor(R.color.yellow_wait_list),getResources().getDimension(R.dimen.dimen5)));
                }

            }

        } else {
            button = aq.id(R.id.btnReservar).text(AppUtils.getString("ver_actividad")).clicked(v -> seeActivity()).getButton();
        }

        // Horizontal padding is applied after the text and background choices so it holds for
        // every button state, with zero vertical padding.
        int padding = getResources().getDimensionPixelOffset(R.dimen.dimen15);
        button.setPadding(padding,0,padding,0);
    }

    private void reserveActivity(){
        super.reserveRoomIfAvailable(scheduleActivity, room);
    }

    private void seeActivity(){

        // Only the nested activity is passed on, as JSON under extraActivityString.
        String activityString = new Gson().toJson(scheduleActivity.getActivity(), ActivityDto.class);

        Bundle bundle = new Bundle();
        bundle.putString("extraActivityString", activityString);
        openIntent(ActivityDetailActivity.class, bundle);
    }

    private void openVideo(){
        // Checked again because the full-screen URL is not the one tested in setUpInfo; nothing
        // opens when it is empty.
        if (scheduleActivity != null && !TextUtils.isEmpty(scheduleActivity.getVideoUrl())) {
            Bundle bundle = new Bundle();
            bundle.putString("extraWebLink", scheduleActivity.getVideoUrl());
            // The player screen is asked for landscape full screen, titled with the activity name,
            // and started with REQUEST_CODE_VIEW_VIDEO.
            bundle.putBoolean("extraForceLandscape", true);
            bundle.putBoolean("extraFullscreen", true);
            bundle.putString("extraWebTitle", scheduleActivity.getActivity().getTitle());

            openIntent(WebLinkActivity.class, Constants.REQUEST_CODE_VIEW_VIDEO, bundle);
        }
    }

}
