/*
 * Shows a suggestion form (name, email, message and a terms checkbox) and posts it to the
 * "centro/sugerencias" endpoint. onCreate builds the fields, fills in name and email from the
 * authenticated user when there is one, and wires the send button to the validating
 * sendSuggestion(), which checks the fields, the terms box and connectivity before calling the
 * overload that makes the request. The activity listens for "notificationNoInternetConnection"
 * only between onResume and onPause, and update() answers it by opening the no-connection screen.
 * A successful post shows a dialog that can't be cancelled and whose button closes the activity; a
 * failure shows the server's message.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.partials.TextField;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public class SuggestionActivity extends MenuNotificationsParentActivity {

    private TextField fieldName;
    private TextField fieldEmail;
    private TextField fieldMessage;
    private AppCompatCheckBox checkTerms;
    private TextView labelTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        setupEditTexts();
        setupCheck();
        // The click handler is wired after setupEditTexts because sendSuggestion reads the field
        // references that method assigns.
        aq.id(R.id.btnEnviarSugerencia).text(AppUtils.getString("enviar")).clicked(v -> {
            sendSuggestion();
        });
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Adding the observer in onResume and removing it in onPause means notifications reach
        // this screen only while it is in the foreground.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable o, Object arg) {

        // The parent's handling runs first; the argument is then cast to ZSNotification, so update
        // expects every notification it receives to carry one.
        super.update(o, arg);

        ZSNotification notification = (ZSNotification) arg;

        if ("notificationNoInternetConnection".equals(notification.getNotification()))
            openNoInternetConnection();
    }

    @Override
    protected String getActionBarTitle() {

        return AppUtils.getString("sugerencias");
    }

    private void setupEditTexts() {

        aq.id(R.id.textTitle).text(AppUtils.getString("envianos_tus_sugerencias"));

        // The casts require these layout ids to be TextField, AppCompatCheckBox and TextView
        // views, or onCreate fails here.
        fieldName = (TextField) findViewById(R.id.fieldName);
        fieldEmail = (TextField) findViewById(R.id.fieldEmail);
        fieldMessage = (TextField) findViewById(R.id.fieldMessage);
        checkTerms = (AppCompatCheckBox) findViewById(R.id.checkAcceptTerms);
        labelTerms = (TextView) findViewById(R.id.labelAcceptTerms);

        fieldName.setLabel(AppUtils.getFormLabel("nombre", true));
        fieldName.setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        fieldEmail.setLabel(AppUtils.getFormLabel("email", true));
        fieldEmail.setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        fieldMessage.setLabel(AppUtils.getFormLabel("mensaje", true));
        fieldMessage.setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // setMaxLines(5) comes after setSingleLine(false), so the five-line cap is the last
        // setting applied to the message box.
        fieldMessage.getEditText().setLines(5);
        fieldMessage.getEditText().setSingleLine(false);
        fieldMessage.getEditText().setMaxLines(5);

        // Prefill with the authenticated user's data, if any
        UsuarioDto usuario = MainApplication.getInstance().getUsuarioAutenticado();

        // With no authenticated user both fields stay empty for manual entry.
        if (usuario != null) {
            fieldName.setText(usuario.getName());
            fieldEmail.setText(usuario.getEmail());
        }
    }

    private void setupCheck() {

        final String finalPrivacyPolicies = AppUtils.getString("politicas_privacidad");
        final String finalLegalBases = AppUtils.getString("bases_legales");
        String labelAcceptTermLabel = String.format(AppUtils.getString("acepto_politicas_privacidad_y_bases_legales"), finalPrivacyPolicies, finalLegalBases);
        SpannableString spannableText = new SpannableString(labelAcceptTermLabel);

        ClickableSpan clickEventPrivacyPolicies = new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                // The URL is read at tap time from the selected center; a null or empty URL makes
                // the tap do nothing.
                String privacyPoliciesUrl = PreferenceUtils.getSelectedCenter().getPrivacyPoliciesUrl();

                if (TextUtils.isEmpty(privacyPoliciesUrl))
                    return;

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPoliciesUrl));
                startActivity(browserIntent);
            }
        };

        ClickableSpan clickEventLegalBases = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                String legalBasesUrl = PreferenceUtils.getSelectedCenter().getLegalBasesUrl();

                if (TextUtils.isEmpty(legalBasesUrl))
                    return;

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(legalBasesUrl));
                startActivity(browserIntent);
            }
        };

        // indexOf returns the first match, so each phrase must appear in the formatted label, and
        // the span lands on its earliest occurrence.
        int initPrivacyPolicies = labelAcceptTermLabel.indexOf(finalPrivacyPolicies);
        int initLegalBases = labelAcceptTermLabel.indexOf(finalLegalBases);

        spannableText.setSpan(clickEventPrivacyPolicies, initPrivacyPolicies, initPrivacyPolicies + finalPrivacyPolicies.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableText.setSpan(clickEventLegalBases, initLegalBases, initLegalBases + finalLegalBases.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        labelTerms.setText(spannableText);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan onClick methods;
        // without it the links would not respond.
        labelTerms.setMovementMethod(LinkMovementMethod.getInstance());
        labelTerms.setHighlightColor(AppUtils.getSecondaryColor(this));
    }

    private void sendSuggestion() {

        // The three inputs are validated together; a false result stops the send, and
        // validateEditTexts is given the missing-fields message.
        List<EditText> editTexts = Arrays.asList(fieldName.getEditText(), fieldEmail.getEditText(), fieldMessage.getEditText());

        if (!AppUtils.validateEditTexts(editTexts, this, AppUtils.getString("faltan_campos_reserva")))
            return;

        // Checks run in a fixed order (fields, terms, connection), and each failure returns before
        // any request is made.
        if (!checkTerms.isChecked()) {

            showDialogMessage("", AppUtils.getString("debe_aceptar_terminos"));
            return;
        }

        // Without a connection the request is skipped and an offline message is shown instead.
        if (AppUtils.testConnection(this))
            sendSuggestion(fieldName.getText(), fieldEmail.getText(), fieldMessage.getText());

        else
            showDialogMessage(AppUtils.getString("sugerencia_sin_conexion"));
    }

    private void sendSuggestion(String name, String email, String message) {

        // The loading indicator is shown before posting, and both callbacks hide it before showing
        // their dialog.
        showLoading();

        // The keys "nombre", "email" and "mensaje" are the parameter names sent to the endpoint.
        Map<String, Object> params = new HashMap<>();
        params.put("nombre", name);
        params.put("email", email);
        params.put("mensaje", message);

        new EmptyDto().post("centro/sugerencias", params, null, new ZSRemoteDto.RemoteDtoResponseListener() {

            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject response) {

                // The response data is not read; any successful reply leads to the confirmation
                // dialog.
                hideLoading();
                showSuccessSendingSuggestionDialog();
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {

                hideLoading();
                // The error message passed to the callback is shown to the user as it is.
                showDismissableInfoDialog(message);
            }
        });
    }

    private void showSuccessSendingSuggestionDialog() {

        CustomDialog dialog = AppUtils.showDialogMessage(AppUtils.getString("sugerencia_enviada_titulo"),
                AppUtils.getString("sugerencia_enviada_mensaje"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });

        // Because back and outside taps can't dismiss it, the dialog's button is the only way out,
        // and that button finishes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
}
