package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.PointTransactionDto;
import com.zalribex.ismygym.dto.PrizeDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Friend programme: the member's code to share, the points earned (the sum of the point
 * movements) with the movements, and the prizes; a prize opens on its own.
 */
public class FriendProgramActivity extends MenuNotificationsParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_program);

        aq.id(R.id.labelFriendCode).text(getAuthenticatedUser() != null ? getAuthenticatedUser().getFriendProgramCode() : "");
        aq.id(R.id.labelTransactions).text(AppUtils.getString("movimientos_puntos"));
        aq.id(R.id.labelPrizes).text(AppUtils.getString("premios"));

        requestPointTransactions();
        requestPrizes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    private void showPointTransactions(List<Object> transactions) {
        LinearLayout container = (LinearLayout) findViewById(R.id.containerTransactions);
        container.removeAllViews();

        int points = 0;
        for (Object object : transactions) {
            PointTransactionDto transaction = (PointTransactionDto) object;
            points += transaction.getPoints();

            View row = getLayoutInflater().inflate(R.layout._row_point_transaction, container, false);
            AQuery rowAq = new AQuery(row);
            rowAq.id(R.id.labelConcept).text(transaction.getConcept());
            rowAq.id(R.id.labelDate).text(transaction.getDate() != null ? AppUtils.getSpanishDateFormatter().format(transaction.getDate()) : "");
            rowAq.id(R.id.labelPoints).text(String.format(AppUtils.getString("puntos_reto"), transaction.getPoints()));
            container.addView(row);
        }
        aq.id(R.id.labelPoints).text(String.format(AppUtils.getString("puntos_reto"), points));
    }

    private void showPrizes(List<Object> prizes) {
        LinearLayout container = (LinearLayout) findViewById(R.id.containerPrizes);
        container.removeAllViews();

        for (Object object : prizes) {
            final PrizeDto prize = (PrizeDto) object;

            View row = getLayoutInflater().inflate(R.layout._row_prize, container, false);
            AQuery rowAq = new AQuery(row);
            rowAq.id(R.id.labelName).text(prize.getName());
            rowAq.id(R.id.labelPoints).text(String.format(AppUtils.getString("puntos_reto"), prize.getPoints()));
            row.setOnClickListener(v -> openPrize(prize));
            container.addView(row);
        }
    }

    private void openPrize(PrizeDto prize) {
        Bundle bundle = new Bundle();
        putRemoteDtoToExtras(bundle, Constants.EXTRA_PRIZE_STRING, prize);
        if (!TextUtils.isEmpty(mScreenName)) {
            bundle.putString("extraScreenTitle", mScreenName);
        }
        openIntent(PrizeDetailActivity.class, bundle);
    }

    private void requestPointTransactions() {
        showLoading();

        new PointTransactionDto().get("socio/transaccionesPuntos", PointTransactionDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message,
                                              String total, JSONObject json) {
                hideLoading();
                showPointTransactions(response);
            }

            @Override
            public void remoteDtoServerError(String status, int code, String errorMessage) {
                hideLoading();
                showFinishingErrorDialog(errorMessage);
            }
        });
    }

    private void requestPrizes() {
        new PrizeDto().getAndCache("premio/list", PrizeDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message,
                                              String total, JSONObject json) {
                showPrizes(response);
            }

            @Override
            public void remoteDtoServerError(String status, int code, String errorMessage) {
                showFinishingErrorDialog(errorMessage);
            }
        });
    }
}
