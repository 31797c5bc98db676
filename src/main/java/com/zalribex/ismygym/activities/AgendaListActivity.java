/*
 * Lists the member's agenda days in a RecyclerView, fetched from the server through
 * AgendaDto.getAndCache. The activity and the adapter share one list, mData: requestCalendar
 * clears and refills it in place, then notifies the adapter. Tapping a row opens
 * AgendaDetailActivity for that day. When that screen returns RESULT_OK, onActivityResult fetches
 * the agenda again so the rows reflect what was sent. Each row shows the day of month, a month
 * name looked up by key and the goal text, and today's row gets a grey background instead of
 * white.
 */
package com.zalribex.ismygym.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.AgendaDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AgendaListActivity extends MenuNotificationsParentActivity {

    /**
     * Request code that links the detail screen's result back to this list; only this code
     * together with RESULT_OK triggers a reload.
     */
    private final int REQUEST_MODIFY_AGENDA = 35952;

    private RecyclerView recyclerView;
    private Adapter adapter;
    /**
     * The adapter keeps this same reference, so the list must be changed in place; assigning a new
     * list here would leave the adapter showing the old rows.
     */
    private List<AgendaDto> mData = new ArrayList<>();

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("agenda");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_list);

        setupRecyclerView();
        requestCalendar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_MODIFY_AGENDA && resultCode == RESULT_OK) {
            requestCalendar();
        }
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this, mData);
        recyclerView.setAdapter(adapter);
    }

    private void requestCalendar() {
        showLoading();
        new AgendaDto().getAndCache("socio/agenda", AgendaDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> dtos, int resultCode, String msg, String total, JSONObject response) {
                hideLoading();
                // Clearing before the null check means a null or empty response empties the list
                // rather than keeping the previous rows.
                mData.clear();
                if (dtos != null && dtos.size() > 0) {
                    // The cast goes through Object because Java rejects a direct cast from
                    // List<Object> to List<AgendaDto>; the element types are not checked at this
                    // point.
                    mData.addAll((List<AgendaDto>) (Object) dtos);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void remoteDtoServerError(String status, int errorCode, String msg) {
                hideLoading();
                // A failed fetch does not touch mData, so any rows from an earlier load stay in
                // the adapter.
                showFinishingErrorDialog(msg);
            }
        });
    }

    private class Adapter extends RecyclerView.Adapter<AgendaVH> {

        private Context context;
        private LayoutInflater inflater;
        private List<AgendaDto> data;
        /**
         * One Calendar is reused for every row. Each bind overwrites its time, so its fields are
         * valid only during that single bind call.
         */
        private final Calendar calendar = Calendar.getInstance();

        Adapter(Context context, List<AgendaDto> data) {
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public AgendaVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AgendaVH(inflater.inflate(R.layout._row_agenda, parent, false));
        }

        @Override
        public void onBindViewHolder(AgendaVH holder, int position) {
            holder.bind(context, data.get(position), calendar);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, although the activity always passes mData.
            return data != null ? data.size() : 0;
        }
    }

    private class AgendaVH extends RecyclerView.ViewHolder {

        private AQuery aq;
        private AgendaDto dto;

        public AgendaVH(View itemView) {
            super(itemView);
            aq = new AQuery(itemView);
            // The listener is set once per holder and reads dto at click time, so it opens the
            // item most recently bound to this recycled holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle bundle = new Bundle();
                    // Uses the same extra key that AgendaDetailActivity reads and parses back into
                    // an AgendaDto.
                    putRemoteDtoToExtras(bundle, "extraCalendarString", dto);
                    openIntent(AgendaDetailActivity.class, REQUEST_MODIFY_AGENDA, bundle);
                }
            });
        }

        public void bind(Context context, AgendaDto dto, Calendar calendar) {
            this.dto = dto;
            calendar.setTime(dto.getDate());
            aq.id(R.id.textDiaEvento).text(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            // Calendar.MONTH is zero-based, so a date in March gives 2 and the label comes from
            // the string key mes2.
            aq.id(R.id.textMesEvento).text(AppUtils.getString("mes" + calendar.get(Calendar.MONTH)));
            // A row counts as having a goal only with a positive id as well; for example, id 0
            // with goal text still shows the no-goal message.
            final boolean hasGoal = dto.getId() > 0 && !TextUtils.isEmpty(dto.getGoal());
            aq.id(R.id.textDescription)
                    .text(hasGoal ?
                            dto.getGoal() :
                            AppUtils.getString("sin_objetivo_definido"));
            // Both branches set a colour because recycled rows keep the previous background;
            // setting it only for today would leave stale grey rows.
            if (isToday(calendar)) {
                itemView.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.grey_almost_white));
            } else {
                itemView.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.white));
            }
        }

        /**
         * Compares only year, month and day of month, so the time of day is ignored; 00:01 and
         * 23:59 on the same date both count as today.
         */
        private boolean isToday(Calendar calendar) {
            final Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            return
                    now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                            && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                            && now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
        }
    }
}
