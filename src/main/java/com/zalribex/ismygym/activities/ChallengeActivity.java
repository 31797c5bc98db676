/*
 * Loads the centre's challenge from reto/reto, shows its name and description, and fills a
 * ZSListView with its ranking rows. A member tapped in a row calls back onUserClicked, which opens
 * SeeUserDataActivity with that member's data. showChallenge is the one place that stores the
 * challenge, replaces data and reloads the list; both the first load and the answer to participate
 * go through it. The join button posts to reto/participar with the stored challenge's id. The
 * challenge is fetched once, in onCreate; onResume and onPause only add and remove the
 * no-connection observer.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ChallengeDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.interfaces.ChallengeUserRankEvent;
import com.zalribex.ismygym.partials.RowUserChallenge;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * The centre's challenge with its ranking; the member may take part. A member of the ranking opens
 * that member's profile.
 */
public class ChallengeActivity extends MenuNotificationsParentActivity implements ChallengeUserRankEvent {

    private ChallengeDto challenge;
    private List<Object> data;
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        setupRankingList((RelativeLayout) findViewById(R.id.wrapperList));
        aq.id(R.id.btnParticipate).text(AppUtils.getString("te_apuntas")).clicked(v -> participate());

        requestChallenge();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is held only while the screen is in front; a no-connection notification
        // then opens the no-connection screen through update.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    public void onUserClicked(UsuarioDto user) {
        Bundle bundle = new Bundle();
        // The profile screen gets everything it shows through extras: the member id, nick, avatar
        // URL, and the guest and public-profile flags.
        bundle.putString("extraScreenTitle", AppUtils.getString("perfil"));
        bundle.putInt("profileDataId", user.getIdSocio());
        bundle.putString("extraNickName", user.getNick());
        bundle.putString("extraAvatarUrl", user.getAvatarUrl());
        bundle.putBoolean("invitedProfile", user.isGuest());
        bundle.putBoolean("publicProfile", user.isPublicProfile());

        openIntent(SeeUserDataActivity.class, bundle);
    }

    private void setupRankingList(final RelativeLayout wrapperList) {
        // Starts empty, so the list has rows to read before the challenge arrives.
        data = new ArrayList<>();

        listView = new ZSListView(this) {
            // The root of _row_user_challenge has to be a RowUserChallenge, or the cast of
            // convertView fails. The row gets this activity as its ChallengeUserRankEvent, which
            // is how onUserClicked is reached.
            @Override
            public void bindDataList(AQuery aq, Object object, int position, View convertView, ViewGroup parent) {
                ((RowUserChallenge) convertView).setup((ChallengeDto.UserRanking) object, ChallengeActivity.this);
            }

            // Row taps are ignored here; a member is opened through the row's own callback
            // instead.
            @Override
            public void onSelectedItem(Object object, View v, int position, long id) {
            }

            @Override
            public void onRefresh(ZSListView list) {
            }

            @Override
            public void loadNextPageList(Object entity, int page) {
            }

            @Override
            public List<Object> getData() {
                return data;
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return wrapperList;
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[]{R.layout._row_user_challenge};
            }
        };
    }

    /**
     * Without a challenge the screen shows the empty list only.
     */
    private void showChallenge(ChallengeDto challenge) {
        this.challenge = challenge;

        // A new list each time, so a participate answer replaces the earlier ranking instead of
        // adding to it.
        data = new ArrayList<>();
        if (challenge != null) {
            data.addAll(challenge.getRanking());
        }
        aq.id(R.id.labelChallengeName).text(challenge != null ? challenge.getName() : "");
        aq.id(R.id.labelChallengeDescription).text(challenge != null ? challenge.getDescription() : "");
        // Example: a challenge whose isParticipating is true hides the button, and so does no
        // challenge at all. Only a loaded challenge the member is not taking part in shows the
        // button.
        aq.id(R.id.btnParticipate).visibility(challenge != null && !challenge.isParticipating() ? View.VISIBLE : View.GONE);

        listView.setShowNoResultsCell(true);
        listView.reloadContenidos();
    }

    private void requestChallenge() {
        showLoading();

        new ChallengeDto().get("reto/reto", ChallengeDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message,
                                              String total, JSONObject json) {
                hideLoading();
                // Only the first element counts: an answer of one or more challenges shows the
                // first, and a null or empty answer shows none.
                showChallenge(response != null && response.size() > 0 ? (ChallengeDto) response.get(0) : null);
            }

            @Override
            public void remoteDtoServerError(String status, int code, String errorMessage) {
                hideLoading();
                // A failed load closes the screen through the finishing dialog, while a failed
                // participate below leaves it open.
                showFinishingErrorDialog(errorMessage);
            }
        });
    }

    /**
     * The answer is the challenge with the member in its ranking; a refusal shows the server's
     * message.
     */
    private void participate() {
        showLoading();

        // The id is put into the query with %d, so a challenge id of 7 gives reto/participar?id=7.
        // No body is sent, and the answer is read as ChallengeDto. challenge is set only in
        // showChallenge, which hides this button when it stores null.
        new EmptyDto().post(String.format("reto/participar?id=%d", challenge.getId()), null, ChallengeDto.class,
                new ZSRemoteDto.RemoteDtoResponseListener() {
                    @Override
                    public void remoteDtoServerFinish(List<Object> response, int statusCode, String message,
                                                      String total, JSONObject json) {
                        hideLoading();
                        if (response != null && response.size() > 0) {
                            showChallenge((ChallengeDto) response.get(0));
                        } else {
                            // An answer with no challenge in it counts as a refusal and its
                            // message is shown; the screen keeps its current state.
                            showDialogMessage(message);
                        }
                    }

                    @Override
                    public void remoteDtoServerError(String status, int code, String errorMessage) {
                        hideLoading();
                        showDialogMessage(errorMessage);
                    }
                });
    }
}
