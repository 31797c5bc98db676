/*
 * Lists the manager's menu sections from a JSONArray of objects. Each row shows the object's
 * "nombre" value and, on a tap, passes that same JSONObject to the ManagerSectionListener. The
 * listener arrives only through setData, so taps do nothing until then. Because the holder reads
 * the adapter's field at click time, rows bound earlier also use a listener that is set later.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.interfaces.ManagerSectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per section of the manager's menu, each showing the section's name.
 */
public class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.ManagerSectionView> {

    private Context context;
    private JSONArray sections;
    private ManagerSectionListener sectionListener;

    public ManagerAdapter(Context context, JSONArray sections) {
        this.context = context;
        this.sections = sections;
    }

    @NonNull
    @Override
    public ManagerSectionView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_manager_section, parent, false);
        return new ManagerSectionView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ManagerSectionView holder, int position) {
        // Every element must be a JSON object: optJSONObject gives null for anything else, and
        // bind calls optString on what it receives.
        holder.bind(sections.optJSONObject(position));
    }

    @Override
    public int getItemCount() {
        return sections.length();
    }

    /**
     * Observers are not notified; callers must refresh the adapter themselves.
     */
    public void setData(JSONArray sections, ManagerSectionListener sectionListener) {
        this.sections = sections;
        this.sectionListener = sectionListener;
    }

    /**
     * Non-static so that its click handler can reach the enclosing adapter's current
     * sectionListener.
     */
    class ManagerSectionView extends RecyclerView.ViewHolder {
        private TextView labelName;
        /**
         * Kept because the click listener is set only once, in the constructor. When the row is
         * recycled, this field makes the tap send whichever section the row shows now.
         */
        private JSONObject section;

        ManagerSectionView(@NonNull View itemView) {
            super(itemView);
            labelName = itemView.findViewById(R.id.labelName);
            itemView.setOnClickListener(v -> {
                if (sectionListener != null) sectionListener.onSectionClicked(section);
            });
        }

        void bind(JSONObject section) {
            this.section = section;
            // optString does not throw when the key is absent, so a section without a name still
            // binds.
            labelName.setText(section.optString("nombre"));
        }
    }
}
