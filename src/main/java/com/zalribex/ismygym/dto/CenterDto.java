/*
 * Maps the server's centre configuration JSON onto read-only fields. parseJson reads every key
 * through the opt helpers with a default for each, and the getters return the stored values
 * unchanged. Two keys become enums on the way in: tipo_menu through SectionMenuType.fromString,
 * and tipo_registro through the nested SignupType.fromString, which falls back to NONE. There are
 * no setters, so the values change only when parseJson runs again.
 */
package com.zalribex.ismygym.dto;

import android.text.TextUtils;

import com.zalribex.ismygym.enums.SectionMenuType;

import org.json.JSONObject;

/**
 * Configuración del centro seleccionado (config/config).
 */
@SuppressWarnings("unused")
public class CenterDto extends RemoteDto {

    /**
     * How the centre lets new users register, parsed from tipo_registro; NONE also stands for a
     * missing or unknown value.
     */
    public enum SignupType {
        NONE, GUEST, MEMBER;

        /**
         * Matches the constant's name ignoring case, so "guest" and "GUEST" both give GUEST; null,
         * empty or any other text gives NONE.
         */
        public static SignupType fromString(String text) {
            if (!TextUtils.isEmpty(text)) {
                for (SignupType type : SignupType.values()) {
                    if (type.name().equalsIgnoreCase(text)) return type;
                }
            }
            return NONE;
        }
    }

    private long id;
    private String name;
    private String address;
    private String phone;
    private String email;
    private String web;
    private String description;
    private String logoUrl;
    private String imageUrl;
    /**
     * Kept as the raw text from color_secundario; nothing here parses it into a color.
     */
    private String secondaryColor;
    private String googlePlayUrl;
    private String legalBasesUrl;
    private String privacyPoliciesUrl;
    private String textAcceptLegalBases;
    private boolean membershipRequired;
    private boolean showConditions;
    private boolean activeMembership;
    private SectionMenuType menuLayout;
    private String currencySymbol;
    /**
     * Boxed Double fields, but parseJson passes a default of 0, not null.
     */
    private Double latitude;
    private Double longitude;
    private String whatsapp;
    private boolean canChangeAvatar;
    private boolean promotionalCode;
    private boolean shopActive;
    /**
     * Never null after parseJson, since SignupType.fromString returns a constant for every input,
     * null included.
     */
    private SignupType signupType;
    private boolean autoRegisterCodeRequired;
    private String autoRegisterText;
    private int purchasableBonds;
    private String reservationsInfo;

    @Override
    protected void parseJson(JSONObject json) {
        // A missing id gives -1.
        id = optLong(json, "id", -1L);
        name = optString(json, "nombre", null);
        address = optString(json, "direccion", null);
        phone = optString(json, "telefono", null);
        email = optString(json, "email", null);
        web = optString(json, "web", null);
        description = optString(json, "descripcion", null);
        logoUrl = optString(json, "logo", null);
        imageUrl = optString(json, "imagen", null);
        secondaryColor = optString(json, "color_secundario", null);
        googlePlayUrl = optString(json, "url_google_play", null);
        legalBasesUrl = optString(json, "url_bases_legales", null);
        privacyPoliciesUrl = optString(json, "url_politicas_privacidad", null);
        textAcceptLegalBases = optString(json, "texto_bases_legales", null);
        membershipRequired = optBoolean(json, "socio_requerido", false);
        showConditions = optBoolean(json, "mostrar_condiciones", false);
        activeMembership = optBoolean(json, "socios_activos", false);
        // The string goes to SectionMenuType.fromString even when it is null, so that method
        // decides the layout used for a missing key.
        menuLayout = SectionMenuType.fromString(optString(json, "tipo_menu", null));
        // The only text field with a non-null default: when the centre sends no symbol, € is used.
        currencySymbol = optString(json, "simbolo_moneda", "€");
        // A missing coordinate takes the 0 default here, so a centre without a location reads as
        // latitude 0.0 and longitude 0.0.
        latitude = optDouble(json, "latitud", 0d);
        longitude = optDouble(json, "longitud", 0d);
        whatsapp = optString(json, "whatsapp", null);
        canChangeAvatar = optBoolean(json, "cambiar_avatar", false);
        promotionalCode = optBoolean(json, "codigo_promocional", false);
        shopActive = optBoolean(json, "tienda_activa", false);
        signupType = SignupType.fromString(optString(json, "tipo_registro", null));
        autoRegisterCodeRequired = optBoolean(json, "codigo_registro_requerido", false);
        autoRegisterText = optString(json, "texto_registro", null);
        // A missing bonos_compra gives 0.
        purchasableBonds = optInt(json, "bonos_compra", 0);
        reservationsInfo = optString(json, "info_reservas", null);
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public String getWeb() { return web; }
    public String getDescription() { return description; }
    public String getLogoUrl() { return logoUrl; }
    public String getImageUrl() { return imageUrl; }
    public String getSecondaryColor() { return secondaryColor; }
    public String getGooglePlayUrl() { return googlePlayUrl; }
    public String getLegalBasesUrl() { return legalBasesUrl; }
    public String getPrivacyPoliciesUrl() { return privacyPoliciesUrl; }
    public String getTextAcceptLegalBases() { return textAcceptLegalBases; }
    public boolean isMembershipRequired() { return membershipRequired; }
    public boolean isShowConditions() { return showConditions; }
    public boolean hasActiveMembership() { return activeMembership; }
    public SectionMenuType getMenuLayout() { return menuLayout; }
    public String getCurrencySymbol() { return currencySymbol; }
    public Double getLatitude() { return latitude; }
    public Double getLongitude() { return longitude; }
    public String getWhatsapp() { return whatsapp; }
    public boolean isCanChangeAvatar() { return canChangeAvatar; }
    public boolean isPromotionalCode() { return promotionalCode; }
    public boolean isShopActive() { return shopActive; }
    public SignupType getSignupType() { return signupType; }
    /**
     * Uses a get prefix, unlike the other boolean getters, which use is or has.
     */
    public boolean getAutoRegisterCodeRequired() { return autoRegisterCodeRequired; }
    public String getAutoRegisterText() { return autoRegisterText; }
    public int getPurchasableBonds() { return purchasableBonds; }
    public String getReservationsInfo() { return reservationsInfo; }
}
