/*
 * Runs the self-registration screen for the selected center, which is read once in onCreate and
 * drives every setup step. The screen builds the form, hides or shows the invitation code field,
 * and for MEMBER signups fetches fees into a spinner. Because setupFees runs before requestFees,
 * the fee wrapper stays hidden while the list is empty. The fetch callback then replaces fees and
 * runs setupFees again. A photo picked through onImageSelected is kept as photoPath and
 * base64-encoded into the POST. Removing the photo deletes the file. On success the returned user
 * is logged in, and a confirmation dialog leads to settings.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.FeeDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.partials.TextField;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.ZSImageUtils;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public class AutoRegisterActivity extends MenuNotificationsParentActivity {

    private TextField fieldDni;
    private TextField fieldName;
    private TextField fieldSurname;
    private TextField fieldEmail;
    private TextField fieldPhone;
    private TextField fieldCodePass;
    private TextField fieldObservations;
    private AppCompatCheckBox checkTerms;
    private TextView labelTerms;

    private AppCompatSpinner spinnerFees;
    /**
     * Starts empty so setupFees can run before the server answers. The response replaces the whole
     * list, never appending to it.
     */
    private List<FeeDto> fees = new ArrayList<>();
    /**
     * Fee id of the spinner's current choice. It stays null until the spinner reports a selection,
     * and for non-MEMBER signups it is never set, so id_tarifa is then sent as null.
     */
    private Long selectedFee;

    /**
     * Path of the chosen avatar image; null means no photo will be sent. It is cleared only by
     * removePhotoFile.
     */
    private String photoPath;

    /**
     * Read by setUpText, setupFees, requestFees, checkIfRegisterCodeIsNeeded and
     * btnSendRegistration, so it must be assigned before any of them runs.
     */
    private CenterDto center;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoregister);

        // Must come first, since every setup call below dereferences center.
        center = PreferenceUtils.getSelectedCenter();

        // Binds the field references that setUpText, checkIfRegisterCodeIsNeeded and
        // btnSendRegistration use, so it must precede them.
        setUpEditTexts();

        // First pass runs with an empty list and hides the fee wrapper. requestFees calls
        // setupFees again once the list arrives.
        setupFees();
        requestFees();

        setUpText();
        setupCheck();
        checkIfRegisterCodeIsNeeded();


        setUpProfileLayout();

        aq.id(R.id.btnRegistrar).text(AppUtils.getString("enviar")).clicked(v -> btnSendRegistration());
    }

    @Override
    public void update (Observable observable, Object data) {
        super.update(observable, data);

        // The cast is unconditional, so every object delivered to this observer is expected to be
        // a ZSNotification.
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
            return;
        }
    }

    @Override
    protected void onResume () {
        super.onResume();

        // Registered here and removed in onPause, so the no-connection screen opens only while
        // this activity is in the foreground.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
    }

    @Override
    protected void onPause () {
        super.onPause();

        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    /*
        Giving the created file path after taking a photo with camera or search from gallery.
     */
    @Override
    protected void onImageSelected (String filePath) {
        super.onImageSelected(filePath);
        // Kept for sendRegistration, which reads and encodes the file only when the form is sent.
        // The remove button becomes visible only once a photo exists.
        this.photoPath = filePath;
        aq.id(R.id.imageAvatar).getImageView().setImageBitmap(BitmapFactory.decodeFile(filePath));
        aq.id(R.id.btnRemovePhoto).getView().setVisibility(View.VISIBLE);
    }

    @Override
    protected String getActionBarTitle () {
        return AppUtils.getString("autorregistro");
    }

    private void setUpEditTexts () {
        // Each cast assumes the layout id is a TextField; another view type would throw
        // ClassCastException here.
        fieldName = (TextField) aq.id(R.id.fieldName).getView();
        fieldSurname = (TextField) aq.id(R.id.fieldSurname).getView();
        fieldEmail = (TextField) aq.id(R.id.fieldEmail).getView();
        fieldDni = (TextField) aq.id(R.id.fieldDni).getView();
        fieldPhone = (TextField) aq.id(R.id.fieldPhone).getView();
        fieldCodePass = (TextField) aq.id(R.id.fieldPassword).getView();
        fieldObservations = (TextField) aq.id(R.id.fieldObservations).getView();
        checkTerms = findViewById(R.id.checkAcceptTerms);
        labelTerms = findViewById(R.id.labelAcceptTerms);
    }

    private void setUpText () {
        aq.id(R.id.textAutoRegister).text(center.getAutoRegisterText());

        aq.id(R.id.personalDataTitle).text(AppUtils.getString("tus_datos"));

        // Name, surname, email and code pass true, matching the fields that btnSendRegistration
        // validates. DNI, phone and observations pass false and are never checked.
        fieldName.setLabel(AppUtils.getFormLabel("nombre", true));
        fieldName.setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        fieldSurname.setLabel(AppUtils.getFormLabel("apellidos", true));
        fieldSurname.setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        fieldEmail.setLabel(AppUtils.getFormLabel("email", true));
        fieldEmail.setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        fieldDni.setLabel(AppUtils.getFormLabel("dni", false));
        fieldDni.setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        fieldPhone.setLabel(AppUtils.getFormLabel("telefono", false));
        // Gives a numeric keyboard only; the value is still read and sent as a string.
        fieldPhone.setInput(InputType.TYPE_CLASS_NUMBER);

        fieldCodePass.setLabel(AppUtils.getFormLabel("codigo_invitacion_hint", true));
        fieldCodePass.setInput(InputType.TYPE_CLASS_TEXT);

        fieldObservations.setLabel(AppUtils.getFormLabel("observaciones", false));
        fieldObservations.setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        aq.id(R.id.labelFees).text(AppUtils.getFormLabel("tarifas", true));
    }

    /**
     * Only MEMBER signups fetch fees. On a server error the screen closes after the message.
     */
    private void requestFees () {
        //Peticion de datos
        //Mostrar
        //En caso de que sea solo tarifas para socios se mostraran solo las tarifas para socios
        //Seleccionar una de ellas y mandar el id de la tarifa elegida para darse de alta

        if (center.getSignupType() == CenterDto.SignupType.MEMBER) {
            showLoading();
            // GET for the member-only fee list; each response element is parsed as FeeDto.
            new EmptyDto().get("tarifa/list?parasocios=true", FeeDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
                @Override
                public void remoteDtoServerFinish (List<Object> responseData, int code, String message, String total, JSONObject jsonRoot) {
                    hideLoading();

                    // Raw cast, so every element is assumed to be a FeeDto. setupFees then shows
                    // the wrapper only if this list is non-empty.
                    fees = (List) responseData;

                    setupFees();
                }

                @Override
                public void remoteDtoServerError (String status, int code, String error) {
                    hideLoading();
                    // A member signup needs a fee, so without the list the screen closes.
                    showFinishingErrorDialog(error);
                }
            });
        }
    }

    private void setupFees () {
        // Looked up on every call because this method runs twice, once empty and once after the
        // fetch.
        spinnerFees = findViewById(R.id.spinnerFees);

        //If no fee, the wrapperFees will not be shown in the layout
        aq.id(R.id.wrapperFees).visibility(center.getSignupType() == CenterDto.SignupType.MEMBER && fees.size() > 0 ? View.VISIBLE : View.GONE);

        // Titles are added in the same order as fees, so a spinner position indexes straight into
        // fees.
        if (center.getSignupType() == CenterDto.SignupType.MEMBER) {
            List<String> titles = new ArrayList<>();
            for (FeeDto fee : fees) {
                titles.add(fee.getTitle());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout._spinner_item, titles);
            spinnerFees.setAdapter(adapter);
            spinnerFees.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                    // Relies on that order. For example, picking the third title gives position 2,
                    // and selectedFee becomes fees.get(2).getFeeId().
                    selectedFee = fees.get(position).getFeeId();
                }

                @Override
                public void onNothingSelected (AdapterView<?> parent) {
                }
            });
        }
    }

    private void setupCheck () {
        String policies = AppUtils.getString("politicas_privacidad");
        String bases = AppUtils.getString("bases_legales");

        // The template receives the two link words as its first and second arguments. Their
        // positions are located afterwards to attach the spans.
        String fullTitle = String.format(AppUtils.getString("acepto_politicas_privacidad_y_bases_legales"), policies, bases);
        SpannableString terminos = new SpannableString(fullTitle);

        ClickableSpan policiesClick = new ClickableSpan() {
            @Override
            public void onClick (View widget) {
                // Re-reads the center at tap time instead of using the field. The browser opens
                // only when a URL is set, otherwise the tap does nothing.
                CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
                String url = selectedCenter.getPrivacyPoliciesUrl();

                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        };

        ClickableSpan basesClick = new ClickableSpan() {
            @Override
            public void onClick (View widget) {
                CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
                String url = selectedCenter.getLegalBasesUrl();

                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        };


        // indexOf finds the first occurrence of each word and returns -1 when the word is absent.
        // For example, policies at index 10 with length 8 makes characters 10 to 18 clickable.
        int policiesPosition = fullTitle.indexOf(policies);
        int basesPosition = fullTitle.indexOf(bases);

        terminos.setSpan(policiesClick, policiesPosition, policiesPosition + policies.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        terminos.setSpan(basesClick, basesPosition, basesPosition + bases.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        labelTerms.setText(terminos);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        labelTerms.setMovementMethod(LinkMovementMethod.getInstance());
        labelTerms.setHighlightColor(AppUtils.getSecondaryColor(this));
    }

    private void setUpProfileLayout () {
        aq.id(R.id.imageAvatar).image(R.drawable.person_placeholder);

        // AQuery finds the handler by method name through reflection, so
        // showDialogChooseImageSource must exist on this activity under that exact name.
        aq.id(R.id.btnCamara).clicked(this, "showDialogChooseImageSource");

        aq.id(R.id.btnRemovePhoto).clicked(v -> removeUserAvatar());
    }

    private void removeUserAvatar () {
        //Removing the avatar image from the layout

        AppUtils.showDialogConfirm(
                AppUtils.getString("eliminar_avatar_titulo"),
                AppUtils.getString("eliminar_avatar_mensaje"),
                AppUtils.getString("si"), AppUtils.getString("no"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        // Runs only on the confirming button; it restores the placeholder and
                        // hides the remove button again.
                        aq.id(R.id.imageAvatar).image(R.drawable.person_placeholder);
                        aq.id(R.id.btnRemovePhoto).getView().setVisibility(View.GONE);

                        // Also clears photoPath, so the next submission sends avatar as null.
                        removePhotoFile();
                    }
                }, null);
    }

    private void removePhotoFile () {
        //Removing the avatar image from cache
        if (this.photoPath != null) {
            File photoFile = new File(this.photoPath);
            if (photoFile.exists()) {
                // The result of delete is ignored; photoPath is cleared whether or not the file
                // was removed.
                photoFile.delete();
            }
            this.photoPath = null;
        }
    }

    private void checkIfRegisterCodeIsNeeded () {
        //If the register code is required, show the TextField to introduce it

        if (center.getAutoRegisterCodeRequired()) {
            fieldCodePass.setVisibility(View.VISIBLE);
        }
        else {
            fieldCodePass.setVisibility(View.GONE);
        }
    }

    private void btnSendRegistration () {
        //Send the request to register the user
        //If code is required and code not introduced, show the error

        ArrayList<EditText> editTextList = new ArrayList<>(Arrays.asList(
                fieldName.getEditText(), fieldSurname.getEditText(), fieldEmail.getEditText()
        ));

        // The code field is validated only when the center requires it. Name, surname and email
        // are always validated.
        if (center.getAutoRegisterCodeRequired()) {
            editTextList.add(fieldCodePass.getEditText());
        }

        // Returns early when any listed field fails; the helper is given the incomplete-form
        // message to use.
        boolean valid = AppUtils.validateEditTexts(editTextList, this, AppUtils.getString("formulario_incompleto"));
        if (!valid) {
            return;
        }

        // Checked after field validation, so the incomplete-form message takes precedence over the
        // terms message.
        if (!checkTerms.isChecked()) {
            showDialogMessage("", AppUtils.getString("debe_aceptar_terminos"));
            return;
        }

        // The code text is sent even when its field is hidden. The fee may be null when no spinner
        // selection happened.
        sendRegistration(
                fieldName.getText(),
                fieldSurname.getText(),
                fieldEmail.getText(),
                fieldDni.getText(),
                fieldPhone.getText(),
                fieldCodePass.getText(),
                fieldObservations.getText(),
                selectedFee
        );
    }

    private void sendRegistration (final String name, final String surname, final String email, final String dni, final String phone,
                                   final String pass, final String obs, final Long fee) {

        // Checks connectivity before showing the loader, so no request or encoding starts while
        // offline.
        if (!AppUtils.testConnection(this)) {
            showDialogMessage(AppUtils.getString("conexion_a_internet_necesaria"));
            return;
        }

        showLoading(new Runnable() {
            @Override
            public void run () {
                // All parameters are built inside the loader runnable, so the image encoding runs
                // after the loading indicator is requested.
                Map<String, Object> params = new HashMap<>();

                Map<String, String> avatar = null;
                if (photoPath != null) {
                    // Reads the file at send time, so the image must still exist at photoPath.
                    String imageBase64 = ZSImageUtils.encodeToBase64(photoPath, 75);

                    avatar = new HashMap<>();
                    avatar.put("name", "a-autoregister.jpeg");
                    avatar.put("base64", imageBase64);
                }

                // The avatar key is always present; it maps to null when no photo was chosen.
                params.put("avatar", avatar);
                params.put("nombre", name);
                params.put("apellidos", surname);
                params.put("email", email);
                params.put("telefono", phone);
                params.put("codigo", pass);
                params.put("observaciones", obs);
                params.put("id_tarifa", fee);
                params.put("dni", dni);

                // POST to the signup endpoint; the response is parsed as UsuarioDto and handed to
                // registrationOK.
                new EmptyDto().post("socio/registro", params, UsuarioDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
                    @Override
                    public void remoteDtoServerFinish (List<Object> responseData, int code, String message, String total, JSONObject jsonRoot) {
                        hideLoading();
                        registrationOK(responseData);
                    }

                    @Override
                    public void remoteDtoServerError (String status, int code, String error) {
                        hideLoading();
                        // The message is shown in a dismissable dialog, so the form stays open
                        // with its input for another attempt.
                        showDismissableInfoDialog(error);
                    }
                });
            }
        });
    }

    private void registrationOK (List<Object> data) {
        //Success, new user created

        if (data != null && data.size() > 0) {
            Object obj = data.get(0);
            if (obj instanceof UsuarioDto) {
                UsuarioDto user = (UsuarioDto) obj;

                // The session is set before the dialog appears, so the user is logged in even if
                // the app is left at this point.
                MainApplication.getInstance().login(user);

                CustomDialog dialog = AppUtils.showDialogMessage(
                        AppUtils.getString("autorregistro"),
                        String.format(AppUtils.getString("alta_correcta_mensaje"), user.getReservationCode()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                // Closes this screen before opening settings, so back navigation
                                // does not return to the form.
                                finish();
                                openIntent(SettingsActivity.class);
                            }
                        });
                // The dialog cannot be cancelled or dismissed by an outside touch, so the button
                // is the only way out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }

}
