/*
 * Holds one news item parsed from server JSON. parseJson fills the fields through the setters,
 * leaving missing texts, image and date null and giving -1 for a missing id.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;

import org.json.JSONObject;

/**
 * News item of the centre, parsed from server JSON.
 */
public class NewsDto extends RemoteDto {

    private long id;
    private String title;
    private String description;
    private String imageUrl;
    private Date date;

    @Override
    protected void parseJson(JSONObject json) {
        // A null object skips parsing, so id stays 0, not -1.
        if (json != null) {
            setId(optLong(json, "id_noticia", -1L));
            setTitle(optString(json, "titulo", null));
            setDescription(optString(json, "descripcion", null));
            // imagen holds the picture's address as text; nothing here loads it.
            setImageUrl(optString(json, "imagen", null));
            setDate(optDate(json, "fecha", null));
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
