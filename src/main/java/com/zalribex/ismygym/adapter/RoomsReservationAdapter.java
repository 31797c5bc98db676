/*
 * Renders a flat list of ScheduleActivityDto in which the shape of each item picks its row type.
 * getItemViewType maps a null item to the info row, an item without an activity to a room header
 * or a gap, and anything else to an activity. onCreateViewHolder builds a TextHolder for the three
 * text rows and a ReservationActivityView for activities, and onBindViewHolder fills them in. The
 * info row takes its text from the centre selected in PreferenceUtils at bind time, not from the
 * item.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.partials.ReservationActivityView;
import com.zalribex.ismygym.partials.ReservationAvatarView;
import com.zalribex.ismygym.utils.PreferenceUtils;

import java.util.List;

/**
 * One day's slots grouped by room. An item with a room and no activity is the room's header, an
 * empty item is a gap between slots, and a null item is the centre's reservation info.
 */
public class RoomsReservationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the ids that getItemViewType returns. In onCreateViewHolder, any id other than the
     * header, separator and info ids falls to the default branch and becomes an activity row.
     */
    private final int ITEM_TYPE_ACTIVITY = 1;
    private final int ITEM_TYPE_HEADER = 2;
    private final int ITEM_TYPE_SEPARATOR = 3;
    private final int ITEM_TYPE_INFO = 4;

    private Context context;
    private List<ScheduleActivityDto> items;
    private ReservationActivityView.ReservationActivityClickListener clickListener;
    private ReservationAvatarView.AvatarClickListener avatarClickListener;

    public RoomsReservationAdapter(Context context, List<ScheduleActivityDto> items, ReservationActivityView.ReservationActivityClickListener clickListener,
                                   ReservationAvatarView.AvatarClickListener avatarClickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.avatarClickListener = avatarClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                return new TextHolder(inflater.inflate(R.layout.view_room_header, parent, false), R.id.textNombreSala);
            case ITEM_TYPE_SEPARATOR:
                return new TextHolder(inflater.inflate(R.layout.view_reservation_separator, parent, false), R.id.textRow);
            case ITEM_TYPE_INFO:
                return new TextHolder(inflater.inflate(R.layout.view_reservation_center_info, parent, false), R.id.textRow);
            // Reached for ITEM_TYPE_ACTIVITY. Both listeners are given to the activity holder
            // once, when it is created, rather than on each bind.
            default:
                View view = inflater.inflate(R.layout.view_reservation_activity, parent, false);
                return new ReservationActivityView(view, context, clickListener, avatarClickListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ScheduleActivityDto item = items.get(position);
        // The type is recomputed from the same item, so each cast below matches the holder that
        // onCreateViewHolder built for that type. Separators have no case because they have
        // nothing to bind.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_HEADER:
                ((TextHolder) holder).text.setText(item.getRoom().getFullRoomName());
                break;
            case ITEM_TYPE_INFO:
                CenterDto center = PreferenceUtils.getSelectedCenter();
                ((TextHolder) holder).text.setText(center != null ? center.getReservationsInfo() : null);
                break;
            case ITEM_TYPE_ACTIVITY:
                ((ReservationActivityView) holder).bind(item, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Worked example: the list [null, {room A}, {room A, yoga}, {}] gives INFO, HEADER,
        // ACTIVITY, SEPARATOR. The order of the checks matters, since a null item must be caught
        // before getActivity is called on it.
        ScheduleActivityDto item = items.get(position);
        if (item == null) {
            return ITEM_TYPE_INFO;
        } else if (item.getActivity() == null) {
            return item.getRoom() != null ? ITEM_TYPE_HEADER : ITEM_TYPE_SEPARATOR;
        }
        return ITEM_TYPE_ACTIVITY;
    }

    /**
     * Holder for the header, gap and info rows; the gap has no text.
     */
    static class TextHolder extends RecyclerView.ViewHolder {
        TextView text;

        TextHolder(View itemView, int textId) {
            super(itemView);
            text = (TextView) itemView.findViewById(textId);
        }
    }
}
