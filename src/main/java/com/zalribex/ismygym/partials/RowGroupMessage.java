/*
 * Binds one group message into its row: the avatar and nick, a formatted date, the text and an
 * optional photo thumbnail. Taps on the avatar, the nick or the photo go to the
 * GroupDetailListener passed in with the item, so the caller decides what each tap does.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.GlideApp;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.GroupMessageDto;
import com.zalribex.ismygym.interfaces.GroupDetailListener;
import com.zalribex.ismygym.utils.AppUtils;

/**
 * Row for one group message: author, date, text and, when it has one, the photo.
 */
public class RowGroupMessage extends LinearLayout {

    private AQuery aq;

    public RowGroupMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        aq = new AQuery(this);
    }

    public void set(final GroupMessageDto item, final GroupDetailListener listener) {
        // If the avatar fails to load, the person placeholder is shown instead.
        GlideApp.with(this)
                .load(item.getUserImage())
                .error(R.drawable.person_placeholder)
                .into(aq.id(R.id.imageAvatar).getImageView());
        aq.id(R.id.imageAvatar).clicked(v -> listener.onAuthorClicked(item));
        aq.id(R.id.labelNick).text(item.getNick()).clicked(v -> listener.onAuthorClicked(item));
        // A null date leaves the label empty rather than being formatted.
        aq.id(R.id.labelDate).text(item.getDate() != null ? AppUtils.getSpanishDateTimeFormatter().format(item.getDate()) : "");
        aq.id(R.id.labelMessage).text(item.getMessage());

        // The thumbnail is shown when there is one; a tap opens the full image.
        boolean hasImage = !TextUtils.isEmpty(item.getImageMiniURL());
        // GONE rather than INVISIBLE, so a message with no photo keeps no empty space for one.
        aq.id(R.id.imagePhoto).visibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) {
            GlideApp.with(this)
                    .load(item.getImageMiniURL())
                    .into(aq.id(R.id.imagePhoto).getImageView());
            // The listener gets the thumbnail view itself as well as the item.
            aq.id(R.id.imagePhoto).clicked(v -> listener.onPhotoClicked(aq.id(R.id.imagePhoto).getImageView(), item));
        }
    }
}
