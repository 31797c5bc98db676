/*
 * Shows the name, points, description and image of a prize read from the screen's extras.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;

import com.zalribex.ismygym.GlideApp;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.PrizeDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;

/**
 * One prize of the friend programme, received as JSON in EXTRA_PRIZE_STRING.
 */
public class PrizeDetailActivity extends MenuNotificationsParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_detail);

        PrizeDto prize = getRemoteDtoFromExtras(Constants.EXTRA_PRIZE_STRING, PrizeDto.class);
        // A missing or unreadable extra closes the screen before any view is bound.
        if (prize == null) {
            finish();
            return;
        }
        aq.id(R.id.labelName).text(prize.getName());
        // The prize's points are inserted into the localized puntos_reto format string.
        aq.id(R.id.labelPoints).text(String.format(AppUtils.getString("puntos_reto"), prize.getPoints()));
        aq.id(R.id.labelDescription).text(prize.getDescription());
        // Glide loads the image from the prize's URL into the imagePrize view.
        GlideApp.with(this).load(prize.getImageUrl()).into(aq.id(R.id.imagePrize).getImageView());
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("premios");
    }
}
