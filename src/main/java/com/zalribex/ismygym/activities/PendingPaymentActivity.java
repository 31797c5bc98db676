/*
 * Lists the signed-in user's pending payments and lets them pay one online through a web payment
 * screen. The screen can open blocked, a state first taken from the intent extras and then
 * recomputed from the user after each refresh; blockActivity is called while any payment is still
 * required. Every onResume, and every OK result for request code 222, fetches the user again. The
 * callback then re-evaluates the block, reloads the list from the user's pending payments and
 * finishes the screen once that list is empty. A tap stores the chosen payment, which
 * proceedWithOnlinePayment later reads to build the payment URL.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.PendingPaymentDto;
import com.zalribex.ismygym.partials.RowPendingPayment;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PendingPaymentActivity extends MenuNotificationsParentActivity  {

    private ZSListView mListView;
    /**
     * Payment picked by the last tap; proceedWithOnlinePayment reads it, so it has to be set
     * before that method runs.
     */
    private PendingPaymentDto selectedPayment;
    /**
     * ****************************
     * ANDROID ACTIVITY LIFE CYCLE
     * ****************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_payment);
        Intent intent = getIntent();
        // The extra only seeds the flag, because blockAppIfNeeded overwrites it at once from the
        // user's payments; its main effect here is to decide whether the message from
        // "extraPaymentBlockedMessage" is shown.
        isActivityBlocked = intent.getBooleanExtra("extraPaymentBlocked", false);
        String mensajeCobroAplazado = intent.getStringExtra("extraPaymentBlockedMessage");
        if (isActivityBlocked) {
            blockAppIfNeeded();
            if (!TextUtils.isEmpty(mensajeCobroAplazado)) {
                showDialog(mensajeCobroAplazado);
            }
        }
        // The list is only configured here; it gets its rows once the refresh started in onResume
        // finishes and checkState reloads it.
        setupListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 222 that come back OK trigger a new user fetch.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                refreshUser();
            }
        }
    }

    /**
     * *******************************
     * SUPER CLASS OVERRIDING METHODS
     * *******************************
     */
    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("pagos_pendientes");
    }

    @Override
    protected void proceedWithOnlinePayment(String paymentMethod, String promotionalCode) {
        String paymentUrl = selectedPayment.getPaymentUrl();
        if (paymentUrl != null && !TextUtils.isEmpty(paymentUrl.trim())) {
            // The placeholders are replaced in the URL text: for example
            // "pay?fp=#formaPago#&cp=#codigoPromocional#" with method "card" and a null code
            // becomes "pay?fp=card&cp=".
            paymentUrl = paymentUrl.replace("#formaPago#", paymentMethod);
            paymentUrl = paymentUrl.replace("#codigoPromocional#", promotionalCode != null ? promotionalCode : "");
            // The success and failure texts are format patterns that both take the payment's
            // title.
            startWebPaymentActivity(paymentUrl,
                    String.format(AppUtils.getString("pago_pendiente_ok"), selectedPayment.getTitle()),
                    String.format(AppUtils.getString("pago_pendiente_ko"), selectedPayment.getTitle()));
        } else {
            // A payment without a usable URL only gets the generic error message, and no payment
            // screen opens.
            showDialogMessage(AppUtils.getString("error_descripcion"));
        }
    }

    /**
     * *****************
     * PRIVATE METHODS
     * *****************
     */
    private void refreshUser() {
        // Fetches the user again; only a successful fetch re-evaluates the block and the list, and
        // a server error leaves the screen as it was.
        refreshUser(new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject values) {
                // The block state is recalculated before checkState, because checkState may finish
                // the screen.
                blockAppIfNeeded();
                checkState();
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String description) {

            }
        });
    }

    private void checkState() {
        // Redraws from the freshly loaded user's pending payments before deciding whether to
        // close.
        mListView.reloadContenidos();
        // Comprobar si no hay mas pagos para salir de la ventana
        if (isAuthenticated() && getAuthenticatedUser().isPaymentListEmpty()) {
            finish();
        }
    }

    private void blockAppIfNeeded() {
        // The screen is blocked only for an authenticated user who has a required payment;
        // otherwise the nav bar's left and right buttons are shown again.
        isActivityBlocked = isAuthenticated() && getAuthenticatedUser().isAnyPaymentRequired();
        if (isActivityBlocked) {
            blockActivity();
        } else {
            getNavBar().showBtnLeft();
            getNavBar().showBtnRight();
        }
    }

    private void setupListView() {
        mListView = new ZSListView(this) {
            @Override
            public void bindDataList(AQuery aq, Object data, int position, View convertView, ViewGroup parent) {
                ((RowPendingPayment) convertView).set((PendingPaymentDto) data);
            }

            @Override
            public void onSelectedItem(Object data, View view, int position, long id) {
                selectedPayment = (PendingPaymentDto) data;
                // Choosing the flow: if the center uses promotional codes and the URL has that
                // placeholder, the code dialog comes first; else if the URL has the payment-method
                // placeholder, the method dialog opens; else payment starts at once with empty
                // values. A null or blank URL makes the tap do nothing.
                boolean requiereCodigoPromocional = getSelectedCenter().isPromotionalCode();
                String paymentUrl = selectedPayment.getPaymentUrl();
                if (paymentUrl != null && !TextUtils.isEmpty(paymentUrl.trim())) {
                    if (requiereCodigoPromocional && paymentUrl.contains("#codigoPromocional#")) {
                        showEnterPromotionalCodeDialog(null);
                    } else if (paymentUrl.contains("#formaPago#")) {
                        showSelectPaymentModeDialog("");
                    } else {
                        proceedWithOnlinePayment("", "");
                    }
                }
            }

            @Override
            public void onRefresh(ZSListView listView) {

            }

            @Override
            public List<Object> getData() {
                if (isAuthenticated()) {
                    // The user's payment list goes through a raw List cast to fit the List<Object>
                    // return type; without a signed-in user the list is empty.
                    return (List) getAuthenticatedUser().getPendingPaymentList();
                } else {
                    return new ArrayList<Object>();
                }
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                // The wrapper is looked up on each call rather than kept in a field.
                return (RelativeLayout) PendingPaymentActivity.this.findViewById(R.id.wrapperList);
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[]{R.layout._row_pending_payment};
            }

            @Override
            public void loadNextPageList(Object lastObject, int currentPage) {

            }
        };
    }

    /**
     * Shows the given message with one accept button whose listener is null.
     */
    private void showDialog(String mensajeCobroAplazado) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setDialogMessage(mensajeCobroAplazado);
        dialog.setPositiveButton(AppUtils.getString("aceptar"), null);
    }
}
