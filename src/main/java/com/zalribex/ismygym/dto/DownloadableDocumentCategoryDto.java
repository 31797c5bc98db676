/*
 * Parses a category's id and name from server JSON through the setters: a missing id gives -1 and
 * a missing name an empty string.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * A category of the centre's downloadable documents, from documento/categorias.
 */
public class DownloadableDocumentCategoryDto extends RemoteDto {

    private long id;
    private String name;

    @Override
    protected void parseJson(JSONObject json) {
        setId(optLong(json, "id_categoria", -1L));
        setName(optString(json, "nombre", ""));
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
}
