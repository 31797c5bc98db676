/*
 * Maps one points movement from server JSON into three fields through RemoteDto's helpers.
 * parseJson stores each value through the public setters, so an entry can also be built or changed
 * by hand after parsing.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;

import org.json.JSONObject;

/**
 * One movement of the member's friend-programme points.
 */
public class PointTransactionDto extends RemoteDto {

    private String concept;
    private int points;
    private Date date;

    @Override
    protected void parseJson(JSONObject json) {
        setConcept(optString(json, "concepto", ""));
        // The fallbacks passed are "" for the concept, 0 for the points and null for the date, so
        // code that calls getDate must be ready for null.
        setPoints(optInt(json, "puntos", 0));
        setDate(optDate(json, "fecha", null));
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
