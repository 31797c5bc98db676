/*
 * Renders a menu section as a challenge announcement: two fixed localized texts around the
 * section's name. A tap on the row passes the section to the click listener. The section, context
 * and listener fields come from the SectionsAdapter.SectionView base class.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.SectionsAdapter;
import com.zalribex.ismygym.utils.AppUtils;

public class ChallengeSectionView extends SectionsAdapter.SectionView implements View.OnClickListener{

    private TextView labelMessage, labelChallengeName, labelLetsJoin;

    public ChallengeSectionView(View itemView, Context context, SectionsAdapter.SectionClickListener clickListener) {
        super(itemView, context, clickListener);

        labelMessage = (TextView) itemView.findViewById(R.id.labelMessage);
        labelChallengeName = (TextView) itemView.findViewById(R.id.labelChallengeName);
        labelLetsJoin = (TextView) itemView.findViewById(R.id.labelLetsJoin);
    }

    @Override
    public void bind() {

        labelMessage.setText(AppUtils.getString("nuevo_reto_disponible"));
        labelChallengeName.setText(section.getName());
        labelLetsJoin.setText(AppUtils.getString("te_apuntas"));
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the whole row count, and with a null listener a click does nothing.
        if(v == itemView && clickListener != null){
            clickListener.onSectionClick(section);
        }
    }
}
