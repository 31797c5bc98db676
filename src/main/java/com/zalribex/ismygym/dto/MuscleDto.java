/*
 * Parses a muscle into read-only fields; ExerciseDto builds a list of these from its musculos
 * array.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A muscle the exercises work, parsed from server JSON.
 */
public class MuscleDto extends RemoteDto {

    private long muscleId;
    private String title;
    private String description;

    @Override
    protected void parseJson(JSONObject json) {
        // With a null object nothing is assigned, so muscleId stays 0 rather than -1.
        if (json != null) {
            muscleId = optLong(json, "id_musculo", -1L);
            title = optString(json, "nombre", null);
            description = optString(json, "descripcion", null);
        }
    }

    public long getMuscleId() {
        return muscleId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
