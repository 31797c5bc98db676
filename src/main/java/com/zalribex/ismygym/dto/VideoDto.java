/*
 * Maps one video from server JSON into an id, a title, a description and two sources to play it: a
 * YouTube id and a plain link. parseJson fills them once, with -1 for the id and null for each
 * text, and only getters expose them. Each source is null when its key is absent.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A video of a category: a YouTube id or a link to play, parsed from server JSON.
 */
public class VideoDto extends RemoteDto {

    private long videoId;
    private String title;
    private String description;
    private String youtubeId;
    private String videoLink;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            videoId = optLong(json, "id_video", -1L);
            title = optString(json, "nombre", null);
            description = optString(json, "descripcion", null);
            youtubeId = optString(json, "id_youtube", null);
            videoLink = optString(json, "link_video", null);
        }
    }

    public long getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public String getVideoLink() {
        return videoLink;
    }
}
