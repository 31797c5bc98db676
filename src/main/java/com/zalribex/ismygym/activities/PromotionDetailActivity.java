/*
 * Shows one promotion, rebuilt with Gson from the JSON string in the "extraPromotionString" extra:
 * its title, an image loaded to fill the width, and a description whose links use the app's
 * secondary color. A missing, empty or unparseable extra finishes the screen and shows a toast
 * with the generic error text.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.PromotionDto;
import com.zalribex.ismygym.utils.AppUtils;

public class PromotionDetailActivity extends MenuNotificationsParentActivity {

    /**
     * ****************************
     * ANDROID ACTIVITY LIFE CYCLE
     * ****************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_detail);
        setupPromotion();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("promociones");
    }

    /**
     * *****************
     * PRIVATE METHODS
     * *****************
     */
    private void setupPromotion() {
        String promotionString = getIntent().getStringExtra("extraPromotionString");
        if (!TextUtils.isEmpty(promotionString)) {
            PromotionDto promotion = new Gson().fromJson(promotionString, PromotionDto.class);
            if (promotion != null) {
                aq.id(R.id.textTituloPromocion).text(promotion.getTitle());
                AppUtils.loadImageFillWidth(this, promotion.getImageUrl(), aq.id(R.id.imageDetallePromocion).getImageView());
                // The link color is set on the description's TextView after its text, so any links
                // in the description take the secondary color.
                aq.id(R.id.textDescripcionPromocion).text(promotion.getDescription()).getTextView().setLinkTextColor(AppUtils.getSecondaryColor(this));
            } else {
                // The screen is asked to finish first and the toast follows, in both error
                // branches.
                finish();
                showToast(AppUtils.getString("error_descripcion"));
            }
        } else {
            finish();
            showToast(AppUtils.getString("error_descripcion"));
        }
    }
}
