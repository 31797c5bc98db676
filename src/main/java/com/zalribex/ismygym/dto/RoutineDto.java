/*
 * Holds a training routine read from JSON: its ids, title, customized flag and weeks. parseJson
 * builds the weeks as WeekDto objects through optRemoteDtoArray.
 */
package com.zalribex.ismygym.dto;

import java.util.List;

import org.json.JSONObject;

public class RoutineDto extends RemoteDto {

    private long routineId;
    private long categoryId;
    private String title;
    private boolean isCustomized;
    /**
     * Null until parseJson or setWeeksList assigns it; the setter stores the given list as is.
     */
    private List<WeekDto> weeksList;

    @Override
    protected void parseJson(JSONObject json) {
        // When keys are missing, both ids default to -1 and the title to null; "es_personalizada"
        // defaults to false.
        setRoutineId(optLong(json, "id_rutina", -1L));
        setCategoryId(optLong(json, "id_categoria", -1L));
        setTitle(optString(json, "nombre", null));
        setCustomized(optBoolean(json, "es_personalizada", false));
        setWeeksList(optRemoteDtoArray(json, "semanas", WeekDto.class));
    }

    //region GETTERS AND SETTERS
    public long getRoutineId() {
        return routineId;
    }

    public void setRoutineId(long routineId) {
        this.routineId = routineId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCustomized() {
        return isCustomized;
    }

    public void setCustomized(boolean customized) {
        isCustomized = customized;
    }

    public List<WeekDto> getWeeksList() {
        return weeksList;
    }

    public void setWeeksList(List<WeekDto> weeksList) {
        this.weeksList = weeksList;
    }
    //endregion
}
