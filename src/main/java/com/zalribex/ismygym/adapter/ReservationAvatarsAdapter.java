/*
 * Binds a list of UsuarioDto to ReservationAvatarView cells. Each holder receives the context, the
 * showProfile flag and the click listener when it is created, and onBindViewHolder only passes it
 * the user for its position.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.partials.ReservationAvatarView;

import java.util.List;

/**
 * The avatars of the people who booked a slot, one cell each.
 */
public class ReservationAvatarsAdapter extends RecyclerView.Adapter<ReservationAvatarView> {

    private Context context;
    private List<UsuarioDto> users;
    /**
     * Fixed at construction and given to each holder in onCreateViewHolder, so changing it would
     * need a new adapter.
     */
    private boolean showProfile;
    private ReservationAvatarView.AvatarClickListener clickListener;

    public ReservationAvatarsAdapter(Context context, List<UsuarioDto> users, boolean showProfile, ReservationAvatarView.AvatarClickListener clickListener) {
        this.context = context;
        this.users = users;
        this.showProfile = showProfile;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ReservationAvatarView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_reservation_avatar, parent, false);
        return new ReservationAvatarView(view, context, showProfile, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ReservationAvatarView holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. The RecyclerView then asks for no positions, so users.get
        // is never reached.
        return users != null ? users.size() : 0;
    }
}
