/*
 * Maps one exercise entry of a routine week from server JSON. optRemoteDto turns the nested
 * "ejercicio" object into an ExerciseDto, series and repetitions stay raw strings, and seven
 * booleans mark the weekdays. Only parseJson sets these fields, and they are read through getters.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * One exercise of a routine's week: the exercise, its series and repetitions and the weekdays it is
 * done on, parsed from server JSON.
 */
public class RoutineExerciseDto extends RemoteDto {

    private ExerciseDto exercise;
    /**
     * Kept as text, not numbers, so values such as "3" or "8-12" pass through unchanged; nothing
     * here parses or checks them.
     */
    private String series;
    private String repetitions;
    private boolean onMonday;
    private boolean onTuesday;
    private boolean onWednesday;
    private boolean onThursday;
    private boolean onFriday;
    private boolean onSaturday;
    private boolean onSunday;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            // optRemoteDto builds and parses an ExerciseDto from the nested object. Whether
            // getExercise returns null when the key is absent depends on that helper.
            exercise = optRemoteDto(json, "ejercicio", ExerciseDto.class);
            series = optString(json, "series", null);
            repetitions = optString(json, "repeticiones", null);
            // Each day falls back to false, so an entry with no day keys is marked for no day at
            // all.
            onMonday = optBoolean(json, "lunes", false);
            onTuesday = optBoolean(json, "martes", false);
            onWednesday = optBoolean(json, "miercoles", false);
            onThursday = optBoolean(json, "jueves", false);
            onFriday = optBoolean(json, "viernes", false);
            onSaturday = optBoolean(json, "sabado", false);
            onSunday = optBoolean(json, "domingo", false);
        }
    }

    public ExerciseDto getExercise() {
        return exercise;
    }

    public String getSeries() {
        return series;
    }

    public String getRepetitions() {
        return repetitions;
    }

    public boolean isOnMonday() {
        return onMonday;
    }

    public boolean isOnTuesday() {
        return onTuesday;
    }

    public boolean isOnWednesday() {
        return onWednesday;
    }

    public boolean isOnThursday() {
        return onThursday;
    }

    public boolean isOnFriday() {
        return onFriday;
    }

    public boolean isOnSaturday() {
        return onSaturday;
    }

    public boolean isOnSunday() {
        return onSunday;
    }
}
