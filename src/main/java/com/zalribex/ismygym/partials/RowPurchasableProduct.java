/*
 * Fills a shop row with a product's thumbnail, name and price, and keeps the product so the list
 * can read it back with getProduct.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.PurchasableProductDto;
import com.zalribex.ismygym.utils.AppUtils;

/**
 * Row for one product of the shop: thumbnail, name and unit price.
 */
public class RowPurchasableProduct extends LinearLayout {

    private PurchasableProductDto product;
    private AQuery aq;

    public RowPurchasableProduct(Context context, AttributeSet attrs) {
        super(context, attrs);
        aq = new AQuery(this);
    }

    public PurchasableProductDto getProduct() {
        return product;
    }

    public void set(PurchasableProductDto product) {
        this.product = product;
        // AQuery loads the thumbnail from its URL into the image view.
        aq.id(R.id.imageProduct).image(product.getImagenMiniURL());
        aq.id(R.id.textName).text(product.getName());
        // The price is formatted with the translated precio_euros_decimales template, which takes
        // the raw price as its only argument.
        aq.id(R.id.textPrice).text(String.format(AppUtils.getString("precio_euros_decimales"), product.getPrice()));
    }
}
