/*
 * Holds one member document parsed from JSON: its ids, dates, whether it and a signature are
 * required, the URLs of the original and signed files, names, and a state mapped from a text code.
 * parseJson reads every field through RemoteDto's opt helpers, passing empty-string fallbacks for
 * text. The nested State enum turns the code into a value and falls back to OTHER.
 */
package com.zalribex.ismygym.dto;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

public class DocumentDto extends RemoteDto {

    /**
     * Each constant carries the text code it matches. OTHER carries "" and stands for any code
     * that is not recognized.
     */
    public enum State {

        PENDING("pendiente"),
        SIGNED("firmado"),
        OTHER("");


        private String type;

        State(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Matching ignores case, so "FIRMADO" gives SIGNED. Null or empty input skips the loop,
         * and an unknown code such as "archivado" falls through, so the result is OTHER and never
         * null. OTHER's empty code never matches, because non-empty input cannot equal "".
         */
        public static State fromType(String type) {
            if (!TextUtils.isEmpty(type)) {
                for (State state : State.values()) {
                    if (state.getType().equalsIgnoreCase(type)) {
                        return state;
                    }
                }
            }

            return OTHER;
        }
    }

    private int id;
    private Date registerDate;
    private Date signDate;
    private boolean required;
    private boolean signRequired;
    private String documentUrl;
    private String signedDocumentUrl;
    private String name;
    private String fileName;
    private State state;

    @Override
    protected void parseJson(JSONObject json) {
        // -1 is the fallback id when id_socio_documento is absent.
        setId(optInt(json, "id_socio_documento", -1));
        // A missing estado passes "" to fromType, which yields OTHER.
        setState(State.fromType(optString(json, "estado", "")));
        setSignRequired(optBoolean(json, "requiere_firma", false));
        setRequired(optBoolean(json, "requerido", false));
        setRegisterDate(optDate(json, "fecha_alta", null));
        setSignDate(optDate(json, "fecha_firma", null));
        // The two URLs and the two names are read with an empty-string fallback, unlike the null
        // fallback of the dates.
        setDocumentUrl(optString(json, "documento", ""));
        setSignedDocumentUrl(optString(json, "documento_firmado", ""));
        setName(optString(json, "nombre", ""));
        setFileName(optString(json, "nombre_fichero", ""));
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSignRequired() {
        return signRequired;
    }

    public void setSignRequired(boolean signRequired) {
        this.signRequired = signRequired;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public Date getSignDate() {
        return signDate;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public String getSignedDocumentUrl() {
        return signedDocumentUrl;
    }

    public void setSignedDocumentUrl(String signedDocumentUrl) {
        this.signedDocumentUrl = signedDocumentUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
