/*
 * Maps a routine category from server JSON into an id and three texts. parseJson reads them once,
 * and only getters expose them. The id falls back to -1 and each text to null. A null JSON object
 * leaves the id at 0 and the texts null.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A category of routines with its description and guidelines, parsed from server JSON.
 */
public class RoutineCategoryDto extends RemoteDto {

    private long routineCategoryId;
    private String title;
    private String description;
    private String guidelines;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            routineCategoryId = optLong(json, "id_categoria", -1L);
            title = optString(json, "nombre", null);
            description = optString(json, "descripcion", null);
            guidelines = optString(json, "pautas", null);
        }
    }

    public long getRoutineCategoryId() {
        return routineCategoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getGuidelines() {
        return guidelines;
    }
}
