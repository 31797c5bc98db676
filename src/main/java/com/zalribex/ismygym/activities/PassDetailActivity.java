/*
 * Shows the details of one gym pass that arrives as a JSON string in the "extraPassString" intent
 * extra. onCreate parses it with Gson. A missing or unparseable pass ends in the finishing error
 * dialog, while a valid one fills in status, unit counts, dates, refund policy and the activities
 * it covers. When the pass does not cover every activity, its activities are copied into mData and
 * shown in a ZSListView whose getData reads that field. Tapping a row opens ActivityDetailActivity
 * with the activity turned back into JSON.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.PassDto;
import com.zalribex.ismygym.partials.RowActivity;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;

import java.util.ArrayList;
import java.util.List;

public class PassDetailActivity extends MenuNotificationsParentActivity {

    private ZSListView mListView;
    /**
     * Rows behind the activity list, set only when the pass is limited to certain activities; the
     * list's getData returns this field, so it must be filled before reloadContenidos runs.
     */
    private List<Object> mData;

    /**
     * ****************************
     * ANDROID ACTIVITY LIFE CYCLE
     * ****************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_detail);
        loadPassDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("mis_bonos");
    }

    /**
     * *****************
     * PRIVATE METHODS
     * *****************
     */
    private void loadPassDetail() {
        String passString = getIntent().getStringExtra("extraPassString");
        // An absent extra and an empty string both take the error path without reaching Gson.
        if (!TextUtils.isEmpty(passString)) {
            PassDto pass = new Gson().fromJson(passString, PassDto.class);
            if (pass != null) {
                setupPassDetail(pass);
            } else {
                showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
            }
        } else {
            showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
        }
    }

    private void setupPassDetail(PassDto pass) {
        int red = ContextCompat.getColor(this, R.color.red_not_available);
        int green = ContextCompat.getColor(this, R.color.green_is_my_gym);
        // The order of the checks sets precedence: an expired pass reads as expired even if it is
        // also used up, and a pass matching none of the three checks keeps whatever status text
        // the layout already had.
        if (pass.isExpired()) {
            aq.id(R.id.textEstadoBono).textColor(red).text(AppUtils.getString("caducado"));
        } else if (pass.isUsed()) {
            aq.id(R.id.textEstadoBono).textColor(red).text(AppUtils.getString("consumido"));
        } else if (pass.isAvailable()) {
            aq.id(R.id.textEstadoBono).textColor(green).text(AppUtils.getString("disponible"));
        }
        // Each label resource is used as a String.format pattern with the unit count as its only
        // argument.
        aq.id(R.id.textDisponibles).text(String.format(AppUtils.getString("disponibles_label"), pass.getUnitsAvailable()));
        aq.id(R.id.textConsumidos).text(String.format(AppUtils.getString("consumidos_label"), pass.getUnitsUsed()));
        // A null expiry date means the pass has no end date, so the no-expiry text fills the same
        // label pattern instead of a date; the date turns red only when the pass is also expired.
        if (pass.getExpiryDate() != null) {
            if (pass.isExpired()) {
                aq.id(R.id.textFechaCaducidad).textColor(red);
            }
            String fechaCaducidad = AppUtils.getSpanishDateFormatter().format(pass.getExpiryDate());
            aq.id(R.id.textFechaCaducidad).text(String.format(AppUtils.getString("fecha_caducidad_label"), fechaCaducidad));
        } else {
            aq.id(R.id.textFechaCaducidad).text(String.format(AppUtils.getString("fecha_caducidad_label"), AppUtils.getString("no_caduca")));
        }
        String fechaAlta = AppUtils.getSpanishDateFormatter().format(pass.getAdmissionDate());
        aq.id(R.id.textFechaAlta).text(String.format(AppUtils.getString("fecha_alta_label"), fechaAlta));

        if (pass.isRefundOnCancellation()) {
            aq.id(R.id.textReembolso).text(AppUtils.getString("bono_reembolso"));
        } else {
            aq.id(R.id.textReembolso).text(AppUtils.getString("bono_no_reembolso"));
        }
        aq.id(R.id.labelActividades).text(AppUtils.getString("item_servicios").toUpperCase());

        // A pass that covers everything gets a single line instead of a list; otherwise that line
        // is hidden and the list is built from a copy of the pass's activities.
        if (pass.isAllActivities()) {
            aq.id(R.id.textTodasActividades).visible().text(AppUtils.getString("bono_todas_actividades"));
        } else {
            aq.id(R.id.textTodasActividades).gone();
            mData = new ArrayList<>();
            mData.addAll(pass.getActivities());
            setupActivitiesList((RelativeLayout) findViewById(R.id.wrapperList));
        }
    }

    private void setupActivitiesList(final RelativeLayout wrapperList) {
        // The anonymous ZSListView supplies its data, row layout and the wrapper it draws into,
        // and each row view is cast to RowActivity and bound to one ActivityDto.
        mListView = new ZSListView(this) {
            @Override
            public void bindDataList(AQuery aq, Object data, int position, View convertView, ViewGroup parent) {
                ((RowActivity) convertView).setActivity((ActivityDto) data);
            }

            @Override
            public void onSelectedItem(Object data, View view, int position, long id) {
                // The activity goes back to JSON so the detail screen can rebuild it from a string
                // extra, the same way this screen receives its pass.
                String activityString = new Gson().toJson(data, ActivityDto.class);

                Bundle details = new Bundle();
                details.putString("extraActivityString", activityString);

                openIntent(ActivityDetailActivity.class, details);
            }

            // The rows come only from the pass already in memory, so the refresh and next-page
            // callbacks have nothing to load.
            @Override
            public void onRefresh(ZSListView listView) {

            }

            @Override
            public List<Object> getData() {
                return mData;
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return wrapperList;
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[]{R.layout._row_activity};
            }

            @Override
            public void loadNextPageList(Object lastObject, int currentPage) {

            }
        };
        // Draws the rows; the caller has already set mData at this point.
        mListView.reloadContenidos();
    }

}
