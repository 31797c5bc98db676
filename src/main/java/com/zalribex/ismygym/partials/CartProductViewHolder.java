/*
 * Holds the views of one cart row and fills them from a PurchasableProductDto: the thumbnail
 * through Glide, a line built from quantity, unit price and name, and the row total. The remove
 * icon's handler is set once in the constructor and reports whichever product the latest bind
 * stored, so one holder can be reused for many rows.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.PurchasableProductDto;
import com.zalribex.ismygym.interfaces.CartClickListener;
import com.zalribex.ismygym.utils.AppUtils;

public class CartProductViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageCartProduct;
    private TextView cartProductName;
    private PurchasableProductDto product;
    private ImageView imageRemoveProduct;
    private TextView textTotal;

    private Context context;

    public CartProductViewHolder(View itemView, final Context context, final CartClickListener listener){
        super(itemView);
        this.context = context;

        imageCartProduct = (ImageView) itemView.findViewById(R.id.imageCartProduct);
        cartProductName = (TextView) itemView.findViewById(R.id.labelCartProductName);
        textTotal = (TextView) itemView.findViewById(R.id.labelTotalPrice);
        imageRemoveProduct = (ImageView) itemView.findViewById(R.id.btnRemoveProduct);

        // The lambda reads the product field at click time rather than a value fixed now, so it
        // always reports the product from the most recent bind.
        imageRemoveProduct.setOnClickListener(v -> listener.onCartProductClicked(product));

    }

    public void bind(PurchasableProductDto product){
        this.product = product;

        Glide.with(context).load(product.getImagenMiniURL()).into(imageCartProduct);
        // The unit price is first formatted with the same euro pattern used for the total, then
        // passed as a string argument to the outer pattern together with the quantity and the
        // name.
        cartProductName.setText(String.format(AppUtils.getString("cantidad_precio_unidad_nombre_producto"), product.getQuantity(), String.format(AppUtils.getString("precio_euros_decimales"), product.getPrice()), product.getName()));
        // The total is quantity times unit price before formatting; for example, quantity 3 and
        // price 2.5 give 7.5.
        textTotal.setText(String.format(AppUtils.getString("precio_euros_decimales"), product.getQuantity()*product.getPrice()));
    }

}
