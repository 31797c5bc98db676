/*
 * Makes the user accept the selected center's privacy policy and legal bases before reaching the
 * main screen. onCreate paints the layout, shows the center's optional explanatory text, wires the
 * accept and reject buttons, and builds a checkbox label with two tappable links that open the
 * center's URLs. Accepting with the box ticked either posts the acceptance to the server (active
 * membership and an authenticated user) or opens the main screen directly. Rejecting logs a member
 * out to the welcome screen and ends the process for anyone else. Back presses are ignored, so
 * leaving always goes through one of the two buttons.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.List;

import org.json.JSONObject;

public class ConditionsActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conditions);

        setupLogo();


        // Color de fondo
        aq.id(R.id.layoutConditions).backgroundColor(AppUtils.getMainColor(this));
        // Texto explicativo de legales temporales que se define en centers
        String labelDetailsLegales = PreferenceUtils.getSelectedCenter().getTextAcceptLegalBases();
        // The selected center is read without a null check here and in the tap and button
        // handlers, so a center must already be stored in preferences when this screen opens. An
        // empty or null text hides the label entirely instead of leaving a blank gap.
        aq.id(R.id.labelCenterDetailsConditions).text(labelDetailsLegales).visibility(TextUtils.isEmpty(labelDetailsLegales) ? View.GONE : View.VISIBLE);
        // Botón "No acepto"
        aq.id(R.id.btnCancel).text(AppUtils.getString("no_acepto")).clicked(view -> onRejectConditions()).getView().setBackground(AppUtils.generateRoundedBoxWithColor(this, getResources().getColor(R.color.red_not_available), getResources().getDimension(R.dimen.dimen5)));
        // Botón "Acepto"
        aq.id(R.id.btnAccept).text(AppUtils.getString("acepto")).clicked(view -> onAcceptConditions());

        setupCheck();

        // A caller may pass a message under this extra; it is shown in a dialog as soon as the
        // screen opens, and nothing is shown when it is absent or empty.
        String blockedMessage = getIntent().getStringExtra("extraConditionsBlockedMessage");
        if (!TextUtils.isEmpty(blockedMessage))
            showDialogMessage(blockedMessage);

    }

    /**
     * The app's default logo is set first, and when the center has a logo URL Glide replaces it
     * asynchronously in the same image view; the text view imageLogoText is hidden on both
     * branches.
     */
    private void setupLogo() {
        CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
        // Imagen logo del centro
        aq.id(R.id.imageLogo).image(AppUtils.getLogo());
        if (selectedCenter == null || TextUtils.isEmpty(selectedCenter.getLogoUrl())) {
            // Texto del nombre del centro
            aq.id(R.id.imageLogoText).gone();
        } else {
            aq.id(R.id.imageLogoText).gone();
            Glide.with(this).load(selectedCenter.getLogoUrl()).into(aq.id(R.id.imageLogo).getImageView());
        }
    }

    /*
    CONFIGURAR CHECK DE ACEPTACIÓN DE CONDICIONES
     */
    private void setupCheck() {
        // Texto del check de aceptación de condiciones con clickables
        TextView labelAcceptTerms = (TextView) findViewById(R.id.labelAcceptTerms);
        String labelPoliticasPrivacidad = AppUtils.getString("politicas_privacidad");
        String labelBasesLegales = AppUtils.getString("bases_legales");
        String acceptTermsFormat = AppUtils.getString("acepto_politicas_privacidad_y_bases_legales");
        // The format receives the privacy label first and the legal bases label second, so both
        // labels appear verbatim in the sentence and indexOf can locate them below.
        String labelAcceptTermsTextValue = String.format(acceptTermsFormat, labelPoliticasPrivacidad, labelBasesLegales);

        SpannableString labelAcceptTermsTextSpan = new SpannableString(labelAcceptTermsTextValue);
        ClickableSpan clickablePoliticasPrivacidad = new ClickableSpan() {
            public void onClick(View textView) {
                // The URL is read from the center when the link is tapped, not when the span is
                // built; an empty or null URL makes the tap do nothing.
                String politicasUrl = PreferenceUtils.getSelectedCenter().getPrivacyPoliciesUrl();
                if (!TextUtils.isEmpty(politicasUrl)) {
                    // ACTION_VIEW hands the URL to whichever installed app handles it, so the
                    // document opens outside this activity.
                    Intent intentLegalWebview = new Intent(Intent.ACTION_VIEW, Uri.parse(politicasUrl));
                    startActivity(intentLegalWebview);
                }
            }
        };
        ClickableSpan clickableBasesLegales = new ClickableSpan() {
            public void onClick(View textView) {
                String legalesUrl = PreferenceUtils.getSelectedCenter().getLegalBasesUrl();
                if (!TextUtils.isEmpty(legalesUrl)) {
                    Intent intentLegalWebview = new Intent(Intent.ACTION_VIEW, Uri.parse(legalesUrl));
                    startActivity(intentLegalWebview);
                }
            }
        };

        // Each label must occur in the formatted text, and the span covers its first occurrence;
        // for example a label found at index 13 with length 7 is linked over characters 13 to 20.
        int startIndPoliticas = labelAcceptTermsTextValue.indexOf(labelPoliticasPrivacidad);
        int startIndLegales = labelAcceptTermsTextValue.indexOf(labelBasesLegales);
        labelAcceptTermsTextSpan.setSpan(clickablePoliticasPrivacidad, startIndPoliticas, startIndPoliticas + labelPoliticasPrivacidad.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        labelAcceptTermsTextSpan.setSpan(clickableBasesLegales, startIndLegales, startIndLegales + labelBasesLegales.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        labelAcceptTerms.setText(labelAcceptTermsTextSpan);
        labelAcceptTerms.setLinkTextColor(getResources().getColor(R.color.contrast_control_color));
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links are
        // coloured but do not respond.
        labelAcceptTerms.setMovementMethod(LinkMovementMethod.getInstance());

    }

    // No cerramos esta pantalla hasta que se acepten las condiciones
    @Override
    public void onBackPressed() { }

    /*
    ACEPTAR CONDICIONES
     */
    private void onAcceptConditions() {
        // Aceptar condiciones
        if (!aq.id(R.id.checkAcceptTerms).getCheckBox().isChecked()) {
            // With the box unticked nothing is sent or opened; the user only sees the
            // incomplete-form message and stays here.
            showDialogMessage(AppUtils.getString("formulario_incompleto"));
            return;
        }

        // En función de si el usuario tiene suscripción activa o no, vamos por un lado u otro
        boolean isLoged = MainApplication.getInstance().hayUsuarioAutenticado();
        // Both conditions are needed for the server path: a member who is not logged in, or a
        // logged-in user without an active membership, takes the anonymous path, which records
        // nothing remotely.
        if (PreferenceUtils.getSelectedCenter().hasActiveMembership() && isLoged) {
            // El usuario hizo login. Se graban en su perfil
            acceptConditionsUser();
        } else {
            // Usuario no ha hecho login. Se acepta sin más y se va a la pantalla principal
            acceptConditionsAnonymously();
        }

    }

    private void acceptConditionsUser() {

        showLoading();
        // Posts with no body and parses the reply as UsuarioDto; the loading indicator shown just
        // above is hidden in both callbacks.
        new EmptyDto().post("socio/aceptarLegalPrivacidad", null, UsuarioDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> remoteDtos, int statusCode, String message, String total, JSONObject originalData) {
                hideLoading();

                // Only a reply whose first element is a UsuarioDto logs the user in again and
                // opens the main screen; any other reply just hides the loading indicator and
                // leaves the user on this screen.
                if (remoteDtos != null && remoteDtos.size() > 0 && remoteDtos.get(0) instanceof UsuarioDto) {
                    UsuarioDto usuario = (UsuarioDto) remoteDtos.get(0);
                    MainApplication.getInstance().login(usuario, false);
                    openMainActivity();
                }
            }

            @Override
            public void remoteDtoServerError(String statusError, int responseCode, String messageError) {
                hideLoading();
                // On error the server message is shown and the screen stays open, so the user can
                // press accept again to retry.
                showDialogMessage(messageError);
            }
        });

    }

    private void acceptConditionsAnonymously() {

        openMainActivity();

    }

    /*
    RECHAZAR CONDICIONES
     */
    private void onRejectConditions() {
        // En función de si el usuario tiene suscripción activa o no, vamos por un lado u otro
        if (PreferenceUtils.getSelectedCenter().hasActiveMembership()) {

            // A member is logged out and sent to WelcomeActivity, and finish removes this screen
            // so it is not left underneath.
            MainApplication.getInstance().logout();

            openIntent(WelcomeActivity.class);
            finish();
        } else {
            // For a center without an active membership, rejecting terminates the whole app
            // process, not only this activity.
            System.exit(0);
        }
    }

}
