/*
 * Binds a BannerDto to a recycled row. The constructor finds the image and title views once. bind
 * sets the title, asks Glide to load the image URL into the image view and attaches a click
 * handler that passes the banner on.
 */
package com.zalribex.ismygym.partials;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.BannerDto;

/**
 * A banner row: its image and title; the whole row is the click target.
 */
public class BannerView extends RecyclerView.ViewHolder {

    public interface BannerClickListener {
        void onBannerClick(BannerDto banner);
    }

    private final ImageView image;
    private final TextView title;

    public BannerView(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.imageBanner);
        title = itemView.findViewById(R.id.textBannerTitle);
    }

    public void bind(final BannerDto banner, final BannerClickListener listener) {
        title.setText(banner.getTitle());
        Glide.with(itemView.getContext()).load(banner.getImageUrl()).into(image);
        // Each bind replaces the previous listener, so a recycled row always reports the banner it
        // shows now. The null check runs at tap time, so with a null listener a tap does nothing.
        itemView.setOnClickListener(view -> {
            if (listener != null) listener.onBannerClick(banner);
        });
    }
}
