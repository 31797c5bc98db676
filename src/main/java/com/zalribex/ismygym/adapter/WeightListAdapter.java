/*
 * Shows weight records under a leading row for entering a new one, and leaves the data and the
 * click handling to a subclass. getData is called again on every count and every bind, so the
 * adapter always reads the list's current contents. Weights are formatted once by a shared
 * NumberFormat that is set up in the constructor.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.WeightDto;
import com.zalribex.ismygym.utils.AppUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * Row 0 adds a new record; row n shows getData()[n-1]. Taps go to onItemClicked with the row's
 * position.
 */
public abstract class WeightListAdapter extends RecyclerView.Adapter<WeightListAdapter.WeightViewHolder> {

    private final int ITEM_TYPE_ADD = 0;
    private final int ITEM_TYPE_WEIGHT = 1;

    private Context context;
    /**
     * NumberFormat.getInstance follows the device's default locale, including its decimal
     * separator. With 0 to 2 fraction digits, 72.0 shows as 72 and 72.456 shows as 72.46.
     */
    private NumberFormat formatter = NumberFormat.getInstance();

    public WeightListAdapter(Context context) {
        this.context = context;
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(2);
    }

    protected abstract List<WeightDto> getData();

    protected abstract void onItemClicked(int pos);

    @NonNull
    @Override
    public WeightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Two layouts are chosen by view type, but both use the same holder class because AQuery
        // looks up ids in either one.
        View view = LayoutInflater.from(context).inflate(viewType == ITEM_TYPE_ADD ? R.layout._row_weight_add : R.layout._row_weight, parent, false);
        return new WeightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final WeightViewHolder holder, int position) {
        if (position == 0) {
            holder.aq.id(R.id.textName).text(AppUtils.getString("introduce_tus_datos"));
        } else {
            // Shifted by one because row 0 is the add row. For example, with 3 records, positions
            // 1 to 3 read indexes 0 to 2.
            WeightDto weight = getData().get(position - 1);
            holder.aq.id(R.id.textDate).text(AppUtils.getSpanishDateFormatter().format(weight.getDate()));
            holder.aq.id(R.id.textWeight).text(formatter.format(weight.getWeight()) + AppUtils.getString("socio_peso_suffix"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw adapter position, so a receiver that reads getData must subtract
                // one, and 0 means the add row.
                onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Never less than 1, since an empty list still shows the add row.
        return getData().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_ADD : ITEM_TYPE_WEIGHT;
    }

    static class WeightViewHolder extends RecyclerView.ViewHolder {

        private AQuery aq;

        WeightViewHolder(View view) {
            super(view);
            aq = new AQuery(view);
        }
    }
}
