/*
 * Maps a room from server JSON into its id, its short and full names and flags that say whether it
 * is online and which meeting features it allows. Only the short name has a setter; parseJson
 * fixes the other fields. getFullRoomName ties the two names together by falling back to the short
 * one.
 */
package com.zalribex.ismygym.dto;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Room where activities take place, parsed from server JSON; online rooms carry their meeting options.
 */
public class RoomDto extends RemoteDto {

    private long roomId;
    private String roomName;
    private String fullRoomName;
    private boolean online;
    private boolean enableWeb;
    private boolean enableShare;
    private boolean enableMoreButton;
    private boolean enableShowParticipants;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            // The id falls back to -1, the names to null and every flag to false. A room sent with
            // no flags is therefore offline, with every feature off.
            roomId = optLong(json, "id_sala", -1L);
            roomName = optString(json, "nombre", null);
            fullRoomName = optString(json, "nombre_completo", null);
            online = optBoolean(json, "es_online", false);
            enableWeb = optBoolean(json, "permite_web", false);
            enableShare = optBoolean(json, "permite_compartir", false);
            enableMoreButton = optBoolean(json, "permite_boton_mas", false);
            enableShowParticipants = optBoolean(json, "permite_ver_participantes", false);
        }
    }

    public long getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Falls back to the room name when no full name came, as for the placeholder room.
     */
    public String getFullRoomName() {
        // TextUtils.isEmpty treats null and "" alike. For example, fullRoomName "" with roomName
        // "Sala 2" returns "Sala 2", and when both are null the result is null.
        return TextUtils.isEmpty(fullRoomName) ? roomName : fullRoomName;
    }

    public boolean getOnline() {
        return online;
    }

    public boolean getEnableWeb() {
        return enableWeb;
    }

    public boolean getEnableShare() {
        return enableShare;
    }

    public boolean getEnableMoreButton() {
        return enableMoreButton;
    }

    public boolean getEnableShowParticipants() {
        return enableShowParticipants;
    }
}
