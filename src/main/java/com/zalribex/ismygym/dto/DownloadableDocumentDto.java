/*
 * Holds one downloadable document parsed from server JSON. parseJson fills the fields through the
 * setters, giving -1 for a missing id and an empty string for each missing text. The getters and
 * setters then read and replace single fields.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A document of the centre that members can download, from documento/list.
 */
public class DownloadableDocumentDto extends RemoteDto {

    private long id;
    private String name;
    private String description;
    private String documentUrl;
    private String fileName;

    @Override
    protected void parseJson(JSONObject json) {
        setId(optLong(json, "id_documento", -1L));
        setName(optString(json, "nombre", ""));
        setDescription(optString(json, "descripcion", ""));
        // The download address comes from documento, and nombre_fichero gives the file name stored
        // beside it; each is empty when its key is missing.
        setDocumentUrl(optString(json, "documento", ""));
        setFileName(optString(json, "nombre_fichero", ""));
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

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
