package com.zalribex.zs.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.holders.EventViewHolder;

import java.util.List;

/**
 * RecyclerView base with swipe to refresh, paging through the last bound row and an optional
 * no-results row. It adds itself, inside its SwipeRefreshLayout, to the wrapper view.
 */
public abstract class ZSRecyclerView<T> extends RecyclerView {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_NO_RESULTS = 1;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ZSAdapter adapter = new ZSAdapter();
    private boolean showNoResultCell = false;

    public abstract List<T> getData();
    public abstract ViewGroup getRelativeLayoutWrapper();
    public abstract void onSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout);
    public abstract void onBindView(ZSViewHolder holder, T item);
    public abstract void onBindNoResultCell(ZSViewHolder holder);
    public abstract boolean isLastPage(T item, int position);
    public abstract void loadNextPage(T item, int position);
    public abstract void onItemClicked(T item, int position);

    public ZSRecyclerView(Context context) {
        // The abstract getters run here, inside the constructor: they must not depend on fields
        // of the subclass.
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh(swipeRefreshLayout));
        getRelativeLayoutWrapper().addView(swipeRefreshLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * With it set, an empty list shows a single no-results row.
     */
    public void setShowNoResultCell(boolean showNoResultCell) {
        this.showNoResultCell = showNoResultCell;
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    private int getSize() {
        return getData() == null ? 0 : getData().size();
    }

    /**
     * The holder of one row: an AQuery on the row's view and the context.
     */
    public abstract static class ZSViewHolder<T> extends RecyclerView.ViewHolder {

        protected AQuery aq;
        protected Context context;

        public ZSViewHolder(View view, Context context) {
            super(view);
            this.aq = new AQuery(view);
            this.context = context;
        }

        public abstract void setupItem(T item);
    }

    private class ZSAdapter extends RecyclerView.Adapter<ZSViewHolder> {

        @Override
        public int getItemCount() {
            int size = getSize();
            return size == 0 && showNoResultCell ? 1 : size;
        }

        @Override
        public int getItemViewType(int position) {
            return getSize() == 0 ? TYPE_NO_RESULTS : TYPE_ITEM;
        }

        @NonNull
        @Override
        public ZSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (viewType == TYPE_NO_RESULTS) {
                return new ZSViewHolder<T>(inflater.inflate(R.layout._row_no_results, parent, false), getContext()) {
                    @Override
                    public void setupItem(T item) {
                    }
                };
            }
            // The app's item rows are its event rows; the holder binds them in onBindView.
            final ZSViewHolder holder = new EventViewHolder(inflater.inflate(R.layout._row_event, parent, false), getContext());
            holder.itemView.setOnClickListener(view -> {
                int position = holder.getAdapterPosition();
                if (position != NO_POSITION && position < getSize()) {
                    onItemClicked(getData().get(position), position);
                }
            });
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ZSViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_NO_RESULTS) {
                onBindNoResultCell(holder);
                return;
            }
            T item = getData().get(position);
            onBindView(holder, item);
            // Binding the last row asks for the next page, until the subclass says it was the last.
            if (position == getSize() - 1 && !isLastPage(item, position)) {
                loadNextPage(item, position);
            }
        }
    }
}
