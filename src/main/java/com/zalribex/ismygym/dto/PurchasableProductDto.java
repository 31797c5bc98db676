/*
 * Maps one shop product from server JSON into its id, texts, price, stock and two image URLs.
 * quantity is not read from JSON and changes only through setQuantity, which records how many were
 * chosen in the cart. getText joins the name and the description into one string for the search.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A product of the centre's shop; in the cart it also carries the quantity chosen.
 */
public class PurchasableProductDto extends RemoteDto {

    private long id;
    private String name;
    private String description;
    /**
     * Kept as a float, with fallback 0f when "precio" is absent.
     */
    private float price;
    private int stock;
    private String imageURL;
    private String imagenMiniURL;
    /**
     * Not set by parseJson, so a freshly parsed product has quantity 0 until setQuantity is
     * called.
     */
    private int quantity;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            setId(optLong(json, "id", -1));
            setName(optString(json, "nombre", null));
            setDescription(optString(json, "descripcion", null));
            setPrice(optFloat(json, "precio", 0f));
            setStock(optInt(json, "stock", 0));
            setImageURL(optString(json, "imagen", null));
            setImagenMiniURL(optString(json, "imagen_mini", null));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImagenMiniURL() {
        return imagenMiniURL;
    }

    public void setImagenMiniURL(String imagenMiniURL) {
        this.imagenMiniURL = imagenMiniURL;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * The text the shop's search looks in: the name and the description.
     */
    public String getText() {
        // Each null part becomes "", so the result never contains "null". For example, name
        // "Towel" with a null description gives "Towel " with a trailing space, and when both are
        // null the result is a single space.
        return (name != null ? name : "") + " " + (description != null ? description : "");
    }
}
