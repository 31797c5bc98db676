/*
 * Holds three macro amounts parsed from server JSON as floats, each 0 when its key is missing.
 * MealDto reads one of these from its macros object.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * Proteins, fat and hydrates of a meal, in grams.
 */
public class MacroDto extends RemoteDto {

    private float proteins;
    private float fat;
    private float hydrates;

    @Override
    protected void parseJson(JSONObject json) {
        // The three keys match those FoodDto reads, so both classes parse the same field names.
        setProteins(optFloat(json, "proteinas", 0f));
        setFat(optFloat(json, "grasas", 0f));
        setHydrates(optFloat(json, "hidratos", 0f));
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
}
