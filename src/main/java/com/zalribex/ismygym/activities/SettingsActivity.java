/*
 * Shows the member's settings screen: the profile block with the member's name, reservation code,
 * avatar and feature buttons; four notification checkboxes; and a save button that sends the
 * checkbox states to the server. onCreate only inflates the layout, and each onResume rebuilds
 * checkboxes, texts and buttons, then calls refreshUser, which draws the cached user at once and
 * redraws once "socio/check" returns a fresh one. Each checkbox's on/off state lives in its view's
 * activated flag, while the four *FirstState fields keep the stored preference values so a failed
 * save can put the boxes back. Preferences are written locally only after the server accepts the
 * save.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.AvatarDialog;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.RoutineDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.dto.WeekDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingsActivity extends MenuNotificationsParentActivity {

    /**
     * Stored preference values read at the last onResume; restoreCheckboxes returns the boxes to
     * these after a failed save.
     */
    private boolean schedulesFirstState;
    private boolean newsFirstState;
    private boolean eventsFirstState;
    private boolean promotionsFirstState;

    /**
     * Checkbox views whose isActivated() flag is the checked state that the save reads; they are
     * found again on every onResume.
     */
    private ImageView imageBoxHorarios;
    private ImageView imageBoxNoticias;
    private ImageView imageBoxEventos;
    private ImageView imageBoxPromociones;
    /**
     * Cached in onCreate for the avatar tap listener; it is the same imageAvatar view that Glide
     * loads the picture into.
     */
    private ImageView mAvatarImageView;

    /**
     * Starts true, so the reservation code shows in clear until the reveal button is tapped. It is
     * not reset in onResume, so the choice lasts while the activity lives.
     */
    private boolean isPasswordVisible = true;

    /**
     * Only the layout and the avatar view are set up here; everything that depends on user or
     * preference data runs in onResume, so it is redrawn whenever the screen comes back to the
     * front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mAvatarImageView = findViewById(R.id.imageAvatar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before setupNotificationPreferences, which uses the checkbox fields this call
        // assigns; in the other order those fields would still be null on the first resume.
        setupImageCheckboxes();
        // Labels are drawn from the cached user first; refreshUser redraws them if the server
        // returns a newer user.
        setupTexts(MainApplication.getInstance().getUsuarioAutenticado());
        setupButtons();
        setupNotificationPreferences();
        refreshUser();
    }

    /**
     * With an authenticated user, the cached copy is drawn at once so the screen is not empty
     * while "socio/check" runs, and the response then replaces it. Without one, the profile block
     * and member buttons are hidden and no request is made.
     */
    private void refreshUser() {
        if(MainApplication.getInstance().hayUsuarioAutenticado()) {
            showLoading();
            setupProfileLayout(MainApplication.getInstance().getUsuarioAutenticado());

            new UsuarioDto().getAndCache("socio/check", UsuarioDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
                @Override
                public void remoteDtoServerFinish(List<Object> objectsList, int statusCode, String message, String total, JSONObject jsonObject) {
                    hideLoading();
                    // Only an "ok" message, in any case, counts as success. Only the first item is
                    // used, and only if it is a UsuarioDto.
                    if(message.equalsIgnoreCase("ok")) {
                        if (objectsList != null && objectsList.size() > 0) {
                            if (objectsList.get(0) instanceof UsuarioDto) {
                                UsuarioDto newUserDto = (UsuarioDto) objectsList.get(0);
                                // Storing the fresh user makes later getUsuarioAutenticado calls,
                                // such as the one in btnMiRutinaClicked, see the same data that is
                                // drawn here.
                                MainApplication.getInstance().login(newUserDto, false);
                                setupProfileLayout(newUserDto);
                                setupTexts(newUserDto);
                            }
                        }
                    }
                }

                @Override
                public void remoteDtoServerError(String status, int statusCode, String message) {
                    // On failure the cached user drawn before the request stays on screen; only a
                    // dialog and a log line are added.
                    hideLoading();
                    showDismissableInfoDialog(message);
                    Log.e(Constants.TAG_DEBUG, "Error while refreshing user: "+message);
                }
            });
        } else {
            setupProfileLayout(null);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("configuracion");
    }

    /**
     * Each resume re-binds the four boxes to a toggle listener. A tap changes only the view;
     * nothing is stored until the save succeeds.
     */
    private void setupImageCheckboxes() {
        imageBoxHorarios = (ImageView) findViewById(R.id.imageBoxHorarios);
        imageBoxNoticias = (ImageView) findViewById(R.id.imageBoxNoticias);
        imageBoxEventos = (ImageView) findViewById(R.id.imageBoxEventos);
        imageBoxPromociones = (ImageView) findViewById(R.id.imageBoxPromociones);

        configureImageBoxClickListener(imageBoxHorarios);
        configureImageBoxClickListener(imageBoxNoticias);
        configureImageBoxClickListener(imageBoxEventos);
        configureImageBoxClickListener(imageBoxPromociones);
    }

    /**
     * Running on every resume means any toggles not saved before leaving the screen are dropped,
     * and the boxes show the stored values again.
     */
    private void setupNotificationPreferences() {
        schedulesFirstState = PreferenceUtils.getNotificationsOnChangesInSchedule();
        newsFirstState = PreferenceUtils.getNotificationsOnNews();
        eventsFirstState = PreferenceUtils.getNotificationsOnEvents();
        promotionsFirstState = PreferenceUtils.getNotificationsOnPromotions();

        setupImageBoxActivated(imageBoxHorarios, schedulesFirstState);
        setupImageBoxActivated(imageBoxNoticias, newsFirstState);
        setupImageBoxActivated(imageBoxEventos, eventsFirstState);
        setupImageBoxActivated(imageBoxPromociones, promotionsFirstState);
    }

    /**
     * Keeps the activated flag, the check image and the tint in step. Checked boxes take the app's
     * secondary colour and unchecked ones the grey off colour.
     */
    private void setupImageBoxActivated(ImageView imageBox, boolean activated) {
        if(activated) {
            imageBox.setActivated(true);
            imageBox.setImageResource(R.drawable.custom_check_on);
            imageBox.setColorFilter(AppUtils.getSecondaryColor(this));
        } else {
            imageBox.setActivated(false);
            imageBox.setImageResource(R.drawable.custom_check_off);
            imageBox.setColorFilter(ContextCompat.getColor(this, R.color.grey_checkbox_off));
        }
    }

    private void configureImageBoxClickListener(final ImageView imageBox) {
        imageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the current flag, so a box that is off becomes on with the "on" image
                // and tint, and the next tap turns it off again.
                setupImageBoxActivated(imageBox, !imageBox.isActivated());
            }
        });
    }

    /**
     * Puts the boxes back to the snapshot from the last onResume, so after a refused or failed
     * save the screen matches the stored preferences again.
     */
    private void restoreCheckboxes() {
        setupImageBoxActivated(imageBoxHorarios, schedulesFirstState);
        setupImageBoxActivated(imageBoxNoticias, newsFirstState);
        setupImageBoxActivated(imageBoxEventos, eventsFirstState);
        setupImageBoxActivated(imageBoxPromociones, promotionsFirstState);
    }

    /**
     * Sets every label from AppUtils strings; the user argument, which may be null, only changes
     * the member-number label and the documents count.
     */
    private void setupTexts(UsuarioDto usuarioDto) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For versionName "2.1" and versionCode 15, the label reads "v2.1(15)". If the package
            // lookup fails, the label text and its click handler are left unset and only a log
            // line is written.
            String versionName = pInfo.versionName;
            int versionNumber = pInfo.versionCode;
            // Tapping the version label invokes clearCenterClicked, looked up by name
            aq.id(R.id.textAppVersion).text("v" + versionName + "(" + versionNumber + ")").clicked(this, "clearCenterClicked");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(Constants.TAG_DEBUG, "Error retrieving PackageInfo needed to extract app version", e);
        }

        // An authenticated user sees the "change member" wording, and with no user the "enter
        // member" wording.
        String labelCambiarSocio = AppUtils.getString(usuarioDto != null ? "cambiar_socio" : "introduce_socio");
        aq.id(R.id.textCambiarSocio).text(labelCambiarSocio);

        aq.id(R.id.textMiPerfil).text(AppUtils.getString("mi_perfil"));
        aq.id(R.id.textMiRutina).text(AppUtils.getString("mi_rutina"));
        aq.id(R.id.textMisCuotas).text(AppUtils.getString("mis_cuotas"));
        aq.id(R.id.textMisBonos).text(AppUtils.getString("mis_bonos"));
        aq.id(R.id.textPagosPendientes).text(AppUtils.getString("pagos_pendientes"));
        String labelDocumentos = AppUtils.getString("documentos_firma");
        // The pending count is appended only when above zero; with 3 pending, the label becomes
        // the documents text followed by " (3)".
        if(usuarioDto != null && usuarioDto.getPendingDocumentsAmount() > 0) {
            labelDocumentos+=String.format(" (%d)",usuarioDto.getPendingDocumentsAmount());
        }
        aq.id(R.id.textReadDocuments).text(labelDocumentos);
        aq.id(R.id.textWeightControl).text(AppUtils.getString("mi_control_peso"));
        aq.id(R.id.textNutrition).text(AppUtils.getString("mi_dieta"));
        aq.id(R.id.textAgenda).text(AppUtils.getString("mi_agenda"));
        aq.id(R.id.textManager).text(AppUtils.getString("manager"));
        aq.id(R.id.subtitleNotificaciones).text(AppUtils.getString("notificaciones"));
        aq.id(R.id.labelModificacionesHorario).text(AppUtils.getString("modificaciones_horario"));
        aq.id(R.id.labelNoticias).text(AppUtils.getString("noticias"));
        aq.id(R.id.labelEventos).text(AppUtils.getString("eventos"));
        aq.id(R.id.labelPromociones).text(AppUtils.getString("promociones"));
        aq.id(R.id.btnGuardarConfiguracion).text(AppUtils.getString("guardar"));
    }

    /**
     * With a user, shows the profile block and shows or hides each feature button from that user's
     * flags. With null, hides every member button and shows btnCambiarSocio only if the selected
     * center has an active membership. In the non-null branch btnCambiarSocio is not touched and
     * keeps whatever visibility it already had.
     */
    private void setupProfileLayout(final UsuarioDto user) {
        CenterDto currentCenter = PreferenceUtils.getSelectedCenter();
        if(user != null) {
            aq.id(R.id.layoutPerfil).visible();
            aq.id(R.id.btnMiPerfil).visible();

            aq.id(R.id.textName).text(user.getName());
            setupReservationCode(user);
            // The listener is replaced on each call and captures this user, so after a refresh the
            // reveal button re-masks the newest user's code.
            aq.id(R.id.btn_reveal_password).clicked(v -> {
                isPasswordVisible = !isPasswordVisible;

                setupReservationCode(user);
            });
            setupAvailableReservations(user.getReservationsAvailablePeriod(), user.getCurrentPeriod());

            String avatarUrl = user.getAvatarUrl();
            // With a null URL, neither the picture nor the avatar tap listener is changed, so
            // whatever an earlier call set stays in place.
            if (avatarUrl != null) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.person_placeholder);

                Glide.with(this)
                        .load(avatarUrl)
                        .apply(options)
                        .into(aq.id(R.id.imageAvatar).getImageView());
                setAvatarClickListener(avatarUrl, user.getName());
            }

            ImageView qrImageView = (ImageView) findViewById(R.id.imageViewQR);
            Drawable qrBackground = getResources().getDrawable(R.drawable.circle_background40);
            setupQRCodeImageView(qrImageView, qrBackground);

            if(user.getRoutine() != null) {
                aq.id(R.id.btnMiRutina).visible();
            } else {
                aq.id(R.id.btnMiRutina).gone();
            }

            if(user.getActiveCuota()) {
                aq.id(R.id.btnMisCuotas).visible();
            } else {
                aq.id(R.id.btnMisCuotas).gone();
            }

            // Shown when the user has passes assigned or the selected center sells at least one
            // bond; for example, a user with no passes at a center with 2 purchasable bonds still
            // sees the button.
            if(user.isAssignedPasses() || (currentCenter != null && currentCenter.getPurchasableBonds() > 0)) {
                aq.id(R.id.btnMisBonos).visible();
            } else {
                aq.id(R.id.btnMisBonos).gone();
            }

            // A null payment list and an empty one both hide the button.
            if(user.getPendingPaymentList() != null && user.getPendingPaymentList().size() > 0) {
                aq.id(R.id.btnPagosPendientes).visible();
            } else {
                aq.id(R.id.btnPagosPendientes).gone();
            }

            if(user.getDocumentsAmount() > 0) {
                aq.id(R.id.btnReadDocuments).visible();
            } else {
                aq.id(R.id.btnReadDocuments).gone();
            }

            if(user.isWeightControlActive()) {
                aq.id(R.id.btnWeightControl).visible();
            } else {
                aq.id(R.id.btnWeightControl).gone();
            }

            if(user.isActiveAgenda()) {
                aq.id(R.id.btnAgenda).visible();
            } else {
                aq.id(R.id.btnAgenda).gone();
            }

            if(user.isActiveDiet()) {
                aq.id(R.id.btnNutrition).visible();
            } else {
                aq.id(R.id.btnNutrition).gone();
            }

            if(user.isManager()) {
                aq.id(R.id.btnManager).visible();
            } else {
                aq.id(R.id.btnManager).gone();
            }

        } else {
            aq.id(R.id.layoutPerfil).gone();
            aq.id(R.id.btnMiPerfil).gone();
            aq.id(R.id.btnReadDocuments).gone();
            aq.id(R.id.btnMiRutina).gone();
            aq.id(R.id.btnMisCuotas).gone();
            aq.id(R.id.btnMisBonos).gone();
            aq.id(R.id.btnPagosPendientes).gone();
            aq.id(R.id.btnWeightControl).gone();
            aq.id(R.id.btnAgenda).gone();
            aq.id(R.id.btnNutrition).gone();
            aq.id(R.id.btnManager).gone();

            if (currentCenter != null && currentCenter.hasActiveMembership()) {
                aq.id(R.id.btnCambiarSocio).visible();
            } else {
                aq.id(R.id.btnCambiarSocio).gone();
            }
        }
    }

    /**
     * Guests and regular members get different format strings. When isPasswordVisible is false,
     * the fixed mask "******" is filled in instead of the real code, so the mask's length never
     * depends on the code.
     */
    private void setupReservationCode(final UsuarioDto user) {
        if (user.isGuest()) {
            aq.id(R.id.textCodReserva).text(String.format(AppUtils.getString("cod_reserva_invitado"), isPasswordVisible ? user.getReservationCode() : "******"));
        } else {
            aq.id(R.id.textCodReserva).text(String.format(AppUtils.getString("cod_reserva_usuario"), isPasswordVisible ? user.getReservationCode() : "******"));
        }
    }

    /**
     * A negative count hides the line, while zero is still shown. For 5 and a period string, both
     * are filled into the "info_cuota_socio" format in that order.
     */
    private void setupAvailableReservations(int entitledSessions, String currentPeriod) {
        if (entitledSessions >= 0) {
            aq.id(R.id.textAvailableReservations).visible().text(String.format(AppUtils.getString("info_cuota_socio"), entitledSessions, currentPeriod));
        } else {
            aq.id(R.id.textAvailableReservations).gone();
        }
    }

    /**
     * Each tap builds a new dialog from the URL and name captured when the listener was set; a
     * later call with another user replaces the listener.
     */
    private void setAvatarClickListener(final String avatarUrl, final String userName) {
        mAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarDialog avatarDialog = new AvatarDialog(SettingsActivity.this);
                avatarDialog.show();
                avatarDialog.setAvatarUrl(avatarUrl);
                avatarDialog.setUserName(userName);
            }
        });
    }

    /**
     * Listeners are attached to every button whatever its visibility; setupProfileLayout decides
     * which ones can actually be reached.
     */
    private void setupButtons() {
        aq.id(R.id.btnCambiarSocio).clicked(v -> btnCambiarSocioClicked());
        aq.id(R.id.btnGuardarConfiguracion).clicked(v -> btnGuardarConfiguracionClicked());
        aq.id(R.id.btnMiPerfil).clicked(v -> btnMiPerfilClicked());
        aq.id(R.id.btnMiRutina).clicked(v -> btnMiRutinaClicked());
        aq.id(R.id.btnMisCuotas).clicked(v -> btnMisCuotasClicked());
        aq.id(R.id.btnMisBonos).clicked(v -> btnMisBonosClicked());
        aq.id(R.id.btnPagosPendientes).clicked(v -> btnPagosPendientesClicked());
        aq.id(R.id.btnWeightControl).clicked(v -> btnWeightControlClicked());
        aq.id(R.id.btnNutrition).clicked(v -> btnNutritionClicked());
        aq.id(R.id.btnAgenda).clicked(v -> btnAgendaClicked());
        aq.id(R.id.btnManager).clicked(v -> btnManagerClicked());
        aq.id(R.id.btnReadDocuments).clicked(v -> btnReadDocumentsClicked());
    }

    public void btnManagerClicked() {
        // Which screen opens is decided by the parent activity's openManagerOrLoginActivity.
        openManagerOrLoginActivity();
    }

    /**
     * The title and the checkOwnProfile flag tell SeeUserDataActivity to show the signed-in user's
     * own data.
     */
    private void btnMiPerfilClicked() {
        Bundle extras = new Bundle();
        extras.putString("extraScreenTitle", AppUtils.getString("mi_perfil"));
        extras.putBoolean("checkOwnProfile", true);

        openIntent(SeeUserDataActivity.class, extras);
    }

    /**
     * Relies on the authenticated user having a routine; the button is shown only when
     * getRoutine() is non-null. The routine and week go through the Bundle as Gson JSON strings.
     */
    private void btnMiRutinaClicked() {
        RoutineDto myRoutine = MainApplication.getInstance().getUsuarioAutenticado().getRoutine();
        List<WeekDto> weeks = myRoutine.getWeeksList();
        Gson gson = new Gson();

        // With exactly one week the week list is skipped and that week opens directly. Any other
        // count, zero included, goes to the week list with only the routine.
        if (weeks.size() == 1) {
            String routineString = gson.toJson(myRoutine, RoutineDto.class);
            String weekString = gson.toJson(weeks.get(0), WeekDto.class);

            Bundle extras = new Bundle();
            extras.putString("extraRoutineString", routineString);
            extras.putString("extraWeekString", weekString);

            openIntent(RoutineDetailActivity.class, extras);
        } else {
            String routineString = gson.toJson(myRoutine, RoutineDto.class);

            Bundle extras = new Bundle();
            extras.putString("extraRoutineString", routineString);

            openIntent(RoutineWeeksListActivity.class, extras);
        }
    }

    /**
     * Like the other online-only buttons, it checks connectivity first; when offline, a dialog is
     * shown and no screen opens.
     */
    public void btnMisCuotasClicked() {
        if (AppUtils.testConnection(this)) {
            openIntent(CuotaActivity.class);
        } else {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("no_connection"));
        }
    }

    private void btnMisBonosClicked() {
        if(AppUtils.testConnection(this)) {
            openIntent(PassesListActivity.class);
        } else {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("no_connection"));
        }
    }

    /**
     * The offline message here uses "conexion_a_internet_necesaria", not "no_connection" as the
     * other buttons do. The map keys are the field names sent to "notificacion/save", each mapped
     * to one box's current flag.
     */
    private void btnGuardarConfiguracionClicked() {
        if (!AppUtils.testConnection(this)) {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("conexion_a_internet_necesaria"));
        } else {
            showLoading();
            Map<String, Object> infoToBeSaved = new HashMap<>();
            infoToBeSaved.put("notificar_horarios", imageBoxHorarios.isActivated());
            infoToBeSaved.put("notificar_noticias", imageBoxNoticias.isActivated());
            infoToBeSaved.put("notificar_eventos", imageBoxEventos.isActivated());
            infoToBeSaved.put("notificar_promociones", imageBoxPromociones.isActivated());

            // Stored preferences are written and the screen is closed only once the server
            // accepts. The values are read from the checkboxes as they stand at that moment.
            new EmptyDto().post("notificacion/save", infoToBeSaved, null, new ZSRemoteDto.RemoteDtoResponseListener() {
                @Override
                public void remoteDtoServerFinish(List<Object> objectsList, int statusCode, String message, String total, JSONObject jsonObject) {

                    hideLoading();
                    // Only an "ok" message, in any case, counts as saved. Any other is the server's
                    // refusal, handled as an error.
                    if (!message.equalsIgnoreCase("ok")) {
                        showDismissableInfoDialog(message);
                        restoreCheckboxes();
                        return;
                    }
                    // Stores exactly the values just sent, so the local preferences match what the
                    // server accepted.
                    PreferenceUtils.putNotificationsOnChangesInSchedule(imageBoxHorarios.isActivated());
                    PreferenceUtils.putNotificationsOnNews(imageBoxNoticias.isActivated());
                    PreferenceUtils.putNotificationsOnEvents(imageBoxEventos.isActivated());
                    PreferenceUtils.putNotificationsOnPromotions(imageBoxPromociones.isActivated());
                    // Closing the screen here means the next visit reads these new values into the
                    // *FirstState snapshot.
                    finish();
                    showToast(AppUtils.getString("cambios_guardados"));
                }

                @Override
                public void remoteDtoServerError(String status, int statusCode, String message) {
                    // A transport or server error reverts the boxes as a refusal does, so unsaved
                    // toggles never stay on screen.
                    hideLoading();
                    showDismissableInfoDialog(message);
                    restoreCheckboxes();
                }
            });
        }
    }

    /**
     * A signed-in member must confirm before the member number can change, while someone without a
     * user goes straight on. Both paths open WelcomeActivity with extraChangingNumber set to true.
     */
    private void btnCambiarSocioClicked() {
        if (MainApplication.getInstance().hayUsuarioAutenticado()) {
            showDialogConfirm(AppUtils.getString("desea_cambiar_numero_socio"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle args = new Bundle();
                    args.putBoolean("extraChangingNumber", true);
                    openIntent(WelcomeActivity.class, args);
                }
            });
        } else {
            Bundle args = new Bundle();
            args.putBoolean("extraChangingNumber", true);
            openIntent(WelcomeActivity.class, args);
        }
    }

    private void btnPagosPendientesClicked() {
        if(AppUtils.testConnection(this)) {
            openIntent(PendingPaymentActivity.class);
        } else {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("no_connection"));
        }
    }

    private void btnWeightControlClicked() {
        if(AppUtils.testConnection(this)) {
            openIntent(WeightListActivity.class);
        } else {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("no_connection"));
        }
    }

    private void btnNutritionClicked() {
        if(AppUtils.testConnection(this)) {
            openIntent(MealsListActivity.class);
        } else {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("no_connection"));
        }
    }

    public void btnAgendaClicked() {
        if(AppUtils.testConnection(this)) {
            openIntent(AgendaListActivity.class);
        } else {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("no_connection"));
        }
    }

    private void btnReadDocumentsClicked() {
        if(AppUtils.testConnection(this)) {
            openIntent(DocumentsListActivity.class);
        } else {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("no_connection"));
        }
    }

    /**
     * Returns true for this screen, the flag the parent menu activity reads for its settings
     * button.
     */
    @Override
    protected boolean hideSettingsButton() {
        return true;
    }
}
