/*
 * Runs the screen for booking one scheduled activity, either as a member using the signed-in
 * user's reservation code or as a guest entering name, phone and email. onCreate binds the form
 * and the terms text. onResume then rebuilds the activity data from an intent extra, fills the
 * form and wires the continue button. A tap goes through allFormsFilled, then a confirm or
 * payment-mode dialog, then proceedWithPayment, which posts the booking. The reply either opens a
 * web payment screen or confirms the booking; both paths end by posting "reservationDoneOk" and
 * closing.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Actividad para la reserva de una actividad, que se puede hacer como socio (con el código de
 * reserva del usuario autenticado) o introduciendo nombre, email y teléfono.</p>
 */
public class ReservationActivity extends MenuNotificationsParentActivity {

    /**
     * Optional room name from the intent; when empty, setupTexts uses the summary format without a
     * room.
     */
    private String roomName;
    /**
     * Filled from the intent JSON in each onResume; setupEditTexts, setupTexts, allFormsFilled and
     * generateReservationParams all read it, so it must be set before any of them run.
     */
    private ScheduleActivityDto scheduleActivity;
    /**
     * True when booking as a member; it then hides phone and email and sends the signed-in user's
     * data instead of the typed fields. Defaults to false when the extra is missing.
     */
    private boolean asMember;

    private EditText etName;
    private EditText etPhone;
    private EditText etEmail;
    /**
     * Terms checkbox; allFormsFilled checks it only when nobody is signed in.
     */
    private AppCompatCheckBox checkTerms;
    private TextView labelTerms;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);

        // Both extras are read once here, while the activity data is read again on every resume.
        roomName = getIntent().getStringExtra("extraRoomName");
        asMember = getIntent().getBooleanExtra("extraReservationAsMember", false);

        etName = (EditText)findViewById(R.id.editNombre);
        etPhone = (EditText)findViewById(R.id.editTelefono);
        etEmail = (EditText)findViewById(R.id.editEmail);
        checkTerms = (AppCompatCheckBox)findViewById(R.id.checkAcceptTerms);
        labelTerms = (TextView)findViewById(R.id.labelAcceptTerms);

        etName.setHint(AppUtils.getString("nombre_hint"));
        etPhone.setHint(AppUtils.getString("telefono_hint"));
        etEmail.setHint(AppUtils.getString("email_hint"));

        // Applies the app font to each field as its text changes.
        AppUtils.addFontTextWatcher(this, etName);
        AppUtils.addFontTextWatcher(this, etPhone);
        AppUtils.addFontTextWatcher(this, etEmail);

        // The terms text does not depend on the activity data, so it is built once here rather
        // than on each resume.
        setupCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while the screen is in front; onPause removes the same key, so update
        // never runs for a paused screen.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // This must run before setupEditTexts() and setupTexts(), because both read
        // scheduleActivity. Without one the screen is closing.
        setupScheduleActivity();
        if (scheduleActivity == null) {
            return;
        }
        setupEditTexts();
        setupTexts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }



    /////////////////////////////////////////////
    //     Observable, notificaciones ...      //
    /////////////////////////////////////////////

    @Override
    public void update(Observable observable, Object data) {
        // The parent handles its own notifications first; data is cast to ZSNotification without a
        // type check, so every notification this observer gets must carry one.
        super.update(observable, data);
        if ("notificationNoInternetConnection".equals(((ZSNotification)data).getNotification())) {
            openNoInternetConnection();
        }
    }




    /////////////////////////////////////////////
    //                    LIFECYCLE            //
    /////////////////////////////////////////////

    // Después de mostrar el panel para continuar con la compra
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for request code 222 counts as a finished payment; any other
        // result leaves the screen open so the user can try again.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            // Enviamos una notificación para refrescar la lista de reservas
            ZSNotificationCenter.getInstance().postNotification("reservationDoneOk", null);
            finish();
        }
    }




    /////////////////////////////////////////////
    //                    METHODS              //
    /////////////////////////////////////////////

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("reservas");
    }

    @Override
    protected void proceedWithPayment(String modoPago, String codigoPromocional) {
        // The loading indicator stays up until one of the two callbacks hides it.
        showLoading();

        Map<String, Object> postData = generateReservationParams(modoPago, codigoPromocional);
        // The reply is read from the first element of the "data" array in the JSON. A missing
        // object, an empty array or a null first item all fall through to the generic message
        // dialog below.
        new EmptyDto().post("reserva/reservar", postData, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> objetos, int statusCode, String mensaje, String total, JSONObject jObject) {
                hideLoading();
                // Example: {"data":[{"url_pago":"…","codigos_reservas":"A1"}]} opens the payment
                // page, and the success and error texts are built with "A1". The same item without
                // url_pago shows the confirmed dialog.
                if (jObject != null) {
                    JSONArray jArray = jObject.optJSONArray("data");
                    if (jArray != null && jArray.length() > 0) {
                        JSONObject jItem = jArray.optJSONObject(0);
                        if (jItem != null) {
                            // Si tenemos una url, mostramos el panel web de pago; si no, la reserva queda confirmada
                            String urlPago = ZSRemoteDto.optString(jItem, "url_pago", null);
                            String codigoReservas = ZSRemoteDto.optString(jItem, "codigos_reservas", null);

                            if (!TextUtils.isEmpty(urlPago)) {
                                // Panel web de pago
                                String successMessage = String.format(AppUtils.getString("reserva_ok"), codigoReservas);
                                String errorMessage = String.format(AppUtils.getString("pago_ko"), codigoReservas);
                                startWebPaymentActivity(urlPago, successMessage, errorMessage);
                            }

                            else { // Por si la reserva es gratuita (precio = 0)
                                showReservationConfirmedDialog();
                            }

                            // Leaves the callback so the fallback message dialog below runs only
                            // for replies that carried no usable item.
                            return;
                        }
                    }
                }
                // Estados menos felices ...
                showDismissableInfoDialog(mensaje);
            }
            @Override
            public void remoteDtoServerError(String status, int code, String description) {
                hideLoading();
                // On a transport or server error the server's description is shown, and the user
                // stays on the form.
                showDismissableInfoDialog(description);
            }
        });
    }


    // Recuperamos la actividad  y datos sobre la reserva
    private void setupScheduleActivity() {
        // Reserva se intenta recuperar el String con todos sus datos
        String scheduleActivityString = getIntent().getStringExtra("extraScheduleActivityString");
        // A missing or empty extra and JSON that yields null both close the screen. The caller in
        // onResume checks for null and stops, because finish() does not stop this method from
        // returning.
        if (!TextUtils.isEmpty(scheduleActivityString)) {
            // A new Gson is made for each call; the whole DTO, nested activity included, comes
            // from this one string.
            scheduleActivity = (new Gson()).fromJson(scheduleActivityString, ScheduleActivityDto.class);
            // Algún error, finalizamos la actividad
            if (scheduleActivity == null) {
                finish();
                showToast(AppUtils.getString("error_descripcion"));
            }
        }
        // No hay datos suficientes para realizar la reserva
        else {
            finish();
            showToast(AppUtils.getString("error_descripcion"));
        }
    }

    // Rellena los campos con datos del usuario autenticado
    private void setupEditTexts() {
        // Mostramos los términos si el usuario no está registrado
        aq.id(R.id.containerTerms).getView().setVisibility(
                MainApplication.getInstance().hayUsuarioAutenticado() ? View.GONE : View.VISIBLE);

        // El campo código promocional se muestra si el centro lo permite y la actividad tiene precio.
        boolean mostrarCodigoPromocional =
                PreferenceUtils.getSelectedCenter().isPromotionalCode() && scheduleActivity.getPrice() > 0;

        // The promo field is hidden unless the selected center allows codes and the activity costs
        // more than zero, so a free booking never offers a code.
        EditText etCodigoPromocional = aq.id(R.id.editPromotionalCode).
                visibility(mostrarCodigoPromocional ? View.VISIBLE : View.GONE).getEditText();
        etCodigoPromocional.setHint(AppUtils.getString("codigo_promocional").toUpperCase());

        // Filtro de mayúsculas
        InputFilter[] filtros = etCodigoPromocional.getFilters();
        // The existing filters are copied into a longer array and AllCaps is added at the end, so
        // earlier limits on the field still apply.
        InputFilter newFilter[] = new InputFilter[filtros.length + 1];
        System.arraycopy(filtros, 0, newFilter, 0, filtros.length);
        newFilter[filtros.length] = new InputFilter.AllCaps();
        etCodigoPromocional.setFilters(newFilter);


        // For members the single visible field holds the reservation code and is locked when a
        // user is signed in. Without a signed-in user the screen closes, since a member booking
        // needs one.
        if (asMember) {
            etPhone.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);
            etName.setHint(AppUtils.getString("codigo_reserva_hint"));

            UsuarioDto usuario = MainApplication.getInstance().getUsuarioAutenticado();
            if (usuario != null) {
                etName.setText(usuario.getReservationCode());
                etName.setEnabled(false);
            } else {
                finish();
                showToast(AppUtils.getString("error_descripcion"));
            }
        } else {
            // For guests any signed-in profile only prefills the fields; they stay editable, and
            // the typed values are what is sent.
            UsuarioDto usuario = MainApplication.getInstance().getUsuarioAutenticado();
            if (usuario != null) {
                etName.setText(usuario.getName());
                etPhone.setText(usuario.getPhone());
                etEmail.setText(usuario.getEmail());
            }
        }

        // When the quantity can't be chosen, the spinner is hidden and generateReservationParams
        // sends a quantity of 1.
        if (scheduleActivity.getActivity().isSelectableAmount()) {
            setupQuantitySpinner();
        } else { // Dejamos la cantidad fija en uno, no se permiten más plazas por reserva.
            aq.id(R.id.spinnerCantidad).gone();
            aq.id(R.id.spinnerDecoration).gone();
        }

    }


    // Prepara el contenido del campo para escoger la cantidad de reservas
    private void setupQuantitySpinner() {
        aq.id(R.id.spinnerCantidad).visible();
        aq.id(R.id.spinnerDecoration).visible();
        // The adapter holds one entry per free spot plus a final hint entry. Overriding getCount
        // to return one less keeps the hint out of the dropdown while it can still be drawn as the
        // closed spinner's text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_custom){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);

                // Aplicamos la tipografía de la app
                AppUtils.addFontTextWatcher(ReservationActivity.this, tv);

                // Capa extra para incluir el HINT en el último item
                if (position == getCount()) {
                    // When the selection sits on the hint position, the text is cleared and the
                    // hint string is shown as a greyed hint instead of a real value.
                    tv.setText("");
                    tv.setHint(getItem(getCount())); //texto que se muestra
                }
                return v;
            }
            // El último item (el hint) no se cuenta para que no aparezca en el desplegable
            @Override
            public int getCount() {
                // Example: with 3 free spots the adapter holds 4 entries, getCount returns 3, and
                // position 3 is the hint.
                return super.getCount() - 1;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);

        // Free spots are capacity minus reserved spots. With capacity 10 and 7 reserved the
        // entries are "1 …", "2 …" and "3 …". When none are free, the hint is the only entry and
        // getCount returns 0.
        for (int i = 1; i <= scheduleActivity.getCapacity() - scheduleActivity.getReservedSpots(); i++) {
            adapter.add(i + " " + scheduleActivity.getActivity().getReservationItemName());
        }
        // Este último item se usa como hint
        adapter.add(AppUtils.getString("selecciona_cantidad").toUpperCase());

        // On the first run the spinner has no adapter, so the selection goes to
        // adapter.getCount(), which is the hint index.
        Spinner sp = (Spinner) findViewById(R.id.spinnerCantidad);
        // A quantity picked before the screen was left stays picked when it comes back
        int picked = sp.getAdapter() != null ? sp.getSelectedItemPosition() : adapter.getCount();
        // The adapter is rebuilt on every resume, so the free-spot count is recomputed from the
        // current activity data.
        sp.setAdapter(adapter);

        // Seleccionamos el último valor, que es el hint
        sp.setSelection(picked);
    }

    // Elementos gráficos con información
    private void setupTexts() {
        aq.id(R.id.labelTusDatos).text(AppUtils.getString("tus_datos"));
        aq.id(R.id.labelRevisaDatos).text(AppUtils.getString("revisa_datos"));

        // The date comes from the activity's start date, formatted with the app's Spanish date
        // formatter.
        final Date startDate = scheduleActivity.getStartDate();
        String strDate = AppUtils.getSpanishDateFormatter().format(startDate);

        String resumenBusqueda;

        // Which summary format is used depends only on whether a room name was passed; the title
        // and start and end hours appear in both.
        if (!TextUtils.isEmpty(roomName)) {
            resumenBusqueda = String.format(AppUtils.getString("resumen_reserva"), scheduleActivity.getActivity().getTitle(),
                    roomName, strDate, scheduleActivity.getStartHour(), scheduleActivity.getEndHour());
        } else {
            resumenBusqueda = String.format(AppUtils.getString("resumen_reserva_sin_sala"), scheduleActivity.getActivity().getTitle(),
                    strDate, scheduleActivity.getStartHour(), scheduleActivity.getEndHour());
        }
        aq.id(R.id.textResumenReserva).text(resumenBusqueda);


        // Paid activities choose between paying directly and choosing a payment mode. Free ones go
        // straight to a free-booking confirmation. When the payment mode list is null or empty, no
        // click action is set here.
        if (scheduleActivity.getPrice() > 0) {
            final List<String> paymentModes = this.scheduleActivity.getActivity().getPaymentModes();
            // With exactly one payment mode no chooser is needed, and that mode is passed straight
            // to the confirm dialog.
            if (paymentModes != null && paymentModes.size() == 1) {
                aq.id(R.id.btnContinuarReserva).text(AppUtils.getString("continuar")).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The promo code is read at tap time, so whatever the user last typed is
                        // what is sent.
                        showConfirmPaymentDialog(paymentModes.get(0),
                                aq.id(R.id.editPromotionalCode).getText().toString());
                    }
                });
            } else if (paymentModes != null && paymentModes.size() > 1) {
                // Several modes open a chooser dialog with one button per mode.
                aq.id(R.id.btnContinuarReserva).text(AppUtils.getString("continuar")).clicked(view -> {
                    showChoosePaymentModeDialog(aq.id(R.id.editPromotionalCode).getText().toString());
                });
            }

        } else {
            // Free activities show "confirmar" rather than "continuar", and they skip the payment
            // mode step.
            aq.id(R.id.btnContinuarReserva).text(AppUtils.getString("confirmar")).clicked(view -> {
                showConfirmFreeReservationDialog();
            });
        }
    }

    // Añadimos en un elemento los links a la política de privacidad y las bases legales
    private void setupCheck() {
        // Both link labels are inserted into the sentence first, so their positions can be found
        // afterwards by searching the finished text.
        String clickablePoliticaPrivacidad = AppUtils.getString("politicas_privacidad");
        String clickableBasesLegales = AppUtils.getString("bases_legales");
        String completString = String.format(AppUtils.getString("acepto_politicas_privacidad_y_bases_legales"),
                clickablePoliticaPrivacidad, clickableBasesLegales);

        // Each span opens the selected center's URL in a browser, and does nothing when that URL
        // is empty. The URL is read on tap, so it follows the center that is current at that
        // moment.
        SpannableString spannableString = new SpannableString(completString);
        ClickableSpan clickableSpanPoliticaPrivacidad = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Abrimos en el Navegador
                String url = PreferenceUtils.getSelectedCenter().getPrivacyPoliciesUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        };
        ClickableSpan clickableSpanBasesLegales = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Abrimos en el Navegador
                String url = PreferenceUtils.getSelectedCenter().getLegalBasesUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        };

        // indexOf returns the first match, so each span covers the first place its label appears
        // in the finished sentence.
        int idxPoliticaPrivacidad = completString.indexOf(clickablePoliticaPrivacidad);
        int idxBasesLegales = completString.indexOf(clickableBasesLegales);
        // Each span runs from the label's start index for the label's length. Example: a label of
        // 10 characters at index 12 covers 12 to 22.
        spannableString.setSpan(clickableSpanPoliticaPrivacidad, idxPoliticaPrivacidad,
                idxPoliticaPrivacidad + clickablePoliticaPrivacidad.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpanBasesLegales, idxBasesLegales,
                idxBasesLegales + clickableBasesLegales.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        labelTerms.setText(spannableString);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        labelTerms.setMovementMethod(LinkMovementMethod.getInstance());
        // Color de resaltado al pulsar los links
        labelTerms.setHighlightColor(AppUtils.getSecondaryColor(this));

    }


    // Comprueba que los formularios necesarios para la reserva están rellenos.
    // @return: TRUE si los datos necesarios para realizar la reserva están.
    private boolean allFormsFilled() {
        // Checks run in order: required text fields, then the quantity, then the terms. Only the
        // first failure shows a dialog.
        boolean allFormsFilled = true;

        // Members need only the code field; guests need name, phone and email, all non-empty.
        if (asMember) {
            if (TextUtils.isEmpty(etName.getText().toString()))
                allFormsFilled = false;
        } else {
            if (TextUtils.isEmpty(etName.getText().toString()) || TextUtils.isEmpty(etPhone.getText().toString()) ||
                    TextUtils.isEmpty(etEmail.getText().toString())) {
                allFormsFilled = false;
            }
        }

        // The quantity is checked only when it can be chosen; otherwise generateReservationParams
        // uses a fixed value.
        if (scheduleActivity.getActivity().isSelectableAmount()) {
            // Turns the entry back into a number by removing " " plus the item name, so "3 …"
            // becomes 3. The hint does not parse, which marks the form as incomplete, and neither
            // does "null", when no spot is free to select. The parsed value is thrown away; only
            // whether parsing succeeds matters.
            String strCantidad = String.valueOf(aq.id(R.id.spinnerCantidad).getSpinner().getSelectedItem());
            // This has to match the format written by setupQuantitySpinner, where the number and
            // item name are joined by one space.
            strCantidad = strCantidad.replace(" " + scheduleActivity.getActivity().getReservationItemName(), "");
            try {
                Integer.parseInt(strCantidad);
            } catch(NumberFormatException e) {
                allFormsFilled =  false;
            }
        }

        // A missing field shows a general message and skips the terms check. Only signed-in users
        // are exempt from accepting the terms.
        if (!allFormsFilled) {
            AppUtils.showDialogMessage("", AppUtils.getString("faltan_campos_reserva"), null);
            // Si el usuario está registrado no hay que comprobar los términos
        } else if (!MainApplication.getInstance().hayUsuarioAutenticado()) {
            if (!checkTerms.isChecked()) {
                showDialogMessage("", AppUtils.getString("debe_aceptar_terminos"));
                allFormsFilled = false;
            }
        }

        // Every payment and confirm dialog calls this first and does nothing when it returns
        // false.
        return allFormsFilled;
    }

    // Mostramos un diálogo para confirmar el proceso de reserva
    private void showConfirmPaymentDialog(final String modoPago, final String codigoPromocional) {
        // The dialog text key is built from the lowercased mode. For example, a mode "CARD" reads
        // "confirmar_pago_card". Confirming passes the same mode and code on to
        // proceedWithPayment.
        if (allFormsFilled()) {
            AppUtils.showDialogConfirm(AppUtils.getString("confirmar_reserva_titulo"),
                    AppUtils.getString("confirmar_pago_" + modoPago.toLowerCase()),
                    AppUtils.getString("confirmar"), AppUtils.getString("cancelar"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continuamos el proceso de reserva
                            proceedWithPayment(modoPago, codigoPromocional);
                        }
                    }, null);
        }
    }

    private void showConfirmFreeReservationDialog() {
        // A free booking sends an empty payment mode and a null promo code, which
        // generateReservationParams turns into an empty string.
        if (allFormsFilled()) {
            AppUtils.showDialogConfirm(AppUtils.getString("confirmar_reserva_titulo"),
                    AppUtils.getString("confirmar_reserva_gratuita"),
                    AppUtils.getString("confirmar"), AppUtils.getString("cancelar"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continuamos el proceso de reserva
                            proceedWithPayment("", null);
                        }
                    }, null);
        }
    }


    private void showChoosePaymentModeDialog(final String codigoPromocional) {
        // The form is validated before the chooser appears, so a chosen mode goes straight to the
        // request without a second confirm dialog.
        if (!allFormsFilled())
            return;

        // This list is re-read from the activity; setupTexts only wires this path when the list
        // has more than one mode.
        final List<String> paymentModes = this.scheduleActivity.getActivity().getPaymentModes();
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.show();
        customDialog.hasAdditionalButtons(true);
        customDialog.setDialogTitle(AppUtils.getString("tipo_pago_titulo"));
        customDialog.setDialogMessage(AppUtils.getString("tipo_pago_mensaje"));

        // One button per mode, labelled by the key "forma_pago_" plus the lowercased mode; each
        // captures its own mode for the request.
        for(String paymentMode : paymentModes) {
            customDialog.addButton(
                    AppUtils.getString("forma_pago_" + paymentMode.toLowerCase()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Continuamos el proceso de reserva
                            proceedWithPayment(paymentMode, codigoPromocional);
                        }
                    });
        }
    }

    private void showReservationConfirmedDialog() {
        // This dialog is the only place where a free or otherwise confirmed booking posts the
        // refresh notification and closes the screen.
        CustomDialog dialog = AppUtils.showDialogMessage(
                AppUtils.getString("reserva_confirmada_titulo"),
                AppUtils.getString("reserva_confirmada_mensaje"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Enviamos una notificación para refrescar la lista de reservas
                        ZSNotificationCenter.getInstance().postNotification("reservationDoneOk", null);
                        finish();
                    }
                }
        );
        // Back and outside taps are blocked, so leaving the dialog always goes through its button
        // and the refresh it sends.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }


    // Generamos el Map con los parámetros necesarios para enviar una reserva al servidor
    private Map<String, Object> generateReservationParams(String modoPago, String codigoPromocional) {
        // The map is rebuilt on each request from the current activity and form state, and is
        // passed to the "reserva/reservar" post.
        Map<String, Object> params = new HashMap<>();

        // Every request carries the schedule id and the reservation date string from the activity
        // data.
        params.put("id_horario", scheduleActivity.getScheduleActivityId());
        params.put("fecha_reserva", scheduleActivity.getStringReservationDate());
        if (scheduleActivity.getActivity().isSelectableAmount()) {
            // The spinner text is turned back into a number the same way allFormsFilled checks it.
            // Example: "2 …" becomes cantidad 2.
            String strCantidad = aq.id(R.id.spinnerCantidad).getSpinner().getSelectedItem().toString();
            strCantidad = strCantidad.replace(" " + scheduleActivity.getActivity().getReservationItemName(), "");
            try {
                int cantidad = Integer.parseInt(strCantidad);
                params.put("cantidad", cantidad);
            } catch(NumberFormatException e) {
            }
        } else { // Uno por defecto
            // Activities without a selectable amount always book a single place.
            params.put("cantidad", 1);
        }

        // For members, name, email, phone and the member code come from the signed-in profile, not
        // from the locked form field.
        if (asMember) {
            UsuarioDto usuario = MainApplication.getInstance().getUsuarioAutenticado();
            if (usuario != null) {
                params.put("codigo_socio", usuario.getReservationCode());
                params.put("es_socio", true);
                params.put("nombre", usuario.getName());
                params.put("email", usuario.getEmail());
                params.put("telefono", usuario.getPhone());
            }
        } else {
            // For guests the typed fields are sent as entered, with es_socio false.
            params.put("es_socio", false);
            params.put("nombre", etName.getText().toString());
            params.put("email", etEmail.getText().toString());
            params.put("telefono", etPhone.getText().toString());
        }
        params.put("forma_pago", modoPago);
        // A null promo code is sent as an empty string, so the key is always present.
        params.put("codigo_promocional", codigoPromocional == null ? "" : codigoPromocional);

        return params;
    }
}
