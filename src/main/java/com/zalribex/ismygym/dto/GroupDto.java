/*
 * Holds one group's data and the current user's standing in it. parseJson fills it from JSON,
 * routing every key through the public setters, so callers can change the same fields afterwards.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

public class GroupDto extends RemoteDto {

    //region INTERNAL ATTRIBUTES
    private long id;
    private String name;
    private String description;
    /**
     * Read from "solo_admin" with a default of true, so a group counts as admin-restricted when
     * the key is absent.
     */
    private boolean adminRestricted;
    private boolean registered;
    private boolean isAdmin;
    private boolean activeGroupNotifications;
    private boolean activeUserNotifications;
    /**
     * Count read from "mensajes_pendientes"; it is 0 when the key is missing.
     */
    private int pendingMessages;
    private boolean publicRegistration;
    private boolean isAllowedSendImages;
    //endregion

    //region GETTERS AND SETTERS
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

    public boolean isAdminRestricted() {
        return adminRestricted;
    }

    public void setAdminRestricted(boolean adminRestricted) {
        this.adminRestricted = adminRestricted;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isActiveGroupNotifications() {
        return activeGroupNotifications;
    }

    public void setActiveGroupNotifications(boolean activeGroupNotifications) {
        this.activeGroupNotifications = activeGroupNotifications;
    }

    public boolean isActiveUserNotifications() {
        return activeUserNotifications;
    }

    public void setActiveUserNotifications(boolean activeUserNotifications) {
        this.activeUserNotifications = activeUserNotifications;
    }

    public int getPendingMessages() {
        return pendingMessages;
    }

    public void setPendingMessages(int pendingMessages) {
        this.pendingMessages = pendingMessages;
    }

    public boolean isPublicRegistration() {
        return publicRegistration;
    }

    public void setPublicRegistration(boolean publicRegistration) {
        this.publicRegistration = publicRegistration;
    }

    public boolean isAllowedSendImages() {
        return isAllowedSendImages;
    }

    public void setAllowedSendImages(boolean allowedSendImages) {
        isAllowedSendImages = allowedSendImages;
    }
    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void parseJson(JSONObject json) {
        // When keys are missing, id is -1, name and description are empty strings, and
        // adminRestricted is true. publicRegistration, registered, isAdmin, both notification
        // flags and isAllowedSendImages are all false, so a partial response gives a group the
        // user is not registered in.
        setId(optLong(json, "id_grupo", -1L));
        setName(optString(json, "nombre", ""));
        setDescription(optString(json, "descripcion", ""));
        setAdminRestricted(optBoolean(json, "solo_admin", true));
        setPublicRegistration(optBoolean(json, "inscripcion_publica", false));
        setRegistered(optBoolean(json, "inscrito", false));
        setAdmin(optBoolean(json, "es_admin", false));
        setActiveGroupNotifications(optBoolean(json, "notificaciones_activas", false));
        // These are two separate switches: "notificaciones_activas" sets the group-level flag and
        // "notificaciones_activas_socio" sets the user-level flag.
        setActiveUserNotifications(optBoolean(json, "notificaciones_activas_socio", false));
        setPendingMessages(optInt(json, "mensajes_pendientes", 0));
        setAllowedSendImages(optBoolean(json,"permitir_envio_imagenes", false));
    }
    //endregion
}
