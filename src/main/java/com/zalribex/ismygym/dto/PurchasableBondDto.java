/*
 * Maps a bond on sale from server JSON. The scalar fields come from RemoteDto's typed helpers. The
 * "actividades" array becomes a list of ActivityDto objects through optRemoteDtoArray, and each
 * element is parsed by its own class. A null JSON object leaves all fields at their Java defaults:
 * bondId 0, texts and activities null, numbers 0 and flags false. Every field also has a setter,
 * so callers can replace values after parsing.
 */
package com.zalribex.ismygym.dto;

import java.util.List;

import org.json.JSONObject;

/**
 * A bond the centre sells: sessions, days it lasts, the activities it covers and its buy URL.
 */
public class PurchasableBondDto extends RemoteDto {

    private long bondId;
    private String name;
    private String description;
    /**
     * The price is a double with fallback 0, so a bond sent without "precio" reads as 0.0.
     */
    private double price;
    /**
     * Read from "unidades" with fallback 0.
     */
    private int availableUnits;
    private int daysToExpire;
    private boolean moneyBack;
    /**
     * Read from "todas_actividades" with fallback false. parseJson fills the activities list on
     * its own, whatever this flag holds.
     */
    private boolean allActivities;
    private List<ActivityDto> activities;
    private String buyUrl;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            setBondId(optLong(json, "id_bono", -1));
            setName(optString(json, "nombre", null));
            setDescription(optString(json, "descripcion", null));
            setPrice(optDouble(json, "precio", 0d));
            setAvailableUnits(optInt(json, "unidades", 0));
            setDaysToExpire(optInt(json, "dias_caducidad", 0));
            setMoneyBack(optBoolean(json, "reembolso", false));
            setAllActivities(optBoolean(json, "todas_actividades", false));
            // optRemoteDtoArray turns each element of "actividades" into an ActivityDto. That
            // helper decides whether a missing array gives null or an empty list, so callers of
            // getActivities should handle both.
            setActivities(optRemoteDtoArray(json, "actividades", ActivityDto.class));
            setBuyUrl(optString(json, "url_compra", null));
        }
    }

    public long getBondId() {
        return bondId;
    }

    public void setBondId(long bondId) {
        this.bondId = bondId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getAvailableUnits() {
        return availableUnits;
    }

    public void setAvailableUnits(int availableUnits) {
        this.availableUnits = availableUnits;
    }

    public int getDaysToExpire() {
        return daysToExpire;
    }

    public void setDaysToExpire(int daysToExpire) {
        this.daysToExpire = daysToExpire;
    }

    public boolean isMoneyBack() {
        return moneyBack;
    }

    public void setMoneyBack(boolean moneyBack) {
        this.moneyBack = moneyBack;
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

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }
}
