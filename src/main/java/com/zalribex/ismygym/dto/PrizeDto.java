/*
 * Maps one friend-programme prize from server JSON. parseJson pulls the id, the texts, the point
 * cost and the image URL through RemoteDto's helpers and stores each through its setter, and the
 * setters keep every field editable afterwards.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A prize of the friend programme and the points it takes.
 */
public class PrizeDto extends RemoteDto {

    private long id;
    private String name;
    private String description;
    private int points;
    private String imageUrl;

    @Override
    protected void parseJson(JSONObject json) {
        // -1 is passed as the id fallback, so an entry without "id_premio" carries -1 rather than
        // a real id. Name and description fall back to "", while the image URL falls back to null.
        setId(optLong(json, "id_premio", -1));
        setName(optString(json, "nombre", ""));
        setDescription(optString(json, "descripcion", ""));
        setPoints(optInt(json, "puntos", 0));
        setImageUrl(optString(json, "imagen", null));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
