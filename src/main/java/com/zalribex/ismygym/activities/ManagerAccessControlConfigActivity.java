/*
 * The manager's access-control setup screen. It fetches the session's options from the server,
 * fills two checkboxes, a minutes field and two spinners with them, and lets the manager adjust
 * the values. On "continuar" it opens ManagerAccessControlActivity with the chosen values as
 * extras. The `config` object ties the two steps together: the spinners are built from its
 * "actividades" and "modos" arrays, and the chosen options are read back from those same arrays by
 * spinner position.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access control, first step: reads the session's options from gestor/configControlAcceso, lets
 * the manager set them and opens the access control of that session with them.
 */
public class ManagerAccessControlConfigActivity extends MenuNotificationsParentActivity {

    /**
     * The first object of the answer's "data" array. It is null until that answer arrives and
     * stays null if the answer has none, so onStartClicked does nothing until then.
     */
    private JSONObject config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_access_control_config);

        aq.id(R.id.checkValidateReservation).text(AppUtils.getString("reservas"));
        aq.id(R.id.checkValidateQuota).text(AppUtils.getString("cuota"));
        aq.id(R.id.editPreviousMinutes).getEditText().setHint(AppUtils.getString("tiempo"));
        // The button is usable at once, but a tap before the answer arrives is ignored because
        // config is still null.
        aq.id(R.id.btnStart).text(AppUtils.getString("continuar")).clicked(v -> onStartClicked());

        // Runs after the views are labelled, so the answer only has to fill in their values.
        requestConfig();
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("manager");
    }

    private void requestConfig() {
        showLoading();

        new EmptyDto().get(Constants.ENDPOINT_GET_CONFIG_CONTROL_ACCESS, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int code, String message, String total, JSONObject json) {
                hideLoading();
                // A missing or empty "data" array leaves config null, and the screen then closes
                // through the error dialog with the server's message.
                JSONArray data = json.optJSONArray("data");
                config = data != null ? data.optJSONObject(0) : null;
                if (config == null) {
                    showFinishingErrorDialog(message);
                    return;
                }
                aq.id(R.id.checkValidateReservation).checked(config.optBoolean("validar_reserva"));
                aq.id(R.id.checkValidateQuota).checked(config.optBoolean("validar_cuota"));
                // optInt gives 0 when "minutos_previos" is missing, so the field then shows "0"
                // rather than staying empty.
                aq.id(R.id.editPreviousMinutes).text(String.valueOf(config.optInt("minutos_previos")));
                // Spinner positions match array indexes, which is what selectedOption relies on
                // when it reads the choice back.
                setupSpinner(R.id.spinnerActivity, config.optJSONArray("actividades"));
                setupSpinner(R.id.spinnerOperationMode, config.optJSONArray("modos"));
            }

            @Override
            public void remoteDtoServerError(String status, int code, String message) {
                hideLoading();
                showFinishingErrorDialog(message);
            }
        });
    }

    /**
     * The spinner shows each option's "nombre"; its position is the option's index.
     */
    private void setupSpinner(int spinnerId, JSONArray options) {
        List<String> names = new ArrayList<>();
        // A null array gives an empty list, so the spinner shows no options and selectedOption
        // returns null for it.
        for (int i = 0; options != null && i < options.length(); i++) {
            names.add(options.optJSONObject(i).optString("nombre"));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(spinnerId)).setAdapter(adapter);
    }

    /**
     * Reads the option at the spinner's position from the config array it was built from; for
     * example, position 2 gives the third object of "modos". A missing array, or a position below
     * 0 when nothing is selected, gives null.
     */
    private JSONObject selectedOption(int spinnerId, String key) {
        JSONArray options = config.optJSONArray(key);
        int position = ((Spinner) findViewById(spinnerId)).getSelectedItemPosition();
        return options != null && position >= 0 ? options.optJSONObject(position) : null;
    }

    private void onStartClicked() {
        // Ignores taps made before the configuration has loaded, or after it failed to load.
        if (config == null) return;

        String minutes = aq.id(R.id.editPreviousMinutes).getText().toString().trim();
        JSONObject activity = selectedOption(R.id.spinnerActivity, "actividades");
        JSONObject mode = selectedOption(R.id.spinnerOperationMode, "modos");

        Bundle bundle = new Bundle();
        bundle.putString("extraScreenTitle", mScreenName);
        bundle.putLong(Constants.EXTRA_ACCESS_CONTROL_CONFIG_SESSION_ID, config.optLong("id_sesion"));
        bundle.putBoolean(Constants.EXTRA_ACCESS_CONTROL_CONFIG_VALIDATE_RESERVATION, aq.id(R.id.checkValidateReservation).isChecked());
        bundle.putBoolean(Constants.EXTRA_ACCESS_CONTROL_CONFIG_VALIDATE_QUOTA, aq.id(R.id.checkValidateQuota).isChecked());
        // Empty text, after trimming, counts as 0 minutes; any other text goes through
        // Integer.parseInt, so it must be a whole number.
        bundle.putInt(Constants.EXTRA_ACCESS_CONTROL_CONFIG_PREVIOUS_MINUTES, TextUtils.isEmpty(minutes) ? 0 : Integer.parseInt(minutes));
        // With no activity selected the extra is 0; with no mode selected the next extra is an
        // empty string.
        bundle.putLong(Constants.EXTRA_ACCESS_CONTROL_CONFIG_ACTIVITY, activity != null ? activity.optLong("id_actividad") : 0);
        bundle.putString(Constants.EXTRA_ACCESS_CONTROL_CONFIG_OPERATION_MODE, mode != null ? mode.optString("id") : "");
        openIntent(ManagerAccessControlActivity.class, bundle);
    }
}
