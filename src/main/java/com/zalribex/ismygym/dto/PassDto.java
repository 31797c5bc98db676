/*
 * Holds a pass the member owns, parsed from server JSON, and answers three questions about its
 * state. parseJson fills the fields through the setters and builds the activity list with
 * optRemoteDtoArray. isExpired compares the expiry date with the current time, isUsed looks only
 * at the units left, and isAvailable combines both checks. A pass is available only when it is
 * unexpired and has at least one unit left.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * A pass (bond) the member holds: sessions left and used, its dates and the activities it covers.
 */
public class PassDto extends RemoteDto {

    private long passId;
    private String name;
    private int unitsAvailable;
    private int unitsUsed;
    private Date admissionDate;
    private Date expiryDate;
    private boolean refundOnCancellation;
    private boolean allActivities;
    private List<ActivityDto> activities;

    @Override
    protected void parseJson(JSONObject json) {
        // A null object skips parsing, leaving passId 0, the counts 0 and activities null.
        if (json != null) {
            // The int -1 widens to long, so a missing id_bono_socio gives -1.
            setPassId(optLong(json, "id_bono_socio", -1));
            setName(optString(json, "nombre", null));
            // A missing count becomes 0, which isUsed reads as a used-up pass.
            setUnitsAvailable(optInt(json, "unidades_disponibles", 0));
            setUnitsUsed(optInt(json, "unidades_consumidas", 0));
            setAdmissionDate(optDate(json, "fecha_alta", null));
            // No expiry date: the pass never expires.
            setExpiryDate(optDate(json, "fecha_caducidad", null));
            setRefundOnCancellation(optBoolean(json, "reembolso_cancelacion", false));
            setAllActivities(optBoolean(json, "todas_actividades", false));
            // Each entry of actividades is parsed into an ActivityDto.
            setActivities(optRemoteDtoArray(json, "actividades", ActivityDto.class));
        }
    }

    public long getPassId() {
        return passId;
    }

    public void setPassId(long passId) {
        this.passId = passId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnitsAvailable() {
        return unitsAvailable;
    }

    public void setUnitsAvailable(int unitsAvailable) {
        this.unitsAvailable = unitsAvailable;
    }

    public int getUnitsUsed() {
        return unitsUsed;
    }

    public void setUnitsUsed(int unitsUsed) {
        this.unitsUsed = unitsUsed;
    }

    public Date getAdmissionDate() {
        return admissionDate;
    }

    public void setAdmissionDate(Date admissionDate) {
        this.admissionDate = admissionDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isRefundOnCancellation() {
        return refundOnCancellation;
    }

    public void setRefundOnCancellation(boolean refundOnCancellation) {
        this.refundOnCancellation = refundOnCancellation;
    }

    public boolean isAllActivities() {
        return allActivities;
    }

    public void setAllActivities(boolean allActivities) {
        this.allActivities = allActivities;
    }

    public List<ActivityDto> getActivities() {
        return activities;
    }

    public void setActivities(List<ActivityDto> activities) {
        this.activities = activities;
    }

    /**
     * Past its expiry date; a pass with no expiry date never expires.
     */
    public boolean isExpired() {
        // Compared with the device clock on each call, so the same object can become expired
        // later. An expiry one minute ago gives true; no expiry date gives false.
        return expiryDate != null && expiryDate.before(new Date());
    }

    public boolean isUsed() {
        // Only exactly 0 counts as used: a negative count is neither used nor available.
        return unitsAvailable == 0;
    }

    public boolean isAvailable() {
        // E.g. 3 units with an expiry next week gives true. 3 units with an expiry yesterday gives
        // false, and so does 0 units with no expiry.
        return !isExpired() && unitsAvailable > 0;
    }
}
