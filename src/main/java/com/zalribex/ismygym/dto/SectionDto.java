/*
 * Describes one entry of the main menu, built either from JSON through the RemoteDto parseJson
 * hook or directly through the four-argument constructor. Both paths derive sectionType from the
 * link, and helper methods use prefixes of the link and icon to choose between external URLs and
 * packaged drawables.
 */
package com.zalribex.ismygym.dto;

import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.enums.SectionType;

import org.json.JSONObject;

/**
 * Almacena la información de una sección del menú principal.
 */
public class SectionDto extends RemoteDto {
    private String icon;
    private String name;
    private String link;
    private boolean onlyAuthenticated;
    private boolean externalBrowser;
    private boolean enabledForGuests;
    /**
     * Derived from the link by SectionType.fromTitle; setLink alone does not refresh it.
     */
    private SectionType sectionType;

    @Override
    protected void parseJson(JSONObject jObject) {
        setIcon(optString(jObject, "icono", null));
        setName(optString(jObject, "titulo", null));
        setLink(optString(jObject, "link", null));
        // Must run after setLink, because it reads the link that was just stored.
        setSectionType(SectionType.fromTitle(getLink()));
        setOnlyAuthenticated(optBoolean(jObject, "solo_autenticados", false));
        setExternalBrowser(optBoolean(jObject, "navegador_externo", false));
        // No setter exists for this flag; the constructor path leaves it false.
        enabledForGuests = optBoolean(jObject, "visible_invitados", false);
    }

    /**
     * Constructor de una nueva instancia de la clase.
     *
     * @param name              Nombre de la sección.
     * @param icon              Nombre del icono.
     * @param link              Link de la sección.
     * @param onlyAuthenticated Si esta sección sólo es visible por los usuarios autenticados.
     */
    public SectionDto(String name, String icon, String link, Boolean onlyAuthenticated) {
        setName(name);
        setIcon(icon);
        setLink(link);
        setSectionType(SectionType.fromTitle(getLink()));
        // The Boolean argument is unboxed here, so passing null throws a NullPointerException.
        setOnlyAuthenticated(onlyAuthenticated);
    }

    /**
     * Constructor para una nueva instancia de la clase.
     */
    public SectionDto() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SectionType getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isExternalLink() {
        // The lower-cased "http" prefix matches both http and https links in any letter case.
        return getLink() != null && getLink().toLowerCase().startsWith("http");
    }

    public boolean isOnlyAuthenticated() {
        return onlyAuthenticated;
    }

    public void setOnlyAuthenticated(boolean onlyAuthenticated) {
        this.onlyAuthenticated = onlyAuthenticated;
    }

    public boolean isIconLink() {
        return getIcon() != null && getIcon().toLowerCase().startsWith("http");
    }

    public boolean isExternalBrowser() {
        return externalBrowser;
    }

    public void setExternalBrowser(boolean externalBrowser) {
        this.externalBrowser = externalBrowser;
    }

    public int getIconResource() {
        // Looks the icon name up as a drawable in the application package; Android returns 0 when
        // no such drawable exists, as it may for an icon that is a URL.
        return MainApplication.getContext().getResources().getIdentifier(getIcon(), "drawable", MainApplication.getContext().getPackageName());
    }

    public boolean isEnabledForGuests() {
        return enabledForGuests;
    }
}
