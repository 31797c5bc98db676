package com.zalribex.ismygym.interfaces;

import com.zalribex.ismygym.dto.PurchasableProductDto;

/**
 * A tap on a cart row's remove button.
 */
public interface CartClickListener {

    void onCartProductClicked(PurchasableProductDto product);
}
