/*
 * Shows the user's weight records, fetched from "socio/controlPeso", in a RecyclerView. It fetches
 * them on creation and again whenever the "wightsUpdated" notification arrives. mData is the one
 * list shared by the fetch callback and the adapter's getData: each answer clears and refills it,
 * then the adapter is refreshed on the UI thread. Row 0 opens the detail screen with no record;
 * every other row opens the record one position earlier in mData.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.WeightListAdapter;
import com.zalribex.ismygym.dto.WeightDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class WeightListActivity extends MenuNotificationsParentActivity {

    private RecyclerView mRecyclerView;
    private List<WeightDto> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the list also reloads while another
        // screen, such as the detail screen, is in front.
        ZSNotificationCenter.getInstance().addObserver("wightsUpdated", this);
        setContentView(com.zalribex.ismygym.R.layout.activity_weight_list);
        // The list and adapter are created before the first request, so mData exists when the
        // callback fills it.
        setupRecyclerView();
        requestWeights();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZSNotificationCenter.getInstance().removeObserver("wightsUpdated", this);
    }


    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
        if("wightsUpdated".equals(((ZSNotification) o).getNotification()))
        {
            requestWeights();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("control_peso");
    }

    private void setupRecyclerView()
    {
        mData = new ArrayList<>();
        mRecyclerView = findViewById(R.id.recyclerView);
        WeightListAdapter adapter = new WeightListAdapter(this)
        {
            @Override
            protected List<WeightDto> getData() {
                return mData;
            }

            @Override
            protected void onItemClicked(int pos) {
                // Position 0 is not a record and opens the detail screen with no extra. The other
                // positions are shifted by one: position 3 sends the id of mData.get(2).
                if(pos == 0)
                    openIntent(WeightDetailActivity.class);
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extraWeight", mData.get(pos-1).getId());
                    openIntent(WeightDetailActivity.class, bundle);
                }
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    private void requestWeights()
    {
        showLoading();
        new WeightDto().getAndCache("socio/controlPeso", WeightDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> listResponse, int statusCode, String message, String total, JSONObject allResponse) {
                hideLoading();
                // The list is emptied on every successful answer, so records removed on the server
                // disappear instead of piling up.
                mData.clear();
                if(listResponse != null && listResponse.size() > 0)
                {
                    mData.addAll((List<WeightDto>)(List<?>)listResponse);
                }
                // The adapter refresh is posted to the UI thread, since it touches the view
                // from the network callback. It runs for an empty answer too, so a deleted last
                // record goes from the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String mensaje) {
                hideLoading();
                showFinishingErrorDialog(mensaje);

            }
        });
    }
}
