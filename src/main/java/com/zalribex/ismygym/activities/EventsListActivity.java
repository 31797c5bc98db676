/*
 * Lists the gym's events and sends a tapped event to EventDetailActivity as JSON. onCreate only
 * builds the recycler view over mData. onResume subscribes to the no-connection notification and
 * reloads "evento/list" each time the screen comes back, and onPause unsubscribes, so the
 * notification is handled only while this screen is in front. Each row is bound with two shared
 * listeners: one for the event itself and one for the reservation avatars shown in it.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.EventsListAdapter;
import com.zalribex.ismygym.custom.AvatarDialog;
import com.zalribex.ismygym.dto.EventDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.holders.EventViewHolder;
import com.zalribex.ismygym.partials.ReservationAvatarView;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSRecyclerView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.partials.ZSRowNoResults;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class EventsListActivity extends MenuNotificationsParentActivity {

    private ZSRecyclerView<EventDto> mRecyclerView;
    /**
     * Read by getData on every call, so the response callback only has to swap this reference and
     * notify the view.
     */
    private List<EventDto> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events_list);
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so an offline notice that arrives while another
        // screen is in front does not open the no-connection screen from here.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Requesting here rather than in onCreate reloads the list every time the user returns to
        // this screen.
        requestEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        String notification = ((ZSNotification) data).getNotification();
        if ("notificationNoInternetConnection".equals(notification)) {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("eventos");
    }

    private void setupRecyclerView() {

        mData = new ArrayList<>();

        mRecyclerView = new ZSRecyclerView<EventDto>(this) {
            @Override
            public List<EventDto> getData() {
                return mData;
            }

            @Override
            public ViewGroup getRelativeLayoutWrapper() {
                // The recycler view is built inside the layout's recyclerView container.
                return (ViewGroup) EventsListActivity.this.findViewById(R.id.recyclerView);
            }

            @Override
            public void onSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {

            }

            @Override
            public void onBindView(ZSViewHolder holder, EventDto item) {
                ((EventViewHolder) holder).setupItem(item, mEventClickListener, mAvatarClickListener);
            }

            @Override
            public void onBindNoResultCell(ZSViewHolder holder) {
                ((ZSRowNoResults) holder.itemView).setText(AppUtils.getString("lista_vacia_mensaje"));
            }

            @Override
            public boolean isLastPage(EventDto item, int position) {
                // Always false, and loadNextPage is empty, so the full list comes from one
                // request.
                return false;
            }

            @Override
            public void loadNextPage(EventDto item, int position) {

            }

            @Override
            public void onItemClicked(EventDto item, int position) {
            }
        };
        // Pull-to-refresh is turned off; the list reloads only through onResume.
        mRecyclerView.getSwipeRefreshLayout().setEnabled(false);
    }

    private void requestEvents() {
        showLoading();

        new EventDto().getAndCache("evento/list", EventDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int code, String info, String total, JSONObject json) {
                hideLoading();
                // A null list keeps the previous rows, while an empty one replaces them and lets
                // the no-results cell show the "lista_vacia_mensaje" text.
                if (list != null) {
                    mData = (List<EventDto>) (List<?>) list;
                }
                mRecyclerView.setShowNoResultCell(true);
                mRecyclerView.notifyDataSetChanged();
            }

            @Override
            public void remoteDtoServerError(String status, int code, String info) {
                hideLoading();
                // Errors show the server's info text through the parent's
                // showFinishingErrorDialog.
                showFinishingErrorDialog(info);
            }
        });

    }

    /**
     * A tap on the user's own avatar opens the profile screen with nick, avatar URL, guest and
     * public flags and member id. Any other avatar only opens a dialog with that user's picture
     * and nick.
     */
    private ReservationAvatarView.AvatarClickListener mAvatarClickListener = new ReservationAvatarView.AvatarClickListener() {
        @Override
        public void onAvatarClicked(UsuarioDto usuario, boolean isOwnAvatar) {
            if (isOwnAvatar) {
                Bundle bundle = new Bundle();
                bundle.putString("extraScreenTitle", AppUtils.getString("perfil"));
                bundle.putString("extraNickName", usuario.getNick());
                bundle.putString("extraAvatarUrl", usuario.getAvatarUrl());
                bundle.putBoolean("checkOwnProfile", false);
                bundle.putBoolean("invitedProfile", usuario.isGuest());
                bundle.putBoolean("publicProfile", usuario.isPublicProfile());
                bundle.putInt("profileDataId", usuario.getIdSocio());

                openIntent(SeeUserDataActivity.class, bundle);
            } else {
                final AvatarDialog dialog = new AvatarDialog(EventsListActivity.this);
                dialog.show();
                dialog.setAvatarUrl(usuario.getAvatarUrl());
                dialog.setUserName(usuario.getNick());
            }
        }
    };

    private EventsListAdapter.EventListener mEventClickListener = new EventsListAdapter.EventListener() {
        @Override
        public void onEventClick(EventDto item) {
            Bundle bundle = new Bundle();
            // The event travels as Gson JSON under "extraEventString", the key that
            // EventDetailActivity parses back.
            String eventString = new Gson().toJson(item, EventDto.class);
            // mScreenName comes from the parent; when it is empty the title extra is left out
            // rather than set blank.
            if (!TextUtils.isEmpty(mScreenName)) {
                bundle.putString("extraScreenTitle", mScreenName);
            }
            bundle.putString("extraEventString", eventString);
            openIntent(EventDetailActivity.class, bundle);
        }
    };
}
