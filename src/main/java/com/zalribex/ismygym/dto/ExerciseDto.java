/*
 * Parses one exercise from server JSON straight into its fields, without setters, so the object is
 * read-only once built. The muscles come from the musculos array, and optRemoteDtoArray parses
 * each entry into a MuscleDto.
 */
package com.zalribex.ismygym.dto;

import java.util.List;

import org.json.JSONObject;

/**
 * An exercise with its image, texts, video link and the muscles it works, parsed from server JSON.
 */
public class ExerciseDto extends RemoteDto {

    private long exerciseId;
    private String title;
    private String description;
    private String instructions;
    private String imageUrl;
    private String videoLink;
    private List<MuscleDto> musclesList;

    @Override
    protected void parseJson(JSONObject json) {
        // With a null object nothing is assigned: exerciseId stays 0 and musclesList stays null.
        if (json != null) {
            // A missing id gives -1; missing texts and links stay null.
            exerciseId = optLong(json, "id_ejercicio", -1L);
            title = optString(json, "nombre", null);
            description = optString(json, "descripcion", null);
            instructions = optString(json, "instrucciones", null);
            imageUrl = optString(json, "imagen", null);
            videoLink = optString(json, "link_video", null);
            musclesList = optRemoteDtoArray(json, "musculos", MuscleDto.class);
        }
    }

    public long getExerciseId() {
        return exerciseId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public List<MuscleDto> getMusclesList() {
        return musclesList;
    }
}
