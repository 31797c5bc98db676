/*
 * Reads a food from server JSON through parseJson, which sets each field through its setter.
 * Proteins, fat and hydrates are floats given for the quantity held in divider, measured in unit.
 * divider defaults to 100 when cantidad is missing, and missing texts become empty strings.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A food of the centre's list and its macros per reference quantity (divider) of its unit.
 */
public class FoodDto extends RemoteDto {

    private int id;
    private String name;
    private String category;
    private String image;
    private float proteins;
    private float fat;
    private float hydrates;
    private int divider;
    private String unit;

    @Override
    protected void parseJson(JSONObject json) {
        // The id is an int, unlike the long ids of the other classes; a missing key gives -1.
        setId(optInt(json, "id_alimento", -1));
        setName(optString(json, "nombre", ""));
        setCategory(optString(json, "categoria", ""));
        setImage(optString(json, "imagen", ""));
        // A missing macro key counts as 0, so a food sent without fat reads as 0 fat.
        setProteins(optFloat(json, "proteinas", 0f));
        setFat(optFloat(json, "grasas", 0f));
        setHydrates(optFloat(json, "hidratos", 0f));
        // Worked example: proteinas 20, cantidad 100 and unidad g mean 20 of protein per 100 g, so
        // 50 g holds 20 × 50 / 100 = 10. Without cantidad the same 100 is assumed.
        setDivider(optInt(json, "cantidad", 100));
        setUnit(optString(json, "unidad", ""));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getProteins() {
        return proteins;
    }

    public void setProteins(float proteins) {
        this.proteins = proteins;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public float getHydrates() {
        return hydrates;
    }

    public void setHydrates(float hydrates) {
        this.hydrates = hydrates;
    }

    public int getDivider() {
        return divider;
    }

    public void setDivider(int divider) {
        this.divider = divider;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
