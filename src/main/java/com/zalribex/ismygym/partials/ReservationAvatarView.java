/*
 * Binds one booked person's avatar. The constructor keeps the context, the profile flag and the
 * listener, and registers the holder as the row's click handler once. bind stores the current user
 * and loads the thumbnail with Glide. Clicks read the stored user, so they rely on bind having
 * run.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.UsuarioDto;

/**
 * Holder for the avatar of one person who booked a slot. A tap reports the person and whether the
 * activity lets others open the profile.
 */
public class ReservationAvatarView extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface AvatarClickListener {
        void onAvatarClicked(UsuarioDto user, boolean openProfile);
    }

    private Context context;
    private ImageView imageAvatar;
    private boolean showProfile;
    private AvatarClickListener clickListener;
    private UsuarioDto user;

    public ReservationAvatarView(View itemView, Context context, boolean showProfile, AvatarClickListener clickListener) {
        super(itemView);
        this.context = context;
        this.showProfile = showProfile;
        this.clickListener = clickListener;
        imageAvatar = (ImageView) itemView.findViewById(R.id.imageAvatar);
        itemView.setOnClickListener(this);
    }

    public void bind(UsuarioDto user) {
        // Stored so that onClick reports whoever is bound now. Before the first bind, user is null
        // and a tap passes null.
        this.user = user;
        // The person placeholder is shown while the thumbnail loads.
        Glide.with(context).load(user.getAvatarThumbnailUrl()).placeholder(R.drawable.person_placeholder).into(imageAvatar);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // showProfile is fixed for each holder when it is built, so every tap on this holder
            // reports the same flag.
            clickListener.onAvatarClicked(user, showProfile);
        }
    }
}
