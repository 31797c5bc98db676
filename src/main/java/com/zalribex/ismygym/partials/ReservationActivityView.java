/*
 * Fills one recycler row with a scheduled activity: price with the selected center's currency
 * symbol, free spots, start and end time, one status icon, the activity title and a grid of
 * reservation avatars. The constructor looks up each child view once and registers the holder as
 * the root layout's click listener. bind then rewrites those views for the item at hand. A tap on
 * the row hands the last bound ScheduleActivityDto to the supplied listener. Holders are reused,
 * so the branches in bind hide views as well as show them, and a recycled row does not keep the
 * previous item's icons or layout.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.ReservationAvatarsAdapter;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.enums.ReservationInfoProtocol;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;

public class ReservationActivityView extends RecyclerView.ViewHolder implements View.OnClickListener {

    //Clase recycler view para listar actividades con el objeto ScheduleActivityDto


    private Context context;

    /**
     * Receives the bound schedule activity when the row's root layout is tapped; onClick below is
     * its only caller here.
     */
    public interface ReservationActivityClickListener {
        void onReservationActivityClick(ScheduleActivityDto scheduleActivity);
    }

    private ReservationActivityClickListener clickListener;
    /**
     * Not used directly by the holder; it is passed to each avatars adapter built in bind.
     */
    private ReservationAvatarView.AvatarClickListener avatarClickListener;
    /**
     * Item stored by the most recent bind. It stays null until bind runs, so a tap before that
     * passes null to the listener.
     */
    private ScheduleActivityDto scheduleActivity;

    private LinearLayout rootView;

    private TextView textActivityName;

    //The implementation of the layout in which the textViewHour only use 1 TextView
    private RelativeLayout layoutSameHour;
    private TextView textBigHour;
    private TextView textBigStartMinutes;
    private TextView textBigEndMinutes;

    //The implementation of the layout in which the textViewHour has 2 TextView
    private LinearLayout layoutDifferentHour;
    private TextView textStartHour;
    private TextView textEndHour;
    private TextView textStartMinutes;
    private TextView textEndMinutes;

    private ImageView availableIcon;
    private ImageView waitListAvailableIcon;
    private ImageView notAvailableIcon;
    private ImageView outOfDateIcon;
    private TextView textPrice;
    private TextView textSpots;
    private ImageView imageViewMoney;
    private ImageView imageViewMoneyDisabled;
    private ImageView imageViewPerson;
    private ImageView imageViewPersonDisabled;
    private ImageView imageViewArrow;

    private RecyclerView avatarsRecyclerView;


    public ReservationActivityView(View itemView, Context context, ReservationActivityClickListener clickListener, ReservationAvatarView.AvatarClickListener avatarClickListener) {
        super(itemView);
        this.context = context;
        this.clickListener = clickListener;
        this.avatarClickListener = avatarClickListener;
        rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
        textActivityName = (TextView) itemView.findViewById(R.id.textNombreActividad);
        layoutSameHour = (RelativeLayout) itemView.findViewById(R.id.layoutMismaHora);
        textBigHour = (TextView) itemView.findViewById(R.id.textHoraGrande);
        textBigStartMinutes = (TextView) itemView.findViewById(R.id.textMinutosComienzoGrande);
        textBigEndMinutes = (TextView) itemView.findViewById(R.id.textMinutosFinGrande);
        layoutDifferentHour = (LinearLayout) itemView.findViewById(R.id.layoutDistintaHora);
        textStartHour = (TextView) itemView.findViewById(R.id.textHoraComienzo);
        textEndHour = (TextView) itemView.findViewById(R.id.textHoraFin);
        textStartMinutes = (TextView) itemView.findViewById(R.id.textMinutosComienzo);
        textEndMinutes = (TextView) itemView.findViewById(R.id.textMinutosFin);
        availableIcon = (ImageView) itemView.findViewById(R.id.iconAvailable);
        waitListAvailableIcon = (ImageView) itemView.findViewById(R.id.iconWaitListAvailable);
        notAvailableIcon = (ImageView) itemView.findViewById(R.id.iconNotAvailable);
        outOfDateIcon = (ImageView) itemView.findViewById(R.id.iconOutOfDate);
        textPrice = (TextView) itemView.findViewById(R.id.textPrice);
        textSpots = (TextView) itemView.findViewById(R.id.textSpots);
        imageViewMoney = (ImageView) itemView.findViewById(R.id.imageViewMoney);
        imageViewMoneyDisabled = (ImageView) itemView.findViewById(R.id.imageViewMoneyDisabled);
        imageViewPerson = (ImageView) itemView.findViewById(R.id.imageViewPerson);
        imageViewPersonDisabled = (ImageView) itemView.findViewById(R.id.imageViewPersonDisabled);
        imageViewArrow = (ImageView) itemView.findViewById(R.id.imageViewArrow);

        avatarsRecyclerView = (RecyclerView) itemView.findViewById(R.id.avatarsRecyclerView);

        // Only the root layout is registered, so taps on any part of the row reach onClick through
        // this single view.
        rootView.setOnClickListener(this);
    }

    public void bind(ScheduleActivityDto activity, int position) {
        this.scheduleActivity = activity;

        // With no selected center the symbol stays empty, and prices show without a currency.
        CenterDto center = PreferenceUtils.getSelectedCenter();
        String currencySymbol = "";
        if (center != null) {
            currencySymbol = center.getCurrencySymbol();
        }

        double price = activity.getPrice();
        // price % 1 == 0 tests for a whole number. For example, 12.0 goes through the integer
        // format string, while 12.5 uses the decimal one. The currency symbol is appended after
        // the formatted text in both cases.
        if (price % 1 == 0) {
            textPrice.setText(context.getString(R.string.precio_euros, (int) price) + currencySymbol);
        } else {
            textPrice.setText(context.getString(R.string.precio_euros_decimales, price) + currencySymbol);
        }

        int capacidadTotal = activity.getCapacity();
        int capacidadReservada = activity.getReservedSpots();
        // Free spots are capacity minus reserved spots, so 20 and 14 show 6. No lower bound is
        // applied, so more reservations than capacity would show a negative number.
        int plazasLibres = capacidadTotal - capacidadReservada;
        textSpots.setText(plazasLibres + "");

        // Hours are the first two characters and minutes are characters 3 and 4 of each time
        // string, so an "HH:mm"-shaped value at least five characters long is expected. A shorter
        // string throws StringIndexOutOfBoundsException. For "10:00" and "10:45" the hour is "10"
        // and the minutes are "00" and "45".
        String startHour = activity.getStartHour().substring(0, 2);
        String endHour = activity.getEndHour().substring(0, 2);
        String startMinutes = activity.getStartHour().substring(3, 5);
        String endMinutes = activity.getEndHour().substring(3, 5);

        //Check if we can use the layout of a single hour of 2 hours different
        if (startHour.equals(endHour)) {
            // When both times share an hour, such as 10:00 to 10:45, one large "10" is shown with
            // both minute values. Exactly one of the two hour layouts is visible after bind.
            layoutSameHour.setVisibility(View.VISIBLE);
            layoutDifferentHour.setVisibility(View.GONE);

            textBigHour.setText(startHour);
            textBigStartMinutes.setText(startMinutes);
            textBigEndMinutes.setText(endMinutes);
        } else {
            // Different hours, such as 10:30 to 11:15, use the layout that shows both hours
            // separately.
            layoutSameHour.setVisibility(View.GONE);
            layoutDifferentHour.setVisibility(View.VISIBLE);

            textStartHour.setText(startHour);
            textEndHour.setText(endHour);
            textStartMinutes.setText(startMinutes);
            textEndMinutes.setText(endMinutes);
        }

        //Check if the activity is out of date
        ActivityDto activityDto = activity.getActivity();
        // Without an ActivityDto the title, status icons and avatar list are cleared, so they keep
        // nothing of what a previous bind set on this holder.
        if (activityDto != null) {

            // Out of date takes precedence over availability. Only the out-of-date icon shows,
            // whatever isAvailable or isWaitListAvailable return.
            if (activity.isDateOutOfLimits()) {
                outOfDateIcon.setVisibility(View.VISIBLE);
                availableIcon.setVisibility(View.GONE);
                waitListAvailableIcon.setVisibility(View.GONE);
                notAvailableIcon.setVisibility(View.GONE);
            } else {
                outOfDateIcon.setVisibility(View.GONE);

                //Check availability
                if (activity.isAvailable()) {
                    // The checks run in order: available, then wait list, then not available.
                    // Exactly one of the three icons ends up visible.
                    availableIcon.setVisibility(View.VISIBLE);
                    waitListAvailableIcon.setVisibility(View.GONE);
                    notAvailableIcon.setVisibility(View.GONE);
                } else {
                    availableIcon.setVisibility(View.GONE);

                    //Check if waitlist is available
                    if (activity.isWaitListAvailable()) {
                        waitListAvailableIcon.setVisibility(View.VISIBLE);
                        notAvailableIcon.setVisibility(View.GONE);
                    } else {
                        waitListAvailableIcon.setVisibility(View.GONE);
                        notAvailableIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            textActivityName.setText(activityDto.getTitle());

            //Check the reservationInfoProtocol of the activity to decide what to show
            if (activityDto.getReservationInfoProtocol() != null) {

                // Profile access is enabled only for SHOW_AVATAR_AND_PROFILE. The adapter receives
                // this flag together with the activity's reservations and the avatar click
                // listener.
                boolean isShowProfileEnabled = activityDto.getReservationInfoProtocol().equals(ReservationInfoProtocol.SHOW_AVATAR_AND_PROFILE);

                //Create the adapter of the recyclerview for showing the avatars
                ReservationAvatarsAdapter avatarsAdapter = new ReservationAvatarsAdapter(context, activity.getReservations(), isShowProfileEnabled, avatarClickListener);

                //Create a GridLayout Manager for the recyclerview with 8 columns
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, Constants.NUMBER_OF_AVATAR_COLUMNS);

                //Check the reservationInfoProtocol for the recyclerview
                switch (activityDto.getReservationInfoProtocol()) {
                    // SHOW_AVATAR and SHOW_AVATAR_AND_PROFILE do the same wiring here; they differ
                    // only in the flag already given to the adapter. Each bind sets a new adapter,
                    // layout manager and animator, replacing those left by the previous item.
                    case SHOW_AVATAR:
                        avatarsRecyclerView.setVisibility(View.VISIBLE);
                        avatarsRecyclerView.setLayoutManager(gridLayoutManager);
                        avatarsRecyclerView.setAdapter(avatarsAdapter);
                        avatarsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        avatarsAdapter.notifyDataSetChanged();
                        break;
                    case SHOW_AVATAR_AND_PROFILE:
                        avatarsRecyclerView.setVisibility(View.VISIBLE);
                        avatarsRecyclerView.setLayoutManager(gridLayoutManager);
                        avatarsRecyclerView.setAdapter(avatarsAdapter);
                        avatarsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        avatarsAdapter.notifyDataSetChanged();
                        break;
                    case SHOW_NOTHING:
                        avatarsRecyclerView.setVisibility(View.GONE);
                        break;
                }
            } else {
                // An activity without a reservation info protocol gets no avatar grid.
                avatarsRecyclerView.setVisibility(View.GONE);
            }
        } else {
            textActivityName.setText("");
            outOfDateIcon.setVisibility(View.GONE);
            availableIcon.setVisibility(View.GONE);
            waitListAvailableIcon.setVisibility(View.GONE);
            notAvailableIcon.setVisibility(View.GONE);
            avatarsRecyclerView.setVisibility(View.GONE);
        }

        // isDateOutOfLimits is checked again here, outside the ActivityDto check, so the greyed
        // look also applies when the activity itself is missing.
        if (activity.isDateOutOfLimits()) {
            //Lets grey out the texts for showing that the date of the activity is out of range
            int greyCompatColor = context.getResources().getColor(R.color.grey_reservations_disabled);

            // In the out-of-date case the title and the other texts get the same grey. In the
            // normal case the title is dark and the rest is grey.
            setColorToTexts(greyCompatColor, greyCompatColor);

            // The disabled money and person icons replace the normal ones, and the arrow is
            // hidden. The else branch reverses each of these.
            imageViewMoneyDisabled.setVisibility(View.VISIBLE);
            imageViewPersonDisabled.setVisibility(View.VISIBLE);
            imageViewMoney.setVisibility(View.GONE);
            imageViewPerson.setVisibility(View.GONE);

            imageViewArrow.setVisibility(View.GONE);

        } else {
            int darkTextColorCompat = context.getResources().getColor(R.color.dark_text);
            int greyTextColorCompat = context.getResources().getColor(R.color.grey_text);

            setColorToTexts(darkTextColorCompat, greyTextColorCompat);
            imageViewMoneyDisabled.setVisibility(View.GONE);
            imageViewPersonDisabled.setVisibility(View.GONE);
            imageViewMoney.setVisibility(View.VISIBLE);
            imageViewPerson.setVisibility(View.VISIBLE);

            imageViewArrow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // A tap is forwarded only when a listener was given and the tapped view is the root
        // layout.
        if (clickListener != null) {
            if (v == rootView) {
                clickListener.onReservationActivityClick(scheduleActivity);
            }
        }
    }

    /**
     * colorTitle applies only to the activity name. colorText goes to the price, the spots and the
     * time texts of both hour layouts, including the hidden one, so a later switch of layout keeps
     * the right colour.
     */
    private void setColorToTexts(int colorTitle, int colorText) {
        textActivityName.setTextColor(colorTitle);
        textBigHour.setTextColor(colorText);
        textBigStartMinutes.setTextColor(colorText);
        textBigEndMinutes.setTextColor(colorText);
        textStartHour.setTextColor(colorText);
        textEndHour.setTextColor(colorText);
        textStartMinutes.setTextColor(colorText);
        textEndMinutes.setTextColor(colorText);
        textPrice.setTextColor(colorText);
        textSpots.setTextColor(colorText);
    }
}
