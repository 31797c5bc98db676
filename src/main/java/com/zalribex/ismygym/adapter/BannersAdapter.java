/*
 * Adapts a list of BannerDto to a RecyclerView. onCreateViewHolder inflates view_banner into a
 * BannerView, and onBindViewHolder hands that holder the banner at its position along with the one
 * shared click listener. The list is held by reference, not copied, and setBanners can swap it for
 * another.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.BannerDto;
import com.zalribex.ismygym.partials.BannerView;

import java.util.List;

/**
 * The banners of the main screen, one BannerView each.
 */
public class BannersAdapter extends RecyclerView.Adapter<BannerView> {

    private final Context context;
    /**
     * Not final so that setBanners can replace it. getItemCount dereferences it, so it must never
     * be null while the RecyclerView is attached.
     */
    private List<BannerDto> banners;
    private final BannerView.BannerClickListener clickListener;

    public BannersAdapter(Context context, List<BannerDto> banners, BannerView.BannerClickListener clickListener) {
        this.context = context;
        this.banners = banners;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public BannerView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BannerView(LayoutInflater.from(context).inflate(R.layout.view_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BannerView holder, int position) {
        // The same listener object goes to every holder, so a single listener handles taps on all
        // banners.
        holder.bind(banners.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * Observers are not notified; callers refresh the adapter themselves.
     */
    public void setBanners(List<BannerDto> banners) {
        this.banners = banners;
    }
}
