/*
 * Maps one editable profile field from server JSON: its key, label, type, current value, suffix,
 * required flag and list of allowed options. UserDataType.fromType turns the type string into a
 * UserDataType, and getList reads the options as plain strings. Every field has a setter, so any
 * of them can be changed after parsing.
 */
package com.zalribex.ismygym.dto;

import com.zalribex.ismygym.enums.UserDataType;

import java.util.List;

import org.json.JSONObject;

/**
 * One field of a member's profile (socio/datosPerfil): its key, label, type and value.
 */
public class UserDataDto extends RemoteDto {

    private String key;
    private String label;
    private UserDataType type;
    private String value;
    private String suffix;
    private boolean required;
    private List<String> options;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            setKey(optString(json, "clave", null));
            // The label falls back to "" so it can be shown as is, while the key falls back to
            // null.
            setLabel(optString(json, "etiqueta", ""));
            // The raw "tipo" string, or null when it is absent, is passed to fromType, which
            // decides the result for an unknown or null type.
            setType(UserDataType.fromType(optString(json, "tipo", null)));
            // A missing value becomes "" rather than null.
            setValue(optString(json, "valor", ""));
            setSuffix(optString(json, "sufijo", null));
            setRequired(optBoolean(json, "obligatorio", false));
            // getList reads "opciones" as String elements. Check getOptions for null or empty
            // before offering choices.
            setOptions(getList(json, "opciones", String.class));
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public UserDataType getType() {
        return type;
    }

    public void setType(UserDataType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
