/*
 * Represents one body-measurement record for a member, built from a server JSON object. parseJson
 * reads each measure together with a matching incremento_ value, plus a BMI number and its text,
 * four named photos and a general image list. Each field is filled through RemoteDto's opt*
 * helpers with a fallback, and the rest of the class is plain accessors.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Each measure is stored next to its change field. The change is taken from the server's
 * incremento_ key rather than computed here, so the two are never checked against each other.
 */
public class WeightDetailDto extends RemoteDto {

    /**
     * Filled from id_socio_control_peso, with -1 when absent.
     */
    private int id;

    private Date date;

    private float weight;

    /**
     * Every *Diff field comes straight from JSON and defaults to 0, so a missing increment reads
     * the same as no change.
     */
    private float weightDiff;

    private float fat;

    private float fatDiff;

    private float water;

    private float waterDiff;

    private float muscle;

    private float muscleDiff;

    /**
     * imc and imcText are separate keys and are parsed independently. A missing text becomes an
     * empty string, not null.
     */
    private float imc;

    private String imcText;

    private float shoulders;

    private float shouldersDiff;

    private float chest;

    private float chestDiff;

    private float waist;

    private float waistDiff;

    /**
     * Each limb has its own value and change pair. parseJson fills the legs left first and right
     * second, and the order has no effect because the fields are independent.
     */
    private float rightArm;

    private float rightArmDiff;
    
    private float leftArm;

    private float leftArmDiff;
    
    private float rightLeg;

    private float rightLegDiff;
    
    private float leftLeg;

    private float leftLegDiff;

    /**
     * The four photo fields default to an empty string, not null, so callers cannot use null to
     * detect a missing photo.
     */
    private String frontalImg;

    private String backImg;

    private String rightImg;

    private String leftImg;

    /**
     * Filled by getList from the imagenes key, with String as the element type. It is kept
     * separately from the four named photo fields above.
     */
    private List<String> images;
    
    /**
     * Every key has an explicit fallback: -1 for the id, null for the date, 0 for numbers and an
     * empty string for text, so a sparse JSON object still fills every field.
     */
    @Override
    protected void parseJson(JSONObject json) {
        setId(optInt(json, "id_socio_control_peso", -1));

        setDate(optDate(json, "fecha_alta", null));

        setWeight(optFloat(json, "peso", 0F));

        setWeightDiff(optFloat(json, "incremento_peso", 0F));

        setFat(optFloat(json, "grasa", 0F));

        setFatDiff(optFloat(json, "incremento_grasa", 0F));

        setWater(optFloat(json, "agua", 0F));

        setWaterDiff(optFloat(json, "incremento_agua", 0F));

        setMuscle(optFloat(json, "musculo", 0F));

        setMuscleDiff(optFloat(json, "incremento_musculo", 0F));

        setImc(optFloat(json, "imc", 0F));

        setImcText(optString(json, "imc_texto", ""));

        setShoulders(optFloat(json, "hombros", 0F));

        setShouldersDiff(optFloat(json, "incremento_hombros", 0F));

        setChest(optFloat(json, "pecho", 0F));

        setChestDiff(optFloat(json, "incremento_pecho", 0F));

        setWaist(optFloat(json, "cintura", 0F));

        setWaistDiff(optFloat(json, "incremento_cintura", 0F));

        setRightArm(optFloat(json, "brazo_derecho", 0F));

        setRightArmDiff(optFloat(json, "incremento_brazo_derecho", 0F));

        setLeftArm(optFloat(json, "brazo_izquierdo", 0F));

        setLeftArmDiff(optFloat(json, "incremento_brazo_izquierdo", 0F));

        setLeftLeg(optFloat(json, "pierna_izquierda", 0F));

        setLeftLegDiff(optFloat(json, "incremento_pierna_izquierda", 0F));

        setRightLeg(optFloat(json, "pierna_derecha", 0F));

        setRightLegDiff(optFloat(json, "incremento_pierna_derecha", 0F));

        setFrontalImg(optString(json, "img_frontal", ""));

        setBackImg(optString(json, "img_trasera", ""));

        setRightImg(optString(json, "img_derecha", ""));

        setLeftImg(optString(json, "img_izquierda", ""));

        // getList is the only reader here given no explicit fallback, so the value for a missing
        // imagenes key depends on that helper.
        setImages(getList(json, "imagenes", String.class));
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

    public float getWeightDiff() {
        return weightDiff;
    }

    public void setWeightDiff(float weightDiff) {
        this.weightDiff = weightDiff;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public float getFatDiff() {
        return fatDiff;
    }

    public void setFatDiff(float fatDiff) {
        this.fatDiff = fatDiff;
    }

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public float getWaterDiff() {
        return waterDiff;
    }

    public void setWaterDiff(float waterDiff) {
        this.waterDiff = waterDiff;
    }

    public float getMuscle() {
        return muscle;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public float getMuscleDiff() {
        return muscleDiff;
    }

    public void setMuscleDiff(float muscleDiff) {
        this.muscleDiff = muscleDiff;
    }

    public float getImc() {
        return imc;
    }

    public void setImc(float imc) {
        this.imc = imc;
    }

    public String getImcText() {
        return imcText;
    }

    public void setImcText(String imcText) {
        this.imcText = imcText;
    }

    public float getShoulders() {
        return shoulders;
    }

    public void setShoulders(float shoulders) {
        this.shoulders = shoulders;
    }

    public float getShouldersDiff() {
        return shouldersDiff;
    }

    public void setShouldersDiff(float shouldersDiff) {
        this.shouldersDiff = shouldersDiff;
    }

    public float getChest() {
        return chest;
    }

    public void setChest(float chest) {
        this.chest = chest;
    }

    public float getChestDiff() {
        return chestDiff;
    }

    public void setChestDiff(float chestDiff) {
        this.chestDiff = chestDiff;
    }

    public float getWaist() {
        return waist;
    }

    public void setWaist(float waist) {
        this.waist = waist;
    }

    public float getWaistDiff() {
        return waistDiff;
    }

    public void setWaistDiff(float waistDiff) {
        this.waistDiff = waistDiff;
    }

    public float getRightArm() {
        return rightArm;
    }

    public void setRightArm(float rightArm) {
        this.rightArm = rightArm;
    }

    public float getRightArmDiff() {
        return rightArmDiff;
    }

    public void setRightArmDiff(float rightArmDiff) {
        this.rightArmDiff = rightArmDiff;
    }

    public float getLeftArm() {
        return leftArm;
    }

    public void setLeftArm(float leftArm) {
        this.leftArm = leftArm;
    }

    public float getLeftArmDiff() {
        return leftArmDiff;
    }

    public void setLeftArmDiff(float leftArmDiff) {
        this.leftArmDiff = leftArmDiff;
    }

    public float getRightLeg() {
        return rightLeg;
    }

    public void setRightLeg(float rightLeg) {
        this.rightLeg = rightLeg;
    }

    public float getRightLegDiff() {
        return rightLegDiff;
    }

    public void setRightLegDiff(float rightLegDiff) {
        this.rightLegDiff = rightLegDiff;
    }

    public float getLeftLeg() {
        return leftLeg;
    }

    public void setLeftLeg(float leftLeg) {
        this.leftLeg = leftLeg;
    }

    public float getLeftLegDiff() {
        return leftLegDiff;
    }

    public void setLeftLegDiff(float leftLegDiff) {
        this.leftLegDiff = leftLegDiff;
    }

    public String getFrontalImg() {
        return frontalImg;
    }

    public void setFrontalImg(String frontalImg) {
        this.frontalImg = frontalImg;
    }

    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public String getRightImg() {
        return rightImg;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public String getLeftImg() {
        return leftImg;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
