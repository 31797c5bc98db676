/*
 * Shows the cart held by the parent class as LiveData (getCartProducts) in a RecyclerView, keeps
 * the total and buy button in step with it through an observer, and loads the pickup zones into a
 * spinner. Buying posts the selected zone's id and each product's id and quantity. If the response
 * carries a payment URL, the URL and order title are stored, the cart is emptied and the
 * payment-mode dialog is shown; proceedWithOnlinePayment then fills the stored URL and starts the
 * web payment. The zone JSON array and the spinner share positions, and the screen finishes when
 * the payment activity returns.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.base.ShopParentActivity;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.PurchasableProductDto;
import com.zalribex.ismygym.interfaces.CartClickListener;
import com.zalribex.ismygym.partials.CartProductViewHolder;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shopping cart: its products with a remove button, the total and the zone to collect the
 * order in. Buying places the order (tienda/comprar) and goes on to its payment page.
 */
public class ShopCartActivity extends ShopParentActivity implements CartClickListener {

    private RecyclerView.Adapter<CartProductViewHolder> mAdapter;
    private Spinner mSpinnerZones;
    /**
     * Zones as the server returned them, in spinner order; it starts empty, so buy finds no zone
     * before they load.
     */
    private JSONArray mZones = new JSONArray();
    /**
     * Payment URL template of the last placed order, with markers for the payment method and
     * promotional code; set in buy before the payment-mode dialog is shown.
     */
    private String mPaymentUrl;
    private String mOrderTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);

        mAdapter = new RecyclerView.Adapter<CartProductViewHolder>() {
            @NonNull
            @Override
            public CartProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ShopCartActivity.this).inflate(R.layout._row_cart_product, parent, false);
                return new CartProductViewHolder(view, ShopCartActivity.this, ShopCartActivity.this);
            }

            @Override
            public void onBindViewHolder(@NonNull CartProductViewHolder holder, int position) {
                // Rows read the LiveData's current value on each bind and count, so the adapter
                // keeps no copy of the cart.
                holder.bind(getCartProducts().getValue().get(position));
            }

            @Override
            public int getItemCount() {
                return getCartProducts().getValue().size();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerCart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        mSpinnerZones = findViewById(R.id.spinnerZones);
        aq.id(R.id.labelZone).text(AppUtils.getString("selecciona_ubicacion"));
        aq.id(R.id.textTotalPrice).text(AppUtils.getString("precio_total"));
        aq.id(R.id.btnBuy).text(AppUtils.getString("pago")).clicked(v -> buy());

        // Every change of the cart redraws the rows and the total.
        getCartProducts().observe(this, products -> updateCart(products));

        // The zone request runs once, when the screen is created.
        requestZones();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Paid or not, the order is placed: an unpaid one waits among the pending payments.
        if (requestCode == Constants.REQUEST_CODE_ONLINE_PAYMENT) {
            finish();
        }
    }

    @Override
    protected void onShopClicked() {
        // Already in the cart.
    }

    @Override
    public void onCartProductClicked(PurchasableProductDto product) {
        // A row's click removes its product through the parent's removeProduct.
        removeProduct(product);
    }

    @Override
    protected void proceedWithOnlinePayment(String paymentMode, String promotionalCode) {
        // Every occurrence of the method marker becomes the chosen mode, and a null promotional
        // code becomes an empty string, so neither marker is left in the URL.
        String paymentUrl = mPaymentUrl.replace(Constants.PAY_METHOD_REPLACABLE_STRING, paymentMode);
        paymentUrl = paymentUrl.replace(Constants.PROMOTIONAL_CODE_REPLACABLE_STRING, promotionalCode != null ? promotionalCode : "");
        startWebPaymentActivity(paymentUrl,
                String.format(AppUtils.getString("pago_pendiente_ok"), mOrderTitle),
                String.format(AppUtils.getString("pago_pendiente_ko"), mOrderTitle));
    }

    private void updateCart(List<PurchasableProductDto> products) {
        mAdapter.notifyDataSetChanged();
        // The total is the sum of quantity × price, e.g. 2 × 3.5 plus 1 × 10 gives 17.0, formatted
        // with the precio_euros_decimales template.
        float total = 0;
        for (PurchasableProductDto product : products) {
            total += product.getQuantity() * product.getPrice();
        }
        aq.id(R.id.textTotalPriceNumber).text(String.format(AppUtils.getString("precio_euros_decimales"), total));
        // With an empty cart the buy button is hidden, so buy cannot be started from it on an
        // empty cart.
        aq.id(R.id.btnBuy).visibility(products.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void requestZones() {
        showLoading();
        new EmptyDto().get(Constants.ENDPOINT_GET_SHOP_ZONES, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject json) {
                hideLoading();
                // No DTO class is passed, so the zones are read from the raw JSON's data array; a
                // missing array gives no zones, and each zone's nombre, or an empty string,
                // becomes its spinner label.
                mZones = json.optJSONArray("data") != null ? json.optJSONArray("data") : new JSONArray();
                List<String> names = new ArrayList<>();
                for (int i = 0; i < mZones.length(); i++) {
                    names.add(ZSRemoteDto.optString(mZones.optJSONObject(i), "nombre", ""));
                }
                mSpinnerZones.setAdapter(new ArrayAdapter<>(ShopCartActivity.this, R.layout._purchasable_product_spinner_item, names));
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                hideLoading();
                showFinishingErrorDialog(message);
            }
        });
    }

    private void buy() {
        Map<String, Object> params = new HashMap<>();
        // The selected spinner position indexes mZones; with no zones optJSONObject returns null
        // and -1 is sent as the zone id.
        JSONObject zone = mZones.optJSONObject(mSpinnerZones.getSelectedItemPosition());
        params.put("id_zona", zone != null ? zone.optLong("id") : -1);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (PurchasableProductDto product : getCartProducts().getValue()) {
            Map<String, Object> line = new HashMap<>();
            line.put("id", product.getId());
            line.put("cantidad", product.getQuantity());
            lines.add(line);
        }
        params.put("productos", lines);

        showLoading();
        new EmptyDto().post(Constants.ENDPOINT_POST_BUY_PRODUCT, params, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject json) {
                hideLoading();
                // The order is the first object of the response's data array; any missing level
                // gives a null order and so no payment URL.
                JSONArray items = json.optJSONArray("data");
                JSONObject order = items != null ? items.optJSONObject(0) : null;
                String paymentUrl = ZSRemoteDto.optString(order, "url_pago", null);
                // No order without its payment URL: the server says why (a product out of stock...).
                if (TextUtils.isEmpty(paymentUrl)) {
                    showDismissableInfoDialog(message);
                    return;
                }
                mPaymentUrl = paymentUrl;
                mOrderTitle = ZSRemoteDto.optString(order, "titulo", "");
                // The order is placed: the cart is done with, and the order is paid next.
                getCartProducts().setValue(new ArrayList<>());
                // The payment URL is kept in mPaymentUrl until a mode is chosen in this dialog.
                showSelectPaymentModeDialog(null);
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                hideLoading();
                showDismissableInfoDialog(message);
            }
        });
    }
}
