/*
 * Shows one purchasable product that arrives as JSON in an intent extra, lets the user choose a
 * quantity from 1 up to the stock, and keeps a total price label in step with that choice. After
 * the user confirms, the product with that quantity goes into the cart held by ShopParentActivity
 * and the cart screen opens. onCreate parses the product and then either shows an error dialog
 * that closes the screen or builds the texts, the spinner and the add button. Two notification
 * observers are kept for different spans: purchase-ok from onCreate to onDestroy, no-internet only
 * between onResume and onPause. update sends each of them to its handler.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.base.ShopParentActivity;
import com.zalribex.ismygym.dto.PurchasableProductDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Observable;

public class ShopProductDetailsActivity extends ShopParentActivity implements View.OnClickListener {

    private PurchasableProductDto mProduct;
    private Spinner mSpinnerSelectUnits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_product_details);

        // Registered here and removed only in onDestroy, so a purchase-ok posted while another
        // screen is in front still closes this one.
        ZSNotificationCenter.getInstance().addObserver("notificationPurchaseOk", this);

        // 1. Se obtiene el producto
        String productJson = getIntent().getStringExtra("extraPurchasableProduct");
        // A missing or empty extra leaves mProduct null, which leads to the error branch below.
        if (!TextUtils.isEmpty(productJson)) {
            mProduct = new Gson().fromJson(productJson, PurchasableProductDto.class);
        }
        // 2. Se hace el setup de la pantalla
        if (mProduct == null) {
            // The dialog's button finishes the activity, and setupTexts and setupSpinners are
            // skipped because both dereference mProduct.
            showDialogMessage(AppUtils.getString("error"), AppUtils.getString("error_descripcion"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShopProductDetailsActivity.this.finish();
                }
            });
        } else {
            setupTexts();
            setupSpinners();

            // With zero stock the button gets the unavailable text, loses its click listener and
            // turns grey, so addToCart can't run; the spinner is still built, but with no items.
            if (mProduct.getStock() > 0) {
                aq.id(R.id.btnAddToCart).text(AppUtils.getString("add_al_carro")).clicked(this);
            } else {
                aq.id(R.id.btnAddToCart).text(AppUtils.getString("producto_no_disponible")).clicked(null).getView().setBackgroundColor(getResources().getColor(R.color.grey_reservations_disabled));
            }
        }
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
    protected void onDestroy() {
        super.onDestroy();
        ZSNotificationCenter.getInstance().removeObserver("notificationPurchaseOk", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // The cast assumes every object this observer receives is a ZSNotification.
        ZSNotification notification = (ZSNotification) data;
        if (notification.getNotification().equals("notificationPurchaseOk")) {
            finish();
        } else if (notification.getNotification().equals("notificationNoInternetConnection")) {
            openNoInternetConnection();
        }
    }

    // ----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnAddToCart) {
            addToCart();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Functional Methods
    // ----------------------------------------------------------------------------------------

    private void addToCart() {
        // The cast holds because the adapter contains only Integer values 1..stock, and the button
        // has a listener only when stock is above zero.
        final int quantity = (Integer) mSpinnerSelectUnits.getSelectedItem();
        // The translated template receives the quantity first and then the product name as its
        // format arguments.
        showDialogConfirm(String.format(AppUtils.getString("confirmar_producto_carrito"), quantity, mProduct.getName()), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The quantity is written to the DTO only after confirmation, so a cancelled
                // dialog leaves the product unchanged. Finishing before opening the cart keeps
                // this screen off the back stack.
                mProduct.setQuantity(quantity);
                ShopParentActivity.addProduct(mProduct);
                finish();
                openIntent(ShopCartActivity.class);
            }
        });
    }

    private void setupSpinners() {
        mSpinnerSelectUnits = (Spinner) findViewById(R.id.spinnerSelectUnits);

        // The array holds values 1..stock: stock 3 gives [1, 2, 3], and stock 0 gives an empty
        // array and an empty spinner.
        Integer[] choice = new Integer[mProduct.getStock()];
        for (int i = 1; i <= mProduct.getStock(); i++) {
            choice[i - 1] = i;
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, R.layout._purchasable_product_spinner_item, choice);
        mSpinnerSelectUnits.setAdapter(adapter);
        mSpinnerSelectUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateTotalPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Called directly so the total is filled in before the spinner reports any selection.
        updateTotalPrice();
    }

    private void setupTexts() {
        aq.id(R.id.image).image(mProduct.getImageURL());
        aq.id(R.id.textName).text(mProduct.getName());
        aq.id(R.id.textDescription).text(mProduct.getDescription());

        aq.id(R.id.textPriceUnit).text(AppUtils.getString("precio_por_unidad"));
        aq.id(R.id.textPriceUnitNumber).text(String.format(AppUtils.getString("precio_euros_decimales"), mProduct.getPrice()));
        aq.id(R.id.textTotalPrice).text(AppUtils.getString("precio_total"));
        aq.id(R.id.textSelectedUnits).text(AppUtils.getString("unidades"));

        aq.id(R.id.textPurchaseSummary).text(AppUtils.getString("detalles_producto"));
    }

    private float getTotalPrice() {
        int units = 0;
        // With an empty spinner getSelectedItem has no Integer to unbox, so units stays 0 and the
        // total is 0. For example, 2 units at a price of 12.5 give 25.0.
        if (mSpinnerSelectUnits.getCount() > 0) {
            units = (Integer) mSpinnerSelectUnits.getSelectedItem();
        }
        return units * mProduct.getPrice();
    }

    private void updateTotalPrice() {
        // Uses the same euro template as the unit price, which is filled with getTotalPrice().
        aq.id(R.id.textTotalPriceNumber).text(String.format(AppUtils.getString("precio_euros_decimales"), getTotalPrice()));
    }
}
