/*
 * Reads one event from server JSON through parseJson, which fills the fields with the setters.
 * When the event carries an actividad_horario object, parseJson parses it into a nested
 * ScheduleActivityDto. A missing id becomes -1, while missing texts and date stay null.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;

import org.json.JSONObject;

/**
 * Event of the centre, parsed from server JSON; one with a schedule activity can be booked.
 */
public class EventDto extends RemoteDto {

    private long eventId;
    private String title;
    private String description;
    private Date date;
    private ScheduleActivityDto scheduleActivity;

    @Override
    protected void parseJson(JSONObject json) {
        // A null object skips parsing and leaves all fields at their Java defaults, so eventId
        // stays 0 rather than -1.
        if (json != null) {
            setEventId(optLong(json, "id_evento", -1L));
            setTitle(optString(json, "titulo", null));
            setDescription(optString(json, "descripcion", null));
            setDate(optDate(json, "fecha", null));
            // Null for events that only inform.
            setScheduleActivity(optRemoteDto(json, "actividad_horario", ScheduleActivityDto.class));
        }
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ScheduleActivityDto getScheduleActivity() {
        return scheduleActivity;
    }

    public void setScheduleActivity(ScheduleActivityDto scheduleActivity) {
        this.scheduleActivity = scheduleActivity;
    }
}
