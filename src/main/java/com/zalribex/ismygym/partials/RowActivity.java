/*
 * A LinearLayout inflated from XML that shows one ActivityDto. The AQuery helper wraps this view,
 * finds the two text children by id and fills them when setActivity is called.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ActivityDto;

/**
 * Row for one activity a pass or bond covers: its title and short description.
 */
public class RowActivity extends LinearLayout {

    private ActivityDto activity;
    private AQuery aq;

    public RowActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        aq = new AQuery(this);
    }

    public ActivityDto getActivity() {
        return activity;
    }

    /**
     * Expects a non-null activity and a layout that holds both text ids. The activity is kept so
     * that getActivity returns the one shown.
     */
    public void setActivity(ActivityDto activity) {
        this.activity = activity;
        aq.id(R.id.textNombreActividad).text(activity.getTitle());
        aq.id(R.id.textDescripcionActividad).text(activity.getShortDescription());
    }
}
