/*
 * Maps one promotion of the centre from server JSON into an id, title, description and image URL,
 * each stored through its setter. When parseJson is given null it leaves every field at its Java
 * default: id 0 and the texts null.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * Promotion of the centre, parsed from server JSON.
 */
public class PromotionDto extends RemoteDto {

    private long id;
    private String title;
    private String description;
    private String imageUrl;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            // The fallbacks are -1 for the id and null for every text, so a promotion sent without
            // an image leaves imageUrl null for whatever loads it.
            setId(optLong(json, "id_promocion", -1L));
            setTitle(optString(json, "titulo", null));
            setDescription(optString(json, "descripcion", null));
            setImageUrl(optString(json, "imagen", null));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
