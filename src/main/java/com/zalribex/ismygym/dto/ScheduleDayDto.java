/*
 * Maps one timetable day from server JSON. The weekday name and the date come from scalar helpers,
 * and optRemoteDtoArray turns the "actividades" array into a list of ScheduleActivityDto slots.
 * The setters let any of the three be replaced after parsing.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * One day of a timetable: its name, its date and the slots it holds.
 */
public class ScheduleDayDto extends RemoteDto {

    private String dayName;
    private Date date;
    private List<ScheduleActivityDto> activities;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            setDayName(optString(json, "dia_semana", null));
            // optDate reads "fecha" with null as the fallback; RemoteDto decides which date format
            // it accepts.
            setDate(optDate(json, "fecha", null));
            setActivities(optRemoteDtoArray(json, "actividades", ScheduleActivityDto.class));
        }
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<ScheduleActivityDto> getActivities() {
        return activities;
    }

    public void setActivities(List<ScheduleActivityDto> activities) {
        this.activities = activities;
    }
}
