/*
 * Binds one EventDto into a recycled list row through the aq view helper and the context inherited
 * from ZSViewHolder. The three-argument setupItem always fills the title, day and month. If the
 * event has a ScheduleActivityDto, it shows the activity block: the price in the selected center's
 * currency, the free spots, an availability icon and a grid of reservation avatars. Otherwise it
 * shows the description and hides that block. Rows are reused, so each branch sets visibility and
 * text colors explicitly, and the click listener is set or cleared on every bind.
 */
package com.zalribex.ismygym.holders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.EventsListAdapter;
import com.zalribex.ismygym.adapter.ReservationAvatarsAdapter;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EventDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.enums.ReservationInfoProtocol;
import com.zalribex.ismygym.partials.ReservationAvatarView;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.custom.ZSRecyclerView;

import java.util.Calendar;
import java.util.Date;

public class EventViewHolder extends ZSRecyclerView.ZSViewHolder<EventDto> {

    public EventViewHolder(View view, Context context) {
        super(view, context);
    }

    /**
     * This one-argument override binds nothing. Rows must go through the three-argument overload,
     * or they keep what the previous item left.
     */
    @Override
    public void setupItem(EventDto item) {

    }

    /**
     * A null eventClickListener clears the row's click handler. avatarClickListener is passed
     * unchanged to the avatar adapter.
     */
    public void setupItem(final EventDto event, final EventsListAdapter.EventListener eventClickListener,
            ReservationAvatarView.AvatarClickListener avatarClickListener) {
        aq.id(R.id.textNombreEvento).text(event.getTitle());
        // The date must be non-null, since Calendar.setTime dereferences it.
        Date date = event.getDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        aq.id(R.id.textDiaEvento).text("" + day);
        // Calendar.MONTH is zero-based, so the key runs from "mes0" to "mes11". A March date, for
        // example, looks up "mes2".
        aq.id(R.id.textMesEvento).text(AppUtils.getString("mes" + calendar.get(Calendar.MONTH)));

        ScheduleActivityDto scheduleActivity = event.getScheduleActivity();
        if (scheduleActivity != null) {

            aq.id(R.id.textDescripcionEvento).gone();

            // When no center is selected, the symbol stays empty and the price shows without one.
            String currencyType = "";
            CenterDto centerDto = PreferenceUtils.getSelectedCenter();
            if (centerDto != null) {
                currencyType = centerDto.getCurrencySymbol();
            }
            double price = scheduleActivity.getPrice();
            // price % 1 == 0 detects whole amounts so they format as an int. For example, 12.0
            // passes 12 to precio_euros, while 12.5 uses precio_euros_decimales. The currency
            // symbol is appended after either string.
            if (price % 1 == 0) {
                aq.id(R.id.textPrice).text(context.getString(R.string.precio_euros, (int) price) + currencyType);
            } else {
                aq.id(R.id.textPrice).text(context.getString(R.string.precio_euros_decimales, price) + currencyType);
            }
            // Free spots are capacity minus reserved spots; for example, 20 and 17 show 3.
            int vacancies = scheduleActivity.getCapacity() - scheduleActivity.getReservedSpots();
            aq.id(R.id.textSpots).text(String.valueOf(vacancies));
            // The layout's dark text, which a row that showed a plain event had greyed.
            int colorDark = context.getResources().getColor(R.color.dark_text);
            aq.id(R.id.textPrice).textColor(colorDark);
            aq.id(R.id.textSpots).textColor(colorDark);
            aq.id(R.id.imageViewMoney).visible();
            aq.id(R.id.imageViewPerson).visible();
            aq.id(R.id.imageViewArrow).visible();
            // Only one of the three status icons is left visible: available first, else the
            // wait-list icon if the wait list is open, else not available.
            if (scheduleActivity.isAvailable()) {
                aq.id(R.id.iconAvailable).visible();
                aq.id(R.id.iconWaitListAvailable).gone();
                aq.id(R.id.iconNotAvailable).gone();
            } else {
                aq.id(R.id.iconAvailable).gone();
                if(scheduleActivity.isWaitListAvailable()) {
                    aq.id(R.id.iconWaitListAvailable).visible();
                    aq.id(R.id.iconNotAvailable).gone();
                } else {
                    aq.id(R.id.iconWaitListAvailable).gone();
                    aq.id(R.id.iconNotAvailable).visible();
                }
            }

            RecyclerView avatarsRecyclerView = (RecyclerView) itemView.findViewById(R.id.avatarsRecyclerView);
            // The ActivityDto is dereferenced without a check, so a schedule activity must carry
            // one.
            ActivityDto activityDto = scheduleActivity.getActivity();
            if (activityDto.getReservationInfoProtocol() != null) {
                boolean showAvatarProfile = activityDto.getReservationInfoProtocol()
                        .equals(ReservationInfoProtocol.SHOW_AVATAR_AND_PROFILE);

                // A fresh adapter is built on every bind, so the grid shows only this event's
                // reservations. The profile flag is true only for SHOW_AVATAR_AND_PROFILE.
                ReservationAvatarsAdapter reservationAvatarsAdapter = new ReservationAvatarsAdapter(context,
                        scheduleActivity.getReservations(),
                        showAvatarProfile,
                        avatarClickListener);
                // Avatars are laid out eight per row
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, Constants.NUMBER_OF_AVATAR_COLUMNS);

                // Both avatar modes share one block and differ only in the flag given to the
                // adapter above. SHOW_NOTHING hides the grid.
                switch (activityDto.getReservationInfoProtocol()) {
                case SHOW_AVATAR:
                case SHOW_AVATAR_AND_PROFILE: {
                    avatarsRecyclerView.setVisibility(View.VISIBLE);

                    avatarsRecyclerView.setLayoutManager(gridLayoutManager);
                    avatarsRecyclerView.setAdapter(reservationAvatarsAdapter);
                    avatarsRecyclerView.setItemAnimator(new DefaultItemAnimator());

                    reservationAvatarsAdapter.notifyDataSetChanged();
                }
                    break;
                case SHOW_NOTHING:
                    avatarsRecyclerView.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
            } else {
                // With no protocol set, the avatar grid is hidden.
                avatarsRecyclerView.setVisibility(View.GONE);
            }
            aq.id(R.id.layoutActivity).visible();
        } else {
            // Without a schedule activity, the row shows the event's description and hides the
            // activity layout.
            aq.id(R.id.textDescripcionEvento).text(event.getDescription()).visible();
            int colorGrey = context.getResources().getColor(R.color.grey_text);
            aq.id(R.id.textPrice).textColor(colorGrey);
            aq.id(R.id.textSpots).textColor(colorGrey);
            aq.id(R.id.layoutActivity).gone();
        }

        // Setting or clearing the listener on each bind stops a recycled row from firing the
        // previous item's handler. The anonymous class captures this bind's event.
        if (eventClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventClickListener.onEventClick(event);
                }
            });
        } else {
            itemView.setOnClickListener(null);
        }
    }
}
