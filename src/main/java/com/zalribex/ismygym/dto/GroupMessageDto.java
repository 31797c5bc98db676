/*
 * Holds one group chat message: the author's nick, avatar and profile flags, plus optional image
 * links. parseJson fills it from JSON through the public setters.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;

import org.json.JSONObject;

public class GroupMessageDto extends RemoteDto {

    //region INTERNAL ATTRIBUTES
    private String nick;
    private String message;
    /**
     * Read with optDateTime from "fecha"; it stays null when the key is missing.
     */
    private Date date;
    /**
     * The author's id from "id_socio", or -1 when the key is absent.
     */
    private int userId;
    private String userImage;
    private boolean isGuest;
    private boolean isPublicProfile;
    private String imageURL;
    private String imageMiniURL;
    //endregion

    //region GETTERS AND SETTERS
    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public boolean isPublicProfile() {
        return isPublicProfile;
    }

    public void setPublicProfile(boolean publicProfile) {
        isPublicProfile = publicProfile;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageMiniURL() {
        return imageMiniURL;
    }

    public void setImageMiniURL(String imageMiniURL) {
        this.imageMiniURL = imageMiniURL;
    }

    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void parseJson(JSONObject json) {
        setNick(optString(json, "nick", ""));
        setMessage(optString(json, "mensaje", ""));
        setDate(optDateTime(json, "fecha", null));
        setUserId(optInt(json, "id_socio", -1));
        setUserImage(optString(json, "avatar", null));
        // A missing "es_invitado" marks the author as a guest, while "perfil_publico" defaults to
        // false. Text fields default to empty strings and the image links to null, so imageURL and
        // imageMiniURL stay null when the server sends no image keys.
        setGuest(optBoolean(json, "es_invitado", true));
        setPublicProfile(optBoolean(json, "perfil_publico", false));
        setImageURL(optString(json, "imagen", null));
        setImageMiniURL(optString(json, "imagen_mini", null));
    }
    //endregion
}
