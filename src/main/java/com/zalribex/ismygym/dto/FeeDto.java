/*
 * Holds one fee parsed from server JSON. parseJson fills the fields through the setters, giving 0
 * for a missing entry price or total and null for missing texts.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A fee the centre sells (tarifa/list): title, schedule, entry price and total.
 */
public class FeeDto extends RemoteDto {

    /**
     * A boxed Long: parseJson stores -1 when id_tarifa is missing, but a null JSON object leaves
     * the field null, so unboxing it then would throw.
     */
    private Long feeId;
    private String title;
    private String scheduleString;
    private double entry;
    private double total;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            // The int -1 widens to long and is boxed by setFeeId.
            setFeeId(optLong(json, "id_tarifa", -1));
            setTitle(optString(json, "nombre", null));
            setScheduleString(optString(json, "horario", null));
            // inscripcion fills entry and cuota fills total, each 0.0 when missing.
            setEntry(optDouble(json, "inscripcion", 0d));
            setTotal(optDouble(json, "cuota", 0d));
        }
    }

    public Long getFeeId() {
        return feeId;
    }

    public void setFeeId(Long feeId) {
        this.feeId = feeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScheduleString() {
        return scheduleString;
    }

    public void setScheduleString(String scheduleString) {
        this.scheduleString = scheduleString;
    }

    public double getEntry() {
        return entry;
    }

    public void setEntry(double entry) {
        this.entry = entry;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
