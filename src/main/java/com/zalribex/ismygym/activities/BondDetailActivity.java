/*
 * Shows one purchasable bond passed as JSON in an intent extra, lists its activities and starts
 * the online purchase. onCreate builds the list view before loadDetails, because loadDetails
 * reloads it. The buy button opens the promotional code dialog. proceedWithOnlinePayment then
 * fills the payment placeholders in the bond's buy URL and opens the web payment. A successful
 * result under request code 222 is passed back to the caller and closes this screen.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.PurchasableBondDto;
import com.zalribex.ismygym.partials.RowActivity;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class BondDetailActivity extends MenuNotificationsParentActivity {

    /**
     * Set only by loadDetails; proceedWithOnlinePayment and the detail setup read it.
     */
    private PurchasableBondDto mBond;
    /**
     * Same list instance the ZSListView reads through getData, so filling it and calling
     * reloadContenidos updates the rows.
     */
    private List<Object> mActivities;
    private ZSListView mListView;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_bono_detail);


        // Must run before loadDetails, which calls reloadContenidos on mListView.
        setupActivitiesList((RelativeLayout) findViewById(R.id.wrapperList));

        loadDetails();
    }

    @Override
    protected void onResume () {
        super.onResume();
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
    }

    @Override
    protected void onPause () {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update (Observable observable, Object data) {
        super.update(observable, data);

        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
            return;
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 222 is handled here. RESULT_OK propagates success and closes, while
        // any other result sets RESULT_CANCELED and keeps the screen open.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            else {
                setResult(RESULT_CANCELED);
            }
        }
    }

    @Override
    protected String getActionBarTitle () {
        return AppUtils.getString("comprar_bono");
    }

    private void loadDetails () {
        String strBond = getIntent().getStringExtra("extraBondString");
        if (TextUtils.isEmpty(strBond)) {
            showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
            return;
        }

        // Gson returns null for input such as the JSON literal null, hence the second check.
        mBond = new Gson().fromJson(strBond, PurchasableBondDto.class);

        if (mBond == null) {
            showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
            return;
        }

        setupDetails();

        // Assigned only here, so getData returns null until loadDetails reaches this line.
        mActivities = new ArrayList<>();

        if (mBond.isAllActivities()) {
            aq.id(R.id.textAllActivities).visible().text(AppUtils.getString("bono_todas_actividades"));
        }
        else {
            // For bonds limited to certain activities, the bond's list is copied into the adapter
            // data and then reloaded.
            mActivities.addAll(mBond.getActivities());

            mListView.reloadContenidos();
        }
    }

    private void setupDetails () {
        aq.id(R.id.textName).text(mBond.getName());
        aq.id(R.id.textAvailableUnits).text(String.format(AppUtils.getString("sesiones_disponibles"), mBond.getAvailableUnits()));

        // Any value of zero or less counts as no expiry; for example, 0 shows the no-expiry text
        // instead of a day count.
        if (mBond.getDaysToExpire() > 0) {
            aq.id(R.id.textDays).text(String.format(AppUtils.getString("dias_duracion"), mBond.getDaysToExpire()));
        }
        else {
            aq.id(R.id.textDays).text(AppUtils.getString("no_caduca"));
        }

        if (mBond.isMoneyBack()) {
            aq.id(R.id.textMoneyBack).text(AppUtils.getString("bono_reembolso"));
        }
        else {
            aq.id(R.id.textMoneyBack).text(AppUtils.getString("bono_no_reembolso"));
        }

        String description = mBond.getDescription();
        // The description is set and made visible only when it is non-empty; otherwise the view
        // keeps its layout state.
        if (!TextUtils.isEmpty(description)) {
            aq.id(R.id.textDescription).text(description).visible();
        }

        aq.id(R.id.textActividades).text(AppUtils.getString("actividades_disponibles"));
        aq.id(R.id.btnComprarBono).text(AppUtils.getString("comprar_bono")).clicked(v -> btnBuyBondClicked());
    }

    private void setupActivitiesList (final RelativeLayout wrapperList) {
        mListView = new ZSListView(this) {

            @Override
            public int[] getListViewItemLayoutIds () {
                return new int[]{R.layout._row_activity};
            }

            @Override
            public void bindDataList (AQuery aq, Object data, int position, View view, ViewGroup parent) {
                ((RowActivity) view).setActivity((ActivityDto) data);
            }

            @Override
            public void onRefresh (ZSListView listView) {
                //nothing
            }

            @Override
            public void onSelectedItem (Object data, View view, int position, long id) {
                Bundle extras = new Bundle();
                // Serializes the tapped activity so ActivityDetailActivity can rebuild it from the
                // extra.
                extras.putString("extraActivityString", new Gson().toJson(data, ActivityDto.class));
                extras.putString("extraScreenTitle", AppUtils.getString("item_servicios"));
                openIntent(ActivityDetailActivity.class, extras);
            }

            @Override
            public List<Object> getData () {
                return mActivities;
            }

            @Override
            public void loadNextPageList (Object lastObject, int currentPage) {
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper () {
                return wrapperList;
            }
        };

        //Header
        View header = LayoutInflater.from(this).inflate(R.layout._buy_bond_header, mListView, false);
        // Header and footer are inflated against the list without being attached, then added as
        // header and footer views.
        mListView.addHeaderView(header);

        //Footer
        View footer = LayoutInflater.from(this).inflate(R.layout._buy_bond_footer, mListView, false);
        mListView.addFooterView(footer);
    }

    private void btnBuyBondClicked () {
        // Passes null to the parent's dialog, which then continues through
        // proceedWithOnlinePayment.
        showEnterPromotionalCodeDialog(null);
    }

    @Override
    protected void proceedWithOnlinePayment (String paymentMethod, String promotionalCode) {
        String buyUrl = mBond.getBuyUrl();

        // An empty buy URL makes the purchase do nothing, with no message shown.
        if (!TextUtils.isEmpty(buyUrl)) {
            buyUrl = buyUrl.replace("#formaPago#", paymentMethod);
            // A null promo code becomes an empty string. For example,
            // "pay=#formaPago#&c=#codigoPromocional#" with "card" and null gives "pay=card&c=".
            buyUrl = buyUrl.replace("#codigoPromocional#", promotionalCode == null ? "" : promotionalCode);

            String successMessage = String.format(AppUtils.getString("compra_bono_ok"), mBond.getName());
            String failureMessage = String.format(AppUtils.getString("compra_bono_ko"), mBond.getName());

            // Passes the bond-specific success and failure texts to show once the web payment
            // finishes.
            startWebPaymentActivity(buyUrl, successMessage, failureMessage);
        }
    }
}
