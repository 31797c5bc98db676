package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access control of one session, with the options set in ManagerAccessControlConfigActivity (the
 * EXTRA_ACCESS_CONTROL_CONFIG_* extras): a member's code is checked against gestor/controlAcceso,
 * which lets the member in or gives the reason why not, and the members let in are listed from
 * gestor/sociosControlAcceso.
 */
public class ManagerAccessControlActivity extends MenuNotificationsParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_access_control);

        aq.id(R.id.editCode).getEditText().setHint(AppUtils.getString("codigo_socio"));
        aq.id(R.id.btnCheck).text(AppUtils.getString("entrar")).clicked(v -> onCheckClicked());

        requestMembers();
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("manager");
    }

    /**
     * The session and its options, sent with every request.
     */
    private Map<String, Object> sessionParams() {
        Bundle extras = getIntent().getExtras();
        Map<String, Object> params = new HashMap<>();
        params.put("id_sesion", extras.getLong(Constants.EXTRA_ACCESS_CONTROL_CONFIG_SESSION_ID));
        params.put("validar_reserva", extras.getBoolean(Constants.EXTRA_ACCESS_CONTROL_CONFIG_VALIDATE_RESERVATION));
        params.put("validar_cuota", extras.getBoolean(Constants.EXTRA_ACCESS_CONTROL_CONFIG_VALIDATE_QUOTA));
        params.put("minutos_previos", extras.getInt(Constants.EXTRA_ACCESS_CONTROL_CONFIG_PREVIOUS_MINUTES));
        params.put("id_actividad", extras.getLong(Constants.EXTRA_ACCESS_CONTROL_CONFIG_ACTIVITY));
        params.put("modo", extras.getString(Constants.EXTRA_ACCESS_CONTROL_CONFIG_OPERATION_MODE));
        return params;
    }

    private void onCheckClicked() {
        String code = aq.id(R.id.editCode).getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(code)) {
            showDialogMessage(AppUtils.getString("campos_obligatorios"));
            return;
        }

        Map<String, Object> params = sessionParams();
        params.put("codigo_socio", code);

        showLoading();
        new EmptyDto().post(Constants.ENDPOINT_POST_CHECK_CONTROL_ACCESS, params, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int statusCode, String message, String total, JSONObject json) {
                hideLoading();
                JSONArray data = json.optJSONArray("data");
                JSONObject member = data != null ? data.optJSONObject(0) : null;

                // A member let in is welcomed by name; a refusal shows the server's reason.
                aq.id(R.id.labelResult).visible()
                        .text(member != null ? AppUtils.getString("bienvenido") + " " + member.optString("nombre") : message)
                        .textColor(ContextCompat.getColor(ManagerAccessControlActivity.this,
                                member != null ? R.color.green_is_my_gym : R.color.red_not_available));
                aq.id(R.id.editCode).text("");
                requestMembers();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                hideLoading();
                showDialogMessage(message);
            }
        });
    }

    private void requestMembers() {
        new EmptyDto().post(Constants.ENDPOINT_POST_CONTROL_ACCESS_USERS, sessionParams(), null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int statusCode, String message, String total, JSONObject json) {
                LinearLayout container = (LinearLayout) findViewById(R.id.containerMembers);
                container.removeAllViews();

                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject member = data.optJSONObject(i);
                    View row = getLayoutInflater().inflate(R.layout._row_access_control_member, container, false);
                    AQuery rowAq = new AQuery(row);
                    rowAq.id(R.id.labelName).text(member.optString("nombre"));
                    rowAq.id(R.id.labelDate).text(member.optString("fecha"));
                    container.addView(row);
                }
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                showDialogMessage(message);
            }
        });
    }
}
