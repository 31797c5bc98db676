/*
 * Maps one weight record from server JSON into an int id, the date it was recorded and the weight
 * as a float, each stored through its setter. The id falls back to -1, the date to null and the
 * weight to 0, so a record with no "peso" reads as 0.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;

import org.json.JSONObject;

/**
 * One weight control record of the member's list.
 */
public class WeightDto extends RemoteDto {

    private int id;
    private Date date;
    private float weight;

    @Override
    protected void parseJson(JSONObject json) {
        setId(optInt(json, "id_socio_control_peso", -1));
        setDate(optDate(json, "fecha_alta", null));
        setWeight(optFloat(json, "peso", 0F));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
