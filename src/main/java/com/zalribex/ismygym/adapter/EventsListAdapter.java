/*
 * RecyclerView adapter that shows events as rows and redraws them all when setEvents swaps the
 * list. Each row shows a title plus the day and month name. An event with a schedule activity also
 * shows its price in the selected center's currency, its free spots, one availability icon and a
 * nested grid of reservation avatars chosen by the activity's protocol. Any other event shows its
 * description, greys the price and spots, and hides the activity block. Row clicks go to the
 * EventListener given to the constructor.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EventDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.enums.ReservationInfoProtocol;
import com.zalribex.ismygym.partials.ReservationAvatarView;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventsListAdapter extends RecyclerView.Adapter<EventsListAdapter.EventRowViewHolder>
{
    private Context mContext;
    /**
     * Null until setEvents is called, and getItemCount reports 0 for null; the caller's list is
     * kept, not copied.
     */
    private List<EventDto> mData;
    private LayoutInflater mInflater;
    private EventListener mEventClickListener;
    private ReservationAvatarView.AvatarClickListener mAvatarClickListener;

    public interface EventListener
    {
        void onEventClick(EventDto event);
    }

    public EventsListAdapter(Context context, EventListener eventClickListener, ReservationAvatarView.AvatarClickListener avatarClickListener)
    {
        mContext = context;
        mEventClickListener = eventClickListener;
        mAvatarClickListener = avatarClickListener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public EventRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {

        // attachToRoot is false because RecyclerView attaches the row itself.
        return new EventRowViewHolder(mInflater.inflate(R.layout._row_event, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull EventRowViewHolder holder, int position)
    {
        EventDto event = mData.get(position);
        holder.setEvent(event);
    }

    @Override
    public int getItemCount()
    {
        return mData != null ? mData.size() : 0;
    }

    /**
     * notifyDataSetChanged rebinds every row; later edits to the same list need another call to be
     * shown.
     */
    public void setEvents(List<EventDto> events)
    {
        mData = events;
        notifyDataSetChanged();
    }

    public List<EventDto> getEvents()
    {
        return mData;
    }

    class EventRowViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * AQuery wraps the row; each aq.id(...) selects the view that the chained call then
         * changes.
         */
        private AQuery aq;

        public EventRowViewHolder(View itemView)
        {
            super(itemView);

            aq = new AQuery(itemView);
        }

        void setEvent(final EventDto event)
        {
                aq.id(R.id.textNombreEvento).text(event.getTitle());
                // Calendar.setTime dereferences the date, so an event without a date throws here.
                Date date = event.getDate();
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int dia = c.get(Calendar.DAY_OF_MONTH);
                aq.id(R.id.textDiaEvento).text("" + dia);
                // Calendar.MONTH is zero-based, so January looks up "mes0" and December "mes11".
                aq.id(R.id.textMesEvento).text(AppUtils.getString("mes" + (c.get(Calendar.MONTH))));

                ScheduleActivityDto scheduleActivity = event.getScheduleActivity();

                if(scheduleActivity != null)
                {
                    aq.id(R.id.textDescripcionEvento).gone();

                    CenterDto center = PreferenceUtils.getSelectedCenter();
                    // Stays empty when no center is selected, so the price is shown without a
                    // symbol.
                    String currency = "";

                    if (center != null)
                    {
                        currency = center.getCurrencySymbol();
                    }

                    double price = scheduleActivity.getPrice();

                    // A whole price such as 12.0 is passed as the int 12 to precio_euros, while
                    // 12.5 goes to precio_euros_decimales unchanged.
                    if (price % 1 == 0)
                    {
                        aq.id(R.id.textPrice).text(mContext.getString(R.string.precio_euros, ((int) price)) + currency);
                    }
                    else
                    {
                        aq.id(R.id.textPrice).text(mContext.getString(R.string.precio_euros_decimales, price) + currency);
                    }

                    // Free spots are capacity minus reserved, e.g. 20 - 17 = 3; the result is not
                    // clamped at zero.
                    aq.id(R.id.textSpots).text(String.valueOf(scheduleActivity.getCapacity() - scheduleActivity.getReservedSpots()));

                    // The layout's dark text, which a row that showed a plain event had greyed.
                    int colorDark = mContext.getResources().getColor(R.color.dark_text);
                    aq.id(R.id.textPrice).textColor(colorDark);
                    aq.id(R.id.textSpots).textColor(colorDark);

                    aq.id(R.id.imageViewMoney).visible();
                    aq.id(R.id.imageViewPerson).visible();
                    aq.id(R.id.imageViewArrow).visible();


                    // Exactly one of the three icons stays visible, in priority order: available,
                    // then wait list, then not available.
                    if(scheduleActivity.isAvailable())
                    {
                        aq.id(R.id.iconAvailable).visible();
                        aq.id(R.id.iconWaitListAvailable).gone();
                        aq.id(R.id.iconNotAvailable).gone();
                    }
                    else
                    {
                        aq.id(R.id.iconAvailable).gone();

                        if(scheduleActivity.isWaitListAvailable())
                        {
                            aq.id(R.id.iconWaitListAvailable).visible();
                            aq.id(R.id.iconNotAvailable).gone();
                        }
                        else
                        {
                            aq.id(R.id.iconWaitListAvailable).gone();
                            aq.id(R.id.iconNotAvailable).visible();
                        }
                    }

                    // Each bind gives the nested grid a new adapter and layout manager built from
                    // this event's reservations.
                    RecyclerView recyclerViewAvatars = (RecyclerView) itemView.findViewById(R.id.avatarsRecyclerView);

                    ActivityDto activity = scheduleActivity.getActivity();

                    if(activity.getReservationInfoProtocol() != null)
                    {
                        // Only SHOW_AVATAR_AND_PROFILE sets showProfile, which the avatar adapter
                        // receives along with the click listener.
                        boolean showProfile = activity.getReservationInfoProtocol().equals(ReservationInfoProtocol.SHOW_AVATAR_AND_PROFILE);

                        ReservationAvatarsAdapter adapter = new ReservationAvatarsAdapter(mContext, scheduleActivity.getReservations(), showProfile, mAvatarClickListener);

                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, Constants.NUMBER_OF_AVATAR_COLUMNS);

                        // Any protocol value other than the three handled cases leaves the grid's
                        // visibility as the previous binding set it.
                        switch (activity.getReservationInfoProtocol())
                        {

                            case SHOW_NOTHING:
                                recyclerViewAvatars.setVisibility(View.GONE);
                                break;
                            case SHOW_AVATAR:
                            case SHOW_AVATAR_AND_PROFILE:
                                recyclerViewAvatars.setVisibility(View.VISIBLE);
                                recyclerViewAvatars.setLayoutManager(layoutManager);
                                recyclerViewAvatars.setAdapter(adapter);
                                recyclerViewAvatars.setItemAnimator(new DefaultItemAnimator());
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                    else
                    {
                        recyclerViewAvatars.setVisibility(View.GONE);
                    }

                    aq.id(R.id.layoutActivity).visible();
                }
                else
                {
                    // The recycled row may still show activity data, so the description is set and
                    // made visible again here.
                    aq.id(R.id.textDescripcionEvento).text(event.getDescription()).visible();

                    int colorGrey = mContext.getResources().getColor(R.color.grey_text);

                    aq.id(R.id.textPrice).textColor(colorGrey);
                    aq.id(R.id.textSpots).textColor(colorGrey);

                    // Hiding the activity block also hides the price, spots and icons that an
                    // earlier activity binding set.
                    aq.id(R.id.layoutActivity).gone();
                }

            // Check event click listener
            if (mEventClickListener != null)
            {
                // The listener captures this row's event and is replaced on every bind, so a
                // recycled row never reports an old event.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mEventClickListener.onEventClick(event);
                    }
                });
            }
            else
            {
                // With no listener, any earlier click handler is cleared.
                itemView.setOnClickListener(null);
            }
        }
    }
}
