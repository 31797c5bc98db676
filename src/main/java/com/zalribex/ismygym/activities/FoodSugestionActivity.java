/*
 * Sends a food suggestion to alimento/sugerir with the typed name and description. The send button
 * first checks that the name field is filled, then posts both fields. On success a dialog appears
 * whose button closes the screen. On failure a dismissable dialog appears and the form stays for
 * another try.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form for suggesting a food the centre's list lacks: its name (required) and a description,
 * sent to alimento/sugerir.
 */
public class FoodSugestionActivity extends MenuNotificationsParentActivity {

    private EditText etName;
    private EditText etDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_sugestion);

        etName = (EditText) findViewById(R.id.editTextName);
        etDescription = (EditText) findViewById(R.id.editTextDescription);

        // The name's label is built with true and the description's with false, matching the fact
        // that only the name is checked before sending.
        aq.id(R.id.textViewFormLabelName).text(AppUtils.getFormLabel("nombre", true));
        aq.id(R.id.textViewFormLabelDescription).text(AppUtils.getFormLabel("label_descripcion", false));
        aq.id(R.id.btnEnviar).text(AppUtils.getString("enviar")).clicked(view -> sendSuggestion());
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("sugerir_alimento");
    }

    private void sendSuggestion() {
        // Only the name is in the validated list. If that check fails, nothing is sent; the
        // required-fields message is what validateEditTexts is given.
        if (!AppUtils.validateEditTexts(Arrays.asList(etName), this, AppUtils.getString("campos_obligatorios"))) {
            return;
        }

        showLoading();

        // Both values are sent as typed, so an empty description goes as an empty string.
        Map<String, Object> params = new HashMap<>();
        params.put("nombre", etName.getText().toString());
        params.put("descripcion", etDescription.getText().toString());

        // No result class is passed, so only success or failure matters here, not the answer's
        // content.
        new EmptyDto().post("alimento/sugerir", params, null, new ZSRemoteDto.RemoteDtoResponseListener() {

            @Override
            public void remoteDtoServerFinish(List<Object> _listFetched, int _statusCode, String _message, String _total, JSONObject _jsonFetched) {
                hideLoading();

                // The dialog's button is the only way out, and it closes this screen.
                CustomDialog dialog = AppUtils.showDialogMessage(AppUtils.getString("sugerencia_enviada_titulo"),
                        AppUtils.getString("sugerencia_enviada_mensaje"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface _dialog, int _which) {
                                finish();
                            }
                        });
                dialog.setCancelable(false);
            }

            @Override
            public void remoteDtoServerError(String _status, int _errorCode, String _description) {
                hideLoading();
                // On failure the form keeps its text, so the member can send again.
                showDismissableInfoDialog(_description);
            }
        });
    }
}
