/*
 * Fills a video row with the video's title and shows the description view only when the
 * description has text.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.VideoDto;

/**
 * Row for one video of a category: its name and, when it has one, its description.
 */
public class RowVideo extends LinearLayout {

    private AQuery aq = new AQuery(this);

    public RowVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(VideoDto video) {
        aq.id(R.id.textNombreVideo).text(video.getTitle());
        if (TextUtils.isEmpty(video.getDescription())) {
            // GONE also hides a description that an earlier setVideo call made visible on this
            // same row.
            aq.id(R.id.textDescripcionVideo).gone();
        } else {
            aq.id(R.id.textDescripcionVideo).visible().text(video.getDescription());
        }
    }
}
