/*
 * Row view for one user in a challenge ranking. setup stores the ranking entry and the callback,
 * then fills the avatar, position, name and score. A tap on the avatar hands that user back to the
 * callback. init runs in every constructor, so the AQuery helper exists before setup is called.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.GlideApp;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ChallengeDto;
import com.zalribex.ismygym.interfaces.ChallengeUserRankEvent;
import com.zalribex.ismygym.utils.AppUtils;

public class RowUserChallenge extends LinearLayout {
    private AQuery aq;
    private ChallengeDto.UserRanking user;
    private ChallengeUserRankEvent callback;

    public RowUserChallenge(Context context) {
        super(context);
        init();
    }

    public RowUserChallenge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RowUserChallenge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setup(ChallengeDto.UserRanking user, ChallengeUserRankEvent callback) {
        this.user = user;
        this.callback = callback;

        GlideApp.with(this)
                .load(user.getUser().getAvatarThumbnailUrl())
                .error(R.drawable.person_placeholder)
                .into(aq.id(R.id.imageView).getImageView());
        // imageClicked reads the user and callback fields assigned just above, so a click only
        // works after setup has run.
        aq.id(R.id.imageView).clicked(v -> imageClicked());

        int paddingValue = getResources().getDimensionPixelSize(R.dimen.dimen20);
        aq.id(R.id.imageBackground).image(user.isWon() ? R.drawable.copa : R.drawable.circulo);
        // For a winner the position label gets bottom padding of dimen20 over the copa image. Any
        // other rank gets zero padding over circulo, which resets a row that was reused.
        aq.id(R.id.labelPosition).text(String.valueOf(user.getRank())).getView().setPadding(0, 0, 0, user.isWon() ? paddingValue : 0);
        aq.id(R.id.labelName).text(user.getUser().getNick() + (user.isWon() ? String.format(" - %s", AppUtils.getString("ganador")) : ""));

        Integer score = user.getScore();
        // A null score hides the label. Otherwise the "puntos_reto" string is used as a format
        // pattern with the score as its argument.
        aq.id(R.id.labelScore).visibility(score != null ? View.VISIBLE : View.GONE);
        if (score != null) {
            aq.id(R.id.labelScore).text(String.format(AppUtils.getString("puntos_reto"), score));
        }
    }

    private void init() {
        aq = new AQuery(this);
    }

    private void imageClicked() {
        callback.onUserClicked(user.getUser());
    }
}
