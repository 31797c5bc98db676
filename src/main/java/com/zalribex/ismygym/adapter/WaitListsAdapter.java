/*
 * Shows wait-list entries in a RecyclerView, one WaitListView row per entry, each row given the
 * click listener passed at construction.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.WaitListDto;
import com.zalribex.ismygym.partials.WaitListView;

import java.util.List;

public class WaitListsAdapter extends RecyclerView.Adapter<WaitListView> {

    private Context context;
    private List<WaitListDto> waitLists;
    private WaitListView.WaitListClickListener clickListener;

    public WaitListsAdapter(Context context, List<WaitListDto> waitLists, WaitListView.WaitListClickListener clickListener) {
        this.context = context;
        // The list is kept as passed, not copied, so changes made to it show after the next
        // refresh.
        this.waitLists = waitLists;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public WaitListView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_wait_list, parent, false);
        return new WaitListView(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull WaitListView holder, int position) {
        holder.bind(waitLists.get(position));
    }

    @Override
    public int getItemCount() {
        return waitLists.size();
    }

    /**
     * Replaces the list and redraws every row at once.
     */
    public void setWaitLists(List<WaitListDto> waitLists) {
        this.waitLists = waitLists;
        notifyDataSetChanged();
    }
}
