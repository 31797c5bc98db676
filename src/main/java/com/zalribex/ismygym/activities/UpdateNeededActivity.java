/*
 * Shows a screen telling the user that an update is needed, with the selected center's logo and a
 * button that opens the center's Google Play URL. setupLogo loads the logo with Glide and uses
 * AppUtils.getLogo() when there is no center, no logo URL, or the load fails. The button is bound
 * to btnIrAGooglePlayClicked by a method-name string.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;

public class UpdateNeededActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_needed);
        setupTexts();
        setupLogo();
    }

    private void setupTexts() {

        aq.id(R.id.labelNecesarioActualizar).text(AppUtils.getString("necesario_actualizar"));
        // The handler is bound by its name as a string, so renaming btnIrAGooglePlayClicked means
        // changing this string too.
        aq.id(R.id.btnIrAGooglePlay).text(AppUtils.getString("ir_a_google_play")).clicked(this, "btnIrAGooglePlayClicked");
        aq.id(R.id.btnIrAGooglePlay).textColor(AppUtils.getSecondaryColor(this));
    }

    private void setupLogo() {

        CenterDto center = PreferenceUtils.getSelectedCenter();

        // No center or an empty logo URL falls back to the app's own logo at once, without a
        // network load.
        if (center == null || TextUtils.isEmpty(center.getLogoUrl())) {

            aq.id(R.id.imageLogo).image(AppUtils.getLogo());
            aq.id(R.id.imageLogoText).gone();
            return;
        }

        // The text logo is hidden on both paths; only the image view is used.
        aq.id(R.id.imageLogoText).gone();

        Glide.with(this)
                .asBitmap()
                .load(center.getLogoUrl())
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        // The loaded bitmap replaces whatever the image view showed before.
                        aq.id(R.id.imageLogo).image(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                        // A failed download falls back to the same default logo as the no-URL
                        // case.
                        aq.id(R.id.imageLogo).image(AppUtils.getLogo());
                    }
                });
    }

    public void btnIrAGooglePlayClicked() {

        CenterDto center = PreferenceUtils.getSelectedCenter();

        // Without a center or a Google Play URL the tap does nothing.
        if (center != null && !TextUtils.isEmpty(center.getGooglePlayUrl())) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(center.getGooglePlayUrl()));
            startActivity(intent);
        }
    }
}
