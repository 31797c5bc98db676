/*
 * Maps a video category from server JSON into an id, with fallback -1, and a title, with fallback
 * null. Only parseJson sets them; there are no setters.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A category of videos, parsed from server JSON.
 */
public class VideoCategoryDto extends RemoteDto {

    private long videoCategoryId;
    private String title;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            videoCategoryId = optLong(json, "id_categoria", -1L);
            title = optString(json, "nombre", null);
        }
    }

    public long getVideoCategoryId() {
        return videoCategoryId;
    }

    public String getTitle() {
        return title;
    }
}
