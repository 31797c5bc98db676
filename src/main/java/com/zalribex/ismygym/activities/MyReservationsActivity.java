/*
 * Shows the user's reservations and wait-list entries in two recycler lists and reloads both from
 * the server every time the screen resumes. From the rows the user can cancel either kind of
 * entry, confirm a wait-list spot (paying in the app or outside it) or enter an online class.
 * refresh() starts two independent requests, and their shared busy flags decide which callback
 * hides the single loading indicator. Entering an online class first fetches connection info and
 * then opens a Zoom meeting, a video player, an in-app web view or an external browser. The Zoom
 * path keeps the reservation and connection info in fields so it can resume after the asynchronous
 * SDK initialization callback.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.MyReservationsAdapter;
import com.zalribex.ismygym.adapter.WaitListsAdapter;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.ReservationDto;
import com.zalribex.ismygym.dto.RoomConnectionInfoDto;
import com.zalribex.ismygym.dto.WaitListDto;
import com.zalribex.ismygym.partials.MyReservationView;
import com.zalribex.ismygym.partials.WaitListView;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Implements the Zoom meeting and SDK-initialization listener interfaces, so this activity itself
 * receives the callbacks set up in openZoomActivity and registerMeetingServiceListener.
 */
public class MyReservationsActivity extends MenuNotificationsParentActivity implements MeetingServiceListener, ZoomSDKInitializeListener{
    /**
     * True while the reservations request is pending. The wait-list callbacks read it to decide
     * whether they finished last and so may hide the loading indicator.
     */
    private boolean requestingReservations = false;
    /**
     * Mirror of requestingReservations, read by the reservation callbacks.
     */
    private boolean requestingWaitLists = false;
    private MyReservationsAdapter adapter;
    /**
     * Replaced with the server's list on each successful non-empty response. An empty response
     * keeps the old list but hides the recycler view and shows the empty layout instead.
     */
    private List<ReservationDto> reservations;
    private WaitListsAdapter waitListsAdapter;
    private List<WaitListDto> waitLists;

    /**
     * Set only when connection info arrives in startMeeting. openZoomActivity reads it, including
     * when it runs again from onZoomSDKInitializeResult, and clears both fields once a join has
     * been attempted.
     */
    private ReservationDto onlineReservationToStart = null;
    private RoomConnectionInfoDto roomConnectionDto = null;

    /**
     * Row callbacks for the reservation list, handed to MyReservationsAdapter in
     * setupReservationsRecyclerView.
     */
    private final MyReservationView.ReservationClickListener clickListener = new MyReservationView.ReservationClickListener(){
        @Override
        public void onDeleteClick(final ReservationDto reservation) {
            showConfirmReservationCancelDialog(reservation);
        }

        @Override
        public void onViewClick(final ReservationDto reservation) {
            // A room with web access enabled first asks how to join: in the app, or by sharing the
            // access link. Any other room goes straight to startMeeting, which then checks whether
            // it is online at all.
            if(reservation.getRoom() != null && reservation.getRoom().getEnableWeb()){
                showChooseRoomJoinModeDialog(reservation);
            }
            else{
                startMeeting(reservation);
            }
        }
    };

    /**
     * Row callbacks for the wait list. Both cancel and confirm go through a yes/no dialog before
     * any request is sent.
     */
    private final WaitListView.WaitListClickListener waitListClickListener = new WaitListView.WaitListClickListener(){
        @Override
        public void onDeleteClick(final WaitListDto waitList) {
            showConfirmWaitListCancelationDialog(waitList);
        }

        @Override
        public void onConfirmClick(final WaitListDto waitList) {
            showConfirmWaitListDialog(waitList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reservations);

        // Texts come from AppUtils string keys rather than from Android string resources.
        aq.id(R.id.textTituloMisReservas).text(AppUtils.getString("mis_reservas"));
        aq.id(R.id.textTituloMisListasDeEspera).text(AppUtils.getString("mis_listas_de_espera"));

        // Adapters and their empty backing lists are built once here. Later loads only swap new
        // data into them.
        setupReservationsRecyclerView();
        setupWaitListsRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while the screen is in the foreground, matching the removal in onPause,
        // so update() sees no-connection notifications only then.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
        // Runs on every resume, so coming back from any other screen reloads both lists.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // The payload is read as a ZSNotification. Only the no-connection name opens the offline
        // screen; other names are left to the parent's update().
        String notificationName = ((ZSNotification) data).getNotification();
        if ("notificationNoInternetConnection".equals(notificationName)) {
            openNoInternetConnection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is the request code proceedWithOnlinePayment uses to open WebPaymentActivity, so any
        // return from payment reloads both lists whatever its result code.
        if(requestCode == 222){
            refresh();
        }
        else if(requestCode == Constants.REQUEST_CODE_VIEW_VIDEO){
            // Result codes other than the two finish codes, for example a plain back press, show
            // no dialog.
            if (resultCode == WebLinkActivity.RESULT_CODE_FINISH_OK) {
                showDismissableInfoDialog(AppUtils.getString("fin_video"));
            } else if (resultCode == WebLinkActivity.RESULT_CODE_FINISH_KO) {
                showDismissableInfoDialog(AppUtils.getString("error_video"));
            }
        }
    }

    @Override
    protected String getActionBarTitle(){
        return AppUtils.getString("reservas");
    }

    /**
     * Swaps the recycler for the empty-state layout, whose button leads to the booking list.
     */
    private void showNoReservations(){
        aq.id(R.id.recyclerViewMisReservas).gone();
        aq.id(R.id.layoutMisReservasVacia).visible();

        aq.id(R.id.textMisReservasVacia).text(AppUtils.getString("mis_reservas_vacia"));
        aq.id(R.id.btnReservas).text(AppUtils.getString("reservas")).clicked(v -> {
            btnReservasClicked();
        });
    }

    /**
     * Wait-list counterpart of showNoReservations; its button also leads to the booking list.
     */
    private void showNoWaitLists(){
        aq.id(R.id.recyclerViewMisListasDeEspera).gone();
        aq.id(R.id.layoutListasEsperaVacia).visible();

        aq.id(R.id.textListasEsperaVacia).text(AppUtils.getString("mis_listas_espera_vacia"));
        aq.id(R.id.btnReservasAbajo).text(AppUtils.getString("reservas")).clicked(v -> {
            btnReservasClicked();
        });
    }

    /**
     * Closes this screen after opening the booking list, so pressing back there does not return to
     * it.
     */
    private void btnReservasClicked(){
        openIntent(ReservationsRoomsActivitiesListActivity.class);
        finish();
    }

    /**
     * Starts with an empty list; requestReservations later passes in the fetched one through
     * setReservations.
     */
    private void setupReservationsRecyclerView(){
        reservations = new ArrayList<>();
        adapter = new MyReservationsAdapter(this, reservations, clickListener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMisReservas);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Both requests share one loading indicator. It is shown once here and hidden by whichever
     * callback completes second.
     */
    private void refresh(){
        showLoading();
        requestReservations();
        requestWaitLists();
    }

    private void requestReservations(){
        // Raised before the call, so a wait-list response that arrives first sees this request as
        // still pending.
        requestingReservations = true;

        new ReservationDto().get("reserva/MisReservas", ReservationDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> listOfObjects, int statusCode, String message, String total, JSONObject responseObject) {
                requestingReservations = false;

                // Example: if the wait list answers first, its callback sees
                // requestingReservations still true and leaves loading on. When this callback then
                // runs, requestingWaitLists is already false, so loading is hidden here.
                if(!requestingWaitLists) {
                    hideLoading();
                }

                if(listOfObjects != null && listOfObjects.size() > 0){
                    // The double cast through Object turns the untyped List<Object> into
                    // List<ReservationDto>. This relies on ReservationDto.class being the type
                    // passed to get().
                    reservations = (List<ReservationDto>) (Object) listOfObjects;
                    if(adapter != null) {
                        adapter.setReservations(reservations);
                        adapter.notifyDataSetChanged();
                    }

                    aq.id(R.id.recyclerViewMisReservas).visible();
                    aq.id(R.id.layoutMisReservasVacia).gone();
                }
                else {
                    // A null response and an empty one both lead to the empty state.
                    showNoReservations();
                }
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String errorMessage) {
                requestingReservations = false;

                // The error dialog appears only when the other request has already finished. If
                // the other one is still pending, this failure shows no message and the other
                // callback hides loading.
                if(!requestingWaitLists) {
                    hideLoading();
                    showDismissableInfoDialog(errorMessage);
                }
            }
        });
    }

    /**
     * Same setup as the reservations list, using the wait-list adapter and its click listener.
     */
    private void setupWaitListsRecyclerView(){
        waitLists = new ArrayList<>();
        waitListsAdapter = new WaitListsAdapter(this, waitLists, waitListClickListener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMisListasDeEspera);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(waitListsAdapter);
        waitListsAdapter.notifyDataSetChanged();
    }

    private void requestWaitLists(){
        requestingWaitLists = true;

        // Same completion pattern as requestReservations, with the two flags swapped.
        new WaitListDto().get("reserva/miListaEspera", WaitListDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> listOfObjects, int statusCode, String message, String total, JSONObject responseObject) {
                requestingWaitLists = false;

                if(!requestingReservations) {
                    hideLoading();
                }

                if(listOfObjects != null && listOfObjects.size() > 0){
                    // Same unchecked cast, backed by WaitListDto.class being passed to get().
                    waitLists = (List<WaitListDto>) (Object) listOfObjects;
                    if(waitListsAdapter != null) {
                        waitListsAdapter.setWaitLists(waitLists);
                    }

                    aq.id(R.id.layoutListasEsperaVacia).gone();
                    aq.id(R.id.recyclerViewMisListasDeEspera).visible();
                }
                else {
                    showNoWaitLists();
                }
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String errorMessage) {
                requestingWaitLists = false;

                if(!requestingReservations) {
                    hideLoading();
                    showDismissableInfoDialog(errorMessage);
                }
            }
        });
    }

    private void cancelReservation(final ReservationDto reservation){
        showLoading();
        // The reservation id is formatted into the query string. No result class is passed, and
        // the success callback does not read listOfObjects.
        new ReservationDto().get(String.format("reserva/cancelarReserva?id=%d", reservation.getReservationId()), null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> listOfObjects, int statusCode, String message, String total, JSONObject responseObject) {
                hideLoading();
                // The reservation captured when the dialog was shown supplies the activity title
                // for the success message.
                showSuccessCancelingReservation(reservation);
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String errorMessage) {
                hideLoading();
                showDismissableInfoDialog(errorMessage);
            }
        });
    }

    private void cancelWaitList(final WaitListDto waitList){
        showLoading();
        new WaitListDto().get(String.format("reserva/cancelarListaEspera?id=%d", waitList.getWaitListId()), null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> listOfObjects, int statusCode, String message, String total, JSONObject responseObject) {
                hideLoading();
                // Unlike a reservation cancellation, the success text is the server's own message.
                showSuccessCancelingWaitList(message);
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String errorMessage) {
                hideLoading();
                showDismissableInfoDialog(errorMessage);
            }
        });
    }

    /**
     * AppUtils.isOnlinePayment picks the route. A free spot arrives here with an empty mode from
     * showConfirmWaitListDialog and follows whichever route isOnlinePayment gives for "".
     */
    private void proceedWithPayment(final String paymentMode, final WaitListDto waitList){
        if(AppUtils.isOnlinePayment(paymentMode)){
            proceedWithOnlinePayment(paymentMode, waitList);
        }
        else{
            proceedWithOutOfAppPayment(paymentMode, waitList);
        }
    }

    /**
     * Confirms the wait-list spot directly. Both payment routes post the same codigo and
     * forma_pago parameters to the same endpoint and differ only in how they handle the response.
     */
    private void proceedWithOutOfAppPayment(final String paymentMode, final WaitListDto waitList){
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("codigo", waitList.getCode());
        params.put("forma_pago", paymentMode);

        new WaitListDto().post("reserva/confirmarListaEspera", params, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> listOfObjects, int statusCode, String message, String total, JSONObject responseObject) {
                hideLoading();

                // A status other than 200 shows the server message as a plain info dialog, even
                // though the request reached remoteDtoServerFinish, instead of the success dialog.
                if (statusCode != 200) {
                    showDismissableInfoDialog(message);
                } else {
                    showSuccessConfirmingReservation(message);
                }
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String errorMessage) {
                hideLoading();
                showDismissableInfoDialog(errorMessage);
            }
        });
    }

    /**
     * Expects the first object of the response's data array to carry a payment URL and the
     * reservation codes, and opens WebPaymentActivity with them.
     */
    private void proceedWithOnlinePayment(final String paymentMode, final WaitListDto waitList){
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("codigo", waitList.getCode());
        params.put("forma_pago", paymentMode);

        new WaitListDto().post("reserva/confirmarListaEspera", params, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> listOfObjects, int statusCode, String message, String total, JSONObject responseObject) {
                hideLoading();

                // Each missing level falls back to showing the server message: no response object,
                // a missing or empty data array, no first object, or an empty url_pago.
                if (responseObject != null) {
                    JSONArray jsonData = responseObject.optJSONArray("data");
                    if (jsonData != null && jsonData.length() > 0) {
                        JSONObject jsonObject = jsonData.optJSONObject(0);
                        if (jsonObject != null) {
                            String url = ZSRemoteDto.optString(jsonObject, "url_pago", null);
                            String paymentReservationCodes = ZSRemoteDto.optString(jsonObject, "codigos_reservas", null);

                            if (!TextUtils.isEmpty(url)) {
                                Bundle extras = new Bundle();
                                extras.putString("extraPaymentUrl", url);
                                // The reservation codes are formatted into both outcome messages
                                // that the payment screen receives. A missing codigos_reservas
                                // value reaches String.format as null.
                                extras.putString("extraPaymentOkMessage", String.format(AppUtils.getString("reserva_ok"), paymentReservationCodes));
                                extras.putString("extraPaymentKoMessage", String.format(AppUtils.getString("pago_ko"), paymentReservationCodes));
                                Intent intent = new Intent(MyReservationsActivity.this, WebPaymentActivity.class);
                                intent.putExtras(extras);
                                // Request code 222 makes onActivityResult reload both lists when
                                // the payment screen returns.
                                startActivityForResult(intent, 222);
                            } else {
                                showDismissableInfoDialog(message);
                            }
                        } else {
                            showDismissableInfoDialog(message);
                        }
                    } else {
                        showDismissableInfoDialog(message);
                    }
                } else {
                    showDismissableInfoDialog(message);
                }
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String errorMessage) {
                hideLoading();
                showDismissableInfoDialog(errorMessage);
            }
        });
    }

    private void showConfirmReservationCancelDialog(final ReservationDto reservation){
        String title = AppUtils.getString("cancelar_reserva_titulo");
        // The message is filled with the reserved activity's title and the room name.
        String message = String.format(AppUtils.getString("cancelar_reserva_mensaje"), reservation.getReservedActivity().getTitle(), reservation.getRoom().getRoomName());
        String positiveButton = AppUtils.getString("si");
        String negativeButton = AppUtils.getString("no");

        AppUtils.showDialogConfirm(title, message, positiveButton, negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button cancels. The negative button has a null listener and
                // just closes the dialog.
                cancelReservation(reservation);
            }
        }, null);
    }

    /**
     * Shows the confirmation and reloads both lists behind it. The dialog is made non-cancelable
     * after being shown, so back presses and outside touches do not dismiss it.
     */
    private void showSuccessCancelingReservation(ReservationDto reservation){
        CustomDialog dialog = AppUtils.showDialogMessage(
                AppUtils.getString("reserva_cancelada_titulo"),
                String.format(AppUtils.getString("reserva_cancelada_mensaje"), reservation.getReservedActivity().getTitle()),
                null);

        refresh();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void showConfirmWaitListCancelationDialog(final WaitListDto waitList){
        String title = AppUtils.getString("cancelar_lista_espera");
        String message = AppUtils.getString("cancelar_lista_espera_mensaje");
        String positiveButton = AppUtils.getString("si");
        String negativeButton = AppUtils.getString("no");

        AppUtils.showDialogConfirm(title, message, positiveButton, negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelWaitList(waitList);
            }
        }, null);
    }

    /**
     * Reloads only the wait list, turning on the loading indicator itself because refresh() is not
     * used here.
     */
    private void showSuccessCancelingWaitList(String message){
        AppUtils.showDialogMessage(AppUtils.getString("cancelar_lista_espera"), message, null);

        showLoading();
        requestWaitLists();
    }

    private void showConfirmWaitListDialog(final WaitListDto waitList){
        String title = AppUtils.getString("confirmar_reserva_titulo");
        String message = AppUtils.getString("confirmar_reserva_de_lista_espera");
        String positiveButton = AppUtils.getString("si");
        String negativeButton = AppUtils.getString("no");
        AppUtils.showDialogConfirm(title, message, positiveButton, negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A paid spot needs a payment mode: with exactly one mode it goes straight
                // through, otherwise a chooser opens. A spot priced 0 or less proceeds with an
                // empty mode.
                if(waitList.getScheduleActivity().getPrice() > 0.0d) {
                    List<String> paymentModes = waitList.getScheduleActivity().getActivity().getPaymentModes();
                    // Example: modes [X] confirms with X at once, and [X, Y] opens a chooser with
                    // two buttons. An empty list also opens the chooser, which then has no payment
                    // buttons.
                    if (paymentModes.size() == 1) {
                        proceedWithPayment(paymentModes.get(0), waitList);
                    } else {
                        showChoosePaymentModeDialog(waitList);
                    }
                }
                else{
                    proceedWithPayment("", waitList);
                }
            }
        }, null);
    }

    private void showChoosePaymentModeDialog(final WaitListDto waitList){
        List<String> paymentModes = waitList.getScheduleActivity().getActivity().getPaymentModes();
        CustomDialog dialog = new CustomDialog(MyReservationsActivity.this);

        // The dialog is shown before its title, message and buttons are set; the later setters
        // fill in the open dialog.
        dialog.show();
        dialog.hasAdditionalButtons(true);

        String title = AppUtils.getString("tipo_pago_titulo");
        String message = AppUtils.getString("tipo_pago_mensaje");

        dialog.setDialogTitle(title);
        dialog.setDialogMessage(message);
        for(final String paymentMode : paymentModes){
            // Each button label comes from the key "forma_pago_" plus the lowercased mode, so a
            // mode X looks up "forma_pago_x" and every mode needs a matching key.
            dialog.addButton(AppUtils.getString("forma_pago_" + paymentMode.toLowerCase()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceedWithPayment(paymentMode, waitList);
                }
            });
        }
    }

    /**
     * Reloads both lists after a successful wait-list confirmation.
     */
    private void showSuccessConfirmingReservation(String message){
        AppUtils.showDialogMessage(AppUtils.getString("confirmar_reserva_titulo"), message, null);
        refresh();
    }

    /**
     * Only rooms flagged online fetch connection info. Any other reservation shows the generic
     * online-room error in a confirm dialog.
     */
    public void startMeeting(final ReservationDto reservation) {
        if(reservation.getRoom() != null && reservation.getRoom().getOnline()) {
            showLoading();
            String method = String.format("reserva/codigoAccesoReservaOnline?id=%d", reservation.getReservationId());

            // EmptyDto issues the request, and RoomConnectionInfoDto is the class the response is
            // parsed into. Only the first parsed element is used.
            new EmptyDto().get(method, RoomConnectionInfoDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
                @Override
                public void remoteDtoServerFinish(List<Object> listOfObjects, int statusCode, String message, String total, JSONObject responseObject) {
                    if(listOfObjects != null && listOfObjects.size() > 0){
                        onlineReservationToStart = reservation;
                        roomConnectionDto = (RoomConnectionInfoDto) listOfObjects.get(0);
                        // Branches are tried in this order: Zoom, then a YouTube room with a
                        // non-empty id, then a non-empty video link. A YouTube-typed room with an
                        // empty id falls through to the link check.
                        boolean roomTypeZoom = roomConnectionDto.isTypeZoom();
                        boolean roomTypeYoutube = roomConnectionDto.isTypeYoutube();
                        boolean roomTypeYoutubeIdOk = roomTypeYoutube && roomConnectionDto.getIdYoutube() != null && !roomConnectionDto.getIdYoutube().equals("");
                        boolean roomTypeVideoLink = roomConnectionDto.getLinkVideo() != null && !roomConnectionDto.getLinkVideo().equals("");
                        boolean openInExternalBrowser = roomConnectionDto.isOpenExternalBrowser();
                        if(roomTypeZoom){
                            // Loading stays on here; openZoomActivity hides it just before joining
                            // or on an error.
                            openZoomActivity();
                        }
                        else if(roomTypeYoutubeIdOk){
                            Bundle extras = new Bundle();
                            extras.putString("streamingVideoId", roomConnectionDto.getIdYoutube());
                            openIntent(YoutubePlayerActivity.class, extras);
                        }else if(roomTypeVideoLink){
                            // isOpenExternalBrowser chooses between the system browser and the
                            // in-app WebLinkActivity, which opens fullscreen in landscape. Only
                            // the in-app path reports back through REQUEST_CODE_VIEW_VIDEO.
                            if(openInExternalBrowser){
                                openUrl(roomConnectionDto.getLinkVideo());
                            }
                            else{
                                Bundle extras = new Bundle();
                                extras.putBoolean("extraForceLandscape", true);
                                extras.putBoolean("extraFullscreen", true);
                                extras.putString("extraWebLink", roomConnectionDto.getLinkVideo());
                                openIntent(WebLinkActivity.class, Constants.REQUEST_CODE_VIEW_VIDEO, extras);
                            }
                        }
                        else{
                            hideLoading();
                            showDismissableInfoDialog(AppUtils.getString("error_sala_online"));
                        }
                    }
                    else{
                        hideLoading();
                        showDismissableInfoDialog(AppUtils.getString("error_sala_online"));
                    }
                }

                @Override
                public void remoteDtoServerError(String status, int errorCode, String errorMessage) {
                    hideLoading();
                    showDismissableInfoDialog(errorMessage);
                }
            });
        }
        else{
            showDialogConfirm(AppUtils.getString("error_sala_online"), null);
        }
    }

    private void openZoomActivity() {
        // All three stored values must be present, including when this method runs again from the
        // SDK initialization callback; otherwise a generic error is shown.
        if(onlineReservationToStart == null || onlineReservationToStart.getRoom() == null || roomConnectionDto == null) {
            hideLoading();
            showDismissableInfoDialog(AppUtils.getString("error_sala_online"));
            return;
        }
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        // On first use the SDK is initialized asynchronously and this call returns.
        // onZoomSDKInitializeResult then calls this method again, and the else branch performs the
        // join.
        if (!zoomSDK.isInitialized()) {
            showLoading();
            ZoomSDKInitParams params = new ZoomSDKInitParams();
            // A non-empty JWT token takes precedence; otherwise the key and secret are used. The
            // domain is set in both cases.
            if(roomConnectionDto.getJwtToken() != null && !roomConnectionDto.getJwtToken().equals("")){
                params.jwtToken = roomConnectionDto.getJwtToken();
            }
            else{
                params.appKey = roomConnectionDto.getApiKey();
                params.appSecret = roomConnectionDto.getApiSecret();
            }

            params.domain = roomConnectionDto.getDomain();
            zoomSDK.initialize(this, this, params);
        }
        else{
            registerMeetingServiceListener();

            // Starts at 96 and adds 4, 16 and 8 when the room disables sharing, the more button
            // and the participant list respectively. For example, a room with only sharing
            // disabled gets 100, and one with all three disabled gets 124.
            int meetingViewsOptions = 96;

            if(!onlineReservationToStart.getRoom().getEnableShare()){
                meetingViewsOptions += 4;
            }

            if(!onlineReservationToStart.getRoom().getEnableMoreButton()){
                meetingViewsOptions += 16;
            }

            if(!onlineReservationToStart.getRoom().getEnableShowParticipants()){
                meetingViewsOptions += 8;
            }

            // Only meeting_views_options depends on the room; every other join option has a fixed
            // value.
            JoinMeetingOptions options = new JoinMeetingOptions();
            options.no_disconnect_audio = true;
            options.no_driving_mode = true;
            options.no_meeting_end_message = false;
            options.no_titlebar = false;
            options.no_bottom_toolbar = false;
            options.no_invite = true;
            options.no_audio = true;
            options.no_share = true;
            options.no_dial_in_via_phone = true;
            options.no_dial_out_to_phone = true;
            options.meeting_views_options = meetingViewsOptions;

            JoinMeetingParams params = new JoinMeetingParams();
            params.password = roomConnectionDto.getRoomPassword();
            params.meetingNo = roomConnectionDto.getRoomId();
            // The reservation owner's name is used as the display name in the meeting.
            params.displayName = onlineReservationToStart.getOwnerName();

            hideLoading();
            // ret is only logged. Failures after joining reach the user through
            // onMeetingStatusChanged.
            int ret = zoomSDK.getMeetingService().joinMeetingWithParams(this, params, options);
            Log.i(TAG, "onClickBtnStartMeeting, ret=" + ret);

            // Clearing both fields means a later call runs into the guard at the top unless
            // startMeeting has stored fresh values first.
            onlineReservationToStart = null;
            roomConnectionDto = null;
        }
    }

    /**
     * Registers this activity for meeting status callbacks before each join, and skips
     * registration when the SDK returns no meeting service.
     */
    private void registerMeetingServiceListener() {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if (meetingService!= null) {
            meetingService.addListener(this);
        }
    }

    /**
     * Offers three buttons: join in the app through startMeeting, share the access link, or cancel
     * (which has a null listener).
     */
    private void showChooseRoomJoinModeDialog(final ReservationDto reservation){
        CustomDialog dialog = new CustomDialog(this);

        dialog.show();
        dialog.hasAdditionalButtons(true);

        String title = AppUtils.getString("acceso_clase_online");
        String message = AppUtils.getString("acceso_clase_online_mensaje");

        dialog.setDialogTitle(title);
        dialog.setDialogMessage(message);

        dialog.addButton(AppUtils.getString("abrir_en_aplicacion"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeeting(reservation);
            }
        });

        dialog.addButton(AppUtils.getString("enviar_enlace_acceso_reserva"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reservation's online access link is formatted into a message and offered as
                // plain text through the system share chooser.
                String message = String.format(AppUtils.getString("enviar_enlace_acceso_reserva_mensaje"), reservation.getOnlineRoomAccessLink());
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, AppUtils.getString("label_comparte")));
            }
        });

        dialog.addButton(AppUtils.getString("cancelar"), null);
    }

    /**
     * Called when the Zoom authentication identity is expired or invalid.
     */
    @Override
    public void onZoomAuthIdentityExpired() {
        // Only logged; this screen takes no other action.
        Log.i(TAG, "onZoomAuthIdentityExpired");
    }

    /**
     * Callback from joining a meeting with the current meeting status.
     * @param status meeting status
     * @param errorCode the error code while fail
     * @param internalErrorCode the internal defined error code
     */
    @Override
    public void onMeetingStatusChanged(MeetingStatus status, int errorCode, int internalErrorCode) {
        // Only a failed status with an error code other than 0 or 100 shows the generic
        // online-room error. Every other status change is ignored.
        if(status == MeetingStatus.MEETING_STATUS_FAILED && errorCode != 0 && errorCode != 100) {
            showDismissableInfoDialog(AppUtils.getString("error_sala_online"));
        }
    }

    // SDK初始化结果回调
    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.i(TAG, "onZoomSDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);

        // On success, the join resumes through openZoomActivity using the fields stored by
        // startMeeting. On failure, loading is hidden and the generic online-room error is shown.
        if(errorCode == 0){
            openZoomActivity();
        }else {
            hideLoading();
            showDismissableInfoDialog(AppUtils.getString("error_sala_online"));
        }
    }
}
