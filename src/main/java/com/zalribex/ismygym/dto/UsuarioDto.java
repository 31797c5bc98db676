/*
 * Holds one gym member's profile as read from a server JSON object, plus a few values derived from
 * it. RemoteDto's opt* helpers fill it field by field in parseJson, each with an explicit fallback
 * for absent keys. The login token is derived from the reservation code, so the two stay linked.
 * setReservationCode recomputes the token, and getLoginToken rebuilds it on demand when it is
 * null. Two payment helpers look at the pending-payment list to answer whether any entry must
 * block and whether the list is empty, and both treat a null list as empty.
 */
package com.zalribex.ismygym.dto;

import android.text.TextUtils;

import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSUsuarioDto;

import java.util.List;

import org.json.JSONObject;

/**
 * Datos de un usuario
 */
@SuppressWarnings("unused")
public class UsuarioDto extends RemoteDto implements ZSUsuarioDto {

    private String identificador;
    private int idSocio;
    private String email;
    private String nick;
    private String memberNumber;
    private String reservationCode;
    private String name;
    private String phone;
    
    /**
     * Reservation counters for the current period. parseJson fills them with a default of 0, and
     * currentPeriod falls back to an empty string rather than null.
     */
    private int reservationsMadePeriod;
    private int reservationsAvailablePeriod;
    private String currentPeriod;
    
    /**
     * Document totals come from numero_documentos and numero_documentos_pendientes, each
     * defaulting to 0 when absent.
     */
    private int documentsAmount;
    private int pendingDocumentsAmount;
    
    private int maxMonthlyReservations;
    private String avatarUrl;
    private String avatarThumbnailUrl;
    /**
     * Kept as a boxed Double while most numbers here are primitives. parseJson passes 0.0 as the
     * fallback for importe_cuota.
     */
    private Double fee;
    private String paymentMode;
    private String typeOfCouta;
    private Boolean activeCuota;
    private int cuotaNumberDays;
    private RoutineDto routine;
    private String friendProgramCode;
    /**
     * Derived from reservationCode, not read from JSON. setReservationCode overwrites it, and
     * getLoginToken regenerates it if it is null.
     */
    private String loginToken;
    private String notificationToken;
    private int friendProgramPoints;
    private boolean assignedPasses;
    private boolean isGuest;
    private boolean sendReservationEmail;
    private boolean publicProfile;
    private boolean isManager;

    /**
     * May be null, for example before parseJson runs. The two payment helpers below treat null the
     * same as an empty list.
     */
    private List<PendingPaymentDto> pendingPaymentList;

    private boolean activeDiet;
    private float proteins;
    private float fat;
    private float hydrates;
    private int dishesNumber;
    private String nutritionalGoal;

    private boolean weightControl;
    private boolean activeAgenda;

    private Gender gender;

    @Override
    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    /**
     * Generates the token lazily when none is stored. So after setLoginToken(null), the next call
     * recomputes it from the current reservation code instead of returning null.
     */
    @Override
    public String getLoginToken() {
        if (loginToken == null) {
            generateLoginToken();
        }
        return loginToken;
    }

    public int getReservationsMadePeriod() {
        return reservationsMadePeriod;
    }

    public void setReservationsMadePeriod(int reservationsMadePeriod) {
        this.reservationsMadePeriod = reservationsMadePeriod;
    }

    public int getReservationsAvailablePeriod() {
        return reservationsAvailablePeriod;
    }

    public void setReservationsAvailablePeriod(int reservationsAvailablePeriod) {
        this.reservationsAvailablePeriod = reservationsAvailablePeriod;
    }

    public String getCurrentPeriod() {
        return currentPeriod;
    }

    public void setCurrentPeriod(String currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Recomputes and stores the token from whatever reservation code is set now. Call it again
     * after changing the code through any path other than setReservationCode.
     */
    public void generateLoginToken() {
        loginToken = generateLoginToken(getReservationCode());
    }

    /**
     * Joins a fixed constant in front of the reservation code and hands the result to
     * AppUtils.MD5, so equal codes always give equal tokens. A null code is concatenated as the
     * text "null", so a token is still produced.
     */
    public static String generateLoginToken(String reservationCode) {
        return AppUtils.MD5("LOGIN_TOKEN_SALT_PLACEHOLDER" + reservationCode);
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    @Override
    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    /**
     * The field is a primitive int and is boxed on return. parseJson stores -1 when id_socio is
     * missing.
     */
    public Integer getIdSocio() {
        return idSocio;
    }

    public void setIdSocio(Integer idSocio) {
        this.idSocio = idSocio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getReservationCode() {
        return reservationCode;
    }

    /**
     * Both steps are needed to keep the token tied to the code. Setting only the field would leave
     * a stale token from the previous code.
     */
    public void setReservationCode(String reservationCode) {
        this.reservationCode = reservationCode;
        setLoginToken(generateLoginToken(reservationCode));
    }

    public int getMaxMonthlyReservations() {
        return maxMonthlyReservations;
    }

    public void setMaxMonthlyReservations(int maxMonthlyReservations) {
        this.maxMonthlyReservations = maxMonthlyReservations;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarThumbnailUrl() {
        return avatarThumbnailUrl;
    }

    public void setAvatarThumbnailUrl(String avatarThumbnailUrl) {
        this.avatarThumbnailUrl = avatarThumbnailUrl;
    }

    public Double getFee() {
        return fee;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getTypeOfCouta() {
        return typeOfCouta;
    }

    public void setTypeOfCouta(String typeOfCouta) {
        this.typeOfCouta = typeOfCouta;
    }

    public int getCuotaNumberDays() {
        return cuotaNumberDays;
    }

    public void setCuotaNumberDays(int cuotaNumberDays) {
        this.cuotaNumberDays = cuotaNumberDays;
    }

    public Boolean getActiveCuota() {
        return activeCuota;
    }

    public void setActiveCuota(Boolean activeCuota) {
        this.activeCuota = activeCuota;
    }

    public RoutineDto getRoutine() {
        return routine;
    }

    public void setRoutine(RoutineDto routine) {
        this.routine = routine;
    }

    public String getFriendProgramCode() {
        return friendProgramCode;
    }

    public void setFriendProgramCode(String friendProgramCode) {
        this.friendProgramCode = friendProgramCode;
    }

    public int getFriendProgramPoints() {
        return friendProgramPoints;
    }

    public void setFriendProgramPoints(int friendProgramPoints) {
        this.friendProgramPoints = friendProgramPoints;
    }

    public boolean isAssignedPasses() {
        return assignedPasses;
    }

    public void setAssignedPasses(boolean assignedPasses) {
        this.assignedPasses = assignedPasses;
    }

    /**
     * parseJson defaults this to true when es_invitado is absent, so a profile with no flag counts
     * as a guest.
     */
    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public boolean sendReservationEmail() {
        return sendReservationEmail;
    }

    public void setSendReservationEmail(boolean sendReservationEmail) {
        this.sendReservationEmail = sendReservationEmail;
    }

    public boolean isPublicProfile() {
        return publicProfile;
    }

    public void setPublicProfile(boolean publicProfile) {
        this.publicProfile = publicProfile;
    }

    public List<PendingPaymentDto> getPendingPaymentList() {
        return pendingPaymentList;
    }

    public void setPendingPaymentList(List<PendingPaymentDto> pendingPaymentList) {
        this.pendingPaymentList = pendingPaymentList;
    }

    public boolean isActiveDiet() {
        return activeDiet;
    }

    public void setActiveDiet(boolean activeDiet) {
        this.activeDiet = activeDiet;
    }

    public boolean isWeightControlActive() {
        return weightControl;
    }

    public void setWeightControl(boolean weightControl) {
        this.weightControl = weightControl;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Gender getGender() {
        return gender;
    }

    public boolean isActiveAgenda() {
        return activeAgenda;
    }

    public void setActiveAgenda(boolean activeAgenda) {
        this.activeAgenda = activeAgenda;
    }

    public float getProteins() {
        return proteins;
    }

    public void setProteins(float proteins) {
        this.proteins = proteins;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public float getHydrates() {
        return hydrates;
    }

    public void setHydrates(float hydrates) {
        this.hydrates = hydrates;
    }

    public int getDishesNumber() {
        return dishesNumber;
    }

    public void setDishesNumber(int dishesNumber) {
        this.dishesNumber = dishesNumber;
    }

    public String getNutritionalGoal() {
        return nutritionalGoal;
    }

    public void setNutritionalGoal(String nutritionalGoal) {
        this.nutritionalGoal = nutritionalGoal;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public int getDocumentsAmount() {
        return documentsAmount;
    }

    public void setDocumentsAmount(int documentsAmount) {
        this.documentsAmount = documentsAmount;
    }

    public int getPendingDocumentsAmount() {
        return pendingDocumentsAmount;
    }

    public void setPendingDocumentsAmount(int pendingDocumentsAmount) {
        this.pendingDocumentsAmount = pendingDocumentsAmount;
    }
    
    /**
     * ORs isMustBlock over every pending payment. With flags [false, true, false] the result is
     * true, and a null or empty list gives false.
     */
    public boolean isAnyPaymentRequired() {
        boolean required = false;
        
        if (pendingPaymentList != null) {
            for (PendingPaymentDto paymentDto : pendingPaymentList) {
                // The compound OR does not stop early, so every element is still visited after the
                // first blocking one.
                required |= paymentDto.isMustBlock();
            }
        }
        
        return required;
    }
    
    /**
     * Returns true both when the list is null and when it has zero entries. It returns false only
     * for a non-null list with at least one element.
     */
    public boolean isPaymentListEmpty() {
        return !(pendingPaymentList != null && pendingPaymentList.size() > 0);
    }

    /**
     * Each setter gets the helper's fallback when a key is absent, so a partial JSON object resets
     * missing fields to these defaults instead of keeping earlier values. identificador,
     * loginToken and notificationToken are not read from the JSON.
     */
    @Override
    public void parseJson(JSONObject json) {
        setName(optString(json, "nombre", null));

        setEmail(optString(json, "email", null));

        setPhone(optString(json, "telefono", null));

        setMemberNumber(optString(json, "numero_socio", null));

        // Going through the setter also recomputes loginToken, which replaces any token that was
        // set before parsing.
        setReservationCode(optString(json, "codigo_reserva", null));

        setMaxMonthlyReservations(optInt(json, "max_reservas_mensuales", 0));

        setAvatarUrl(optString(json, "avatar", null));

        setAvatarThumbnailUrl(optString(json, "avatar_mini", null));

        setFee(optDouble(json, "importe_cuota", 0.0));

        setPaymentMode(optString(json, "forma_pago", null));

        // Quota type falls back to "mensual" rather than null.
        setTypeOfCouta(optString(json, "tipo_cuota", "mensual"));

        setCuotaNumberDays(optInt(json, "numero_dias_cuota", 0));

        setActiveCuota(optBoolean(json, "cuotas_activas", false));

        setRoutine(optRemoteDto(json, "rutina", RoutineDto.class));

        setFriendProgramCode(optString(json, "codigo_plan_amigo", null));

        setFriendProgramPoints(optInt(json, "puntos", 0));

        setAssignedPasses(optBoolean(json, "bonos_asignados", false));

        setGuest(optBoolean(json, "es_invitado", true));

        // Reservation emails are enabled by default when the key is missing.
        setSendReservationEmail(optBoolean(json, "enviar_email_reservas", true));

        setPublicProfile(optBoolean(json, "perfil_publico", false));

        // -1 marks a missing member id, as distinct from a real id.
        setIdSocio(optInt(json, "id_socio", -1));

        setNick(optString(json, "nick", null));

        setPendingPaymentList(optRemoteDtoArray(json, "pagos_pendientes", PendingPaymentDto.class));

        setWeightControl(optBoolean(json, "control_peso_activo", false));

        // The fallback "Indefinido" matches UNDEFINED's label. A missing or unrecognised value
        // therefore maps to UNDEFINED.
        setGender(Gender.fromString(optString(json, "sexo", "Indefinido")));

        setReservationsMadePeriod(optInt(json, "reservas_realizadas_periodo", 0));

        setReservationsAvailablePeriod(optInt(json, "reservas_pendientes_periodo", 0));

        setCurrentPeriod(optString(json, "periodo_actual", ""));

        setActiveAgenda(optBoolean(json, "agenda_activa", false));

        setManager(optBoolean(json, "es_manager", false));

        setActiveDiet(optBoolean(json, "dieta_activa", false));

        setProteins(optFloat(json, "proteinas", 0F));

        setFat(optFloat(json, "grasas", 0F));

        setHydrates(optFloat(json, "hidratos", 0F));

        setDishesNumber(optInt(json, "numero_comidas", 0));
        
        setNutritionalGoal(optString(json, "objetivo_nutricional", ""));

        setDocumentsAmount(optInt(json, "numero_documentos", 0));

        setPendingDocumentsAmount(optInt(json, "numero_documentos_pendientes", 0));
    }

    /**
     * Each constant carries the label the server sends in the sexo field, and getType returns that
     * label.
     */
    public enum Gender {
        MALE("Masculino"), FEMALE("Femenino"), UNDEFINED("Indefinido");

        private String gender;

        Gender(String gender) {
            this.gender = gender;
        }

        public String getType() {
            return gender;
        }

        /**
         * Compares case-insensitively against each label, so "femenino" gives FEMALE.
         * TextUtils.isEmpty catches null and "", and those inputs, like unknown text, return
         * UNDEFINED.
         */
        public static Gender fromString(String text) {
            if (!TextUtils.isEmpty(text)) {
                for (Gender gender : Gender.values()) {
                    if (gender.getType().equalsIgnoreCase(text)) {
                        return gender;
                    }
                }
            }
            return UNDEFINED;
        }
    }
}
