/*
 * Shows menu sections in a RecyclerView, using a challenge row for sections of type CHALLENGE and
 * a normal row otherwise. The normal row's layout is a grid or list cell, chosen by the menu type
 * given at construction. Each holder registers itself as its row's click handler and receives its
 * section through onBind, which stores it before the subclass's bind() runs.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.SectionDto;
import com.zalribex.ismygym.enums.SectionMenuType;
import com.zalribex.ismygym.enums.SectionType;
import com.zalribex.ismygym.partials.ChallengeSectionView;
import com.zalribex.ismygym.partials.NormalSectionView;

import java.util.List;

public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.SectionView> {

    private Context context;
    private SectionClickListener clickListener;
    private List<SectionDto> sections;
    private SectionMenuType sectionMenuType;

    /**
     * View type codes returned by getItemViewType.
     */
    private final int ITEM_TYPE_NORMAL = 1;
    private final int ITEM_TYPE_CHALLENGE = 2;

    public SectionsAdapter(Context context, List<SectionDto> sections, SectionMenuType sectionMenuType, SectionClickListener clickListener) {
        this.context = context;
        this.sections = sections;
        this.sectionMenuType = sectionMenuType;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public SectionView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (viewType == ITEM_TYPE_CHALLENGE) {
            view = LayoutInflater.from(context).inflate(R.layout.view_menu_section_challenge, parent, false);
            return new ChallengeSectionView(view, context, clickListener);
        } else {

            // GRID uses the grid cell; every other menu type falls back to the list cell.
            switch (sectionMenuType) {
                case GRID:
                    view = LayoutInflater.from(context).inflate(R.layout.view_grid_section, parent, false);
                    return new NormalSectionView(view, context, clickListener);

                default:
                    view = LayoutInflater.from(context).inflate(R.layout.view_list_section, parent, false);
                    return new NormalSectionView(view, context, clickListener);
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull SectionView holder, int position) {
        holder.onBind(sections.get(position));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        return sections.get(position).getSectionType() == SectionType.CHALLENGE ? ITEM_TYPE_CHALLENGE
                : ITEM_TYPE_NORMAL;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so callers must trigger the refresh.
     */
    public void setSections(List<SectionDto> sections) {
        this.sections = sections;
    }

    /**
     * Only holders created after this call get the new listener, since each holder keeps the one
     * passed at its creation.
     */
    public void setClickListener(SectionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public abstract static class SectionView extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected Context context;
        protected SectionDto section;
        protected SectionClickListener clickListener;

        /**
         * The holder itself handles row clicks; subclasses supply onClick and can report through
         * clickListener.
         */
        public SectionView(@NonNull View itemView, Context context, SectionClickListener clickListener) {
            super(itemView);
            this.context = context;
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
        }

        /**
         * Sets section first, so bind() in subclasses reads the current row's data.
         */
        private void onBind(SectionDto section) {
            this.section = section;
            bind();
        }

        public abstract void bind();
    }

    public interface SectionClickListener {
        void onSectionClick(SectionDto sectionDto);
    }
}
