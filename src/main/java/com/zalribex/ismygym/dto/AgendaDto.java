/*
 * Holds one agenda entry read from server JSON. parseJson fills each field through the setters,
 * using the inherited opt helpers with a default for each missing key. The other methods are plain
 * accessors.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;

import org.json.JSONObject;

/**
 * One day of the member's agenda: the goal set for it, and the member's comment and whether the
 * goal was met.
 */
public class AgendaDto extends RemoteDto {

    private long id;
    private Date date;
    private String name;
    private String goal;
    /**
     * True when the member met the day's goal, read from objetivo_cumplido.
     */
    private boolean completeGoal;
    private String memberComment;

    @Override
    protected void parseJson(JSONObject json) {
        // A null object leaves every field at its Java default: id 0, texts and date null,
        // completeGoal false.
        if (json != null) {
            // 0 for a day with nothing set or recorded.
            setId(optLong(json, "id_agenda", 0L));
            // Missing keys leave the date, name, goal and comment null.
            setDate(optDate(json, "fecha", null));
            setName(optString(json, "nombre", null));
            setGoal(optString(json, "objetivo", null));
            setCompleteGoal(optBoolean(json, "objetivo_cumplido", false));
            setMemberComment(optString(json, "comentario", null));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public boolean isCompleteGoal() {
        return completeGoal;
    }

    public void setCompleteGoal(boolean completeGoal) {
        this.completeGoal = completeGoal;
    }

    public String getMemberComment() {
        return memberComment;
    }

    public void setMemberComment(String memberComment) {
        this.memberComment = memberComment;
    }
}
