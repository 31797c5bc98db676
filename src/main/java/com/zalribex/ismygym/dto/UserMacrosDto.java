/*
 * Holds the user's current and target amounts of protein, fat and carbohydrates and turns each
 * pair into a percentage of its target. Values arrive through the RemoteDto parseJson hook; the
 * percentage getters guard against non-positive targets.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * Datos relacionados con los macros del usuario.
 */
public class UserMacrosDto extends RemoteDto {
    private float currentProteins = 0.0f;
    private float currentFat = 0.0f;
    private float currentHydrates = 0.0f;
    /**
     * Totals start at 1 so that percentages computed before any parse divide by a nonzero value.
     */
    private float countProteins = 1.0f;
    private float countFat = 1.0f;
    private float countHydrates;

    @Override
    protected void parseJson(JSONObject jObject) {
        setCurrentProteins(optFloat(jObject, "proteinas_actuales", 0.0f));
        setCurrentFat(optFloat(jObject, "grasas_actuales", 0.0f));
        setCurrentHydrates(optFloat(jObject, "hidratos_actuales", 0.0f));
        // Missing totals default to 0 here, replacing the initial 1; the percentage getters then
        // substitute 1 for them.
        setCountProteins(optFloat(jObject, "proteinas_totales", 0.0f));
        setCountFat(optFloat(jObject, "grasas_totales", 0.0f));
        setCountHydrates(optFloat(jObject, "hidratos_totales", 0.0f));
    }

    /**
     * Constructor para una nueva instancia de la clase.
     */
    public UserMacrosDto() {
        // Before any parse, every total is 1 and every current amount 0.
        this.countHydrates = 1.0f;
    }

    /**
     * Devuelve el porcentaje de proteínas.
     *
     * @return El porcentaje de proteínas.
     */
    public float getProteinsPercentage() {
        // A total that is zero or negative becomes 1: current 30 with total 120 gives 25, while
        // current 30 with total 0 gives 3000, so results are not capped at 100.
        float totalProteins = getCountProteins() > 0.0f ? getCountProteins() : 1.0f;
        return (getCurrentProteins() * 100.0f) / totalProteins;
    }

    /**
     * Devuelve el porcentaje de grasas.
     *
     * @return El porcentaje de grasas.
     */
    public float getFatPercentage() {
        // Same guard as for proteins: current 10 with total 40 gives 25.
        float totalFat = getCountFat() > 0.0f ? getCountFat() : 1.0f;
        return (getCurrentFat() * 100.0f) / totalFat;
    }

    /**
     * Devuelve el porcentaje de hidratos.
     *
     * @return El porcentaje de hidratos.
     */
    public float getHydratesPercentage() {
        // Same guard again; current 50 with total 200 gives 25, and a negative total is treated as
        // 1.
        float totalHydrates = getCountHydrates() > 0.0f ? getCountHydrates() : 1.0f;
        return (getCurrentHydrates() * 100.0f) / totalHydrates;
    }

    public float getCurrentProteins() {
        return currentProteins;
    }

    public void setCurrentProteins(float currentProteins) {
        this.currentProteins = currentProteins;
    }

    public float getCurrentFat() {
        return currentFat;
    }

    public void setCurrentFat(float currentFat) {
        this.currentFat = currentFat;
    }

    public float getCurrentHydrates() {
        return currentHydrates;
    }

    public void setCurrentHydrates(float currentHydrates) {
        this.currentHydrates = currentHydrates;
    }

    public float getCountProteins() {
        return countProteins;
    }

    public void setCountProteins(float countProteins) {
        this.countProteins = countProteins;
    }

    public float getCountFat() {
        return countFat;
    }

    public void setCountFat(float countFat) {
        this.countFat = countFat;
    }

    public float getCountHydrates() {
        return countHydrates;
    }

    public void setCountHydrates(float countHydrates) {
        this.countHydrates = countHydrates;
    }
}
