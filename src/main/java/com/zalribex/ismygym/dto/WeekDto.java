/*
 * Maps one routine week from server JSON into an id, with fallback -1, and a title, with fallback
 * null. Both are read-only after parsing.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * One week of a routine, parsed from server JSON.
 */
public class WeekDto extends RemoteDto {

    private long weekId;
    private String title;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            weekId = optLong(json, "id_semana", -1L);
            title = optString(json, "nombre", null);
        }
    }

    public long getWeekId() {
        return weekId;
    }

    public String getTitle() {
        return title;
    }
}
