/*
 * Holds the join details for an online class, read from server JSON. These are a type string that
 * picks the kind of connection, a meeting id and password, a JWT token, an API key and secret and
 * a domain, a YouTube id, a video link and a flag to open the link outside the app. parseJson
 * fills every field through its setter, with null or false as the fallback. isTypeZoom and
 * isTypeYoutube compare the type without regard to case. A null JSON object leaves all fields null
 * or false.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * How to join the online class of a reservation: a Zoom meeting, a YouTube video or a video link.
 */
public class RoomConnectionInfoDto extends RemoteDto {

    private String type;
    private String roomId;
    private String roomPassword;
    private String jwtToken;
    private String apiKey;
    private String apiSecret;
    private String domain;
    private String idYoutube;
    private String linkVideo;
    /**
     * Read from "abrir_navegador_externo"; false when absent.
     */
    private boolean openExternalBrowser;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            setType(optString(json, "tipo", null));
            setRoomId(optString(json, "id_reunion", null));
            setRoomPassword(optString(json, "password_reunion", null));
            setJwtToken(optString(json, "jwt_token", null));
            setApiKey(optString(json, "api_key", null));
            setApiSecret(optString(json, "api_secret", null));
            setDomain(optString(json, "dominio", null));
            setIdYoutube(optString(json, "id_youtube", null));
            setLinkVideo(optString(json, "link_video", null));
            setOpenExternalBrowser(optBoolean(json, "abrir_navegador_externo", false));
        }
    }

    public boolean isTypeZoom() {
        // Putting the constant first keeps a null type from throwing. null, "" or any other word
        // gives false, while "ZOOM" or "Zoom" gives true.
        return "zoom".equalsIgnoreCase(type);
    }

    public boolean isTypeYoutube() {
        // Follows the same rule as isTypeZoom. A type that is neither zoom nor youtube makes both
        // checks false, so callers need a third branch for it.
        return "youtube".equalsIgnoreCase(type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomPassword() {
        return roomPassword;
    }

    public void setRoomPassword(String roomPassword) {
        this.roomPassword = roomPassword;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIdYoutube() {
        return idYoutube;
    }

    public void setIdYoutube(String idYoutube) {
        this.idYoutube = idYoutube;
    }

    public String getLinkVideo() {
        return linkVideo;
    }

    public void setLinkVideo(String linkVideo) {
        this.linkVideo = linkVideo;
    }

    public boolean isOpenExternalBrowser() {
        return openExternalBrowser;
    }

    public void setOpenExternalBrowser(boolean openExternalBrowser) {
        this.openExternalBrowser = openExternalBrowser;
    }
}
