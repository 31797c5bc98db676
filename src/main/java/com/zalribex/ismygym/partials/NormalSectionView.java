/*
 * Renders a plain menu section as an icon and a name, and passes taps on the row to the section
 * click listener. The icon comes either from a URL, loaded by Glide into the fixed menu icon
 * dimensions, or from a drawable resource at its own size.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.SectionsAdapter;
import com.zalribex.ismygym.custom.colored.SecondaryTintImageView;

public class NormalSectionView extends SectionsAdapter.SectionView implements View.OnClickListener{

    private TextView text;
    private SecondaryTintImageView icon;

    public NormalSectionView(View itemView, Context context, SectionsAdapter.SectionClickListener clickListener) {
        super(itemView, context, clickListener);

        icon = (SecondaryTintImageView) itemView.findViewById(R.id.sectionIcon);
        text = (TextView) itemView.findViewById(R.id.sectionText);
    }


    @Override
    public void bind() {

        // Both branches set width and height because holders are reused, so each bind has to undo
        // whatever size the other branch left in the layout params.
        if(section.isIconLink()) {
            icon.getLayoutParams().width = context.getResources().getDimensionPixelOffset(R.dimen.menu_icon_width);
            icon.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.menu_icon_height);
            Glide.with(context).load(section.getIcon()).into(icon);
        }
        else{
            icon.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            icon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A load still pending from the row's earlier URL icon would overwrite this one.
            Glide.with(context).clear(icon);
            icon.setImageResource(section.getIconResource());
        }
        text.setText(section.getName());
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the row itself reach the listener, and none do when it is null.
        if(v == itemView && clickListener != null){
            clickListener.onSectionClick(section);
        }
    }

}
