/*
 * Parses a meal's name, which becomes empty when missing, and its macros object, which
 * optRemoteDto parses into a nested MacroDto.
 */
package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * One meal of the member's diet and the macros it aims at.
 */
public class MealDto extends RemoteDto {

    private String name;
    private MacroDto macro;

    @Override
    protected void parseJson(JSONObject json) {
        setName(optString(json, "nombre", ""));
        setMacro(optRemoteDto(json, "macros", MacroDto.class));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MacroDto getMacro() {
        return macro;
    }

    public void setMacro(MacroDto macro) {
        this.macro = macro;
    }
}
