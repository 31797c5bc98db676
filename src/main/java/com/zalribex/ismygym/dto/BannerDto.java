package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * Banner of the main screen: an image with a title and an optional link.
 */
public class BannerDto extends RemoteDto {

    private String title;
    private String imageUrl;
    private String link;
    private boolean externalLink;

    @Override
    protected void parseJson(JSONObject json) {
        title = optString(json, "titulo", null);
        imageUrl = optString(json, "imagen", null);
        link = optString(json, "link", null);
        externalLink = optBoolean(json, "navegador_externo", false);
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    /**
     * The link opens in the device's browser rather than inside the app.
     */
    public boolean isExternalLink() {
        return externalLink;
    }
}
