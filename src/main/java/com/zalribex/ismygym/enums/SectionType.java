/*
 * Maps the section keys a gym's menu uses to enum constants. fromTitle turns a key into a
 * constant, and isRecognizedSection decides whether a SectionDto can be handled: either its link
 * is external or its link matches one of the constants' titles.
 */
package com.zalribex.ismygym.enums;

import android.text.TextUtils;

import com.zalribex.ismygym.dto.SectionDto;

public enum SectionType {

    OTHER("other"),
    CENTER("centro"),
    ACTIVITIES("actividades"),
    WHAT_NEXT("quehacerahora"),
    SCHEDULES("horarios"),
    RESERVATIONS("reservas"),
    NEWS("noticias"),
    EVENTS("eventos"),
    SUGGESTIONS("sugerencias"),
    SETTINGS("config"),
    PROMOTIONS("promociones"),
    MY_RESERVATIONS("misreservas"),
    FEES("tarifas"),
    EXERCISES("ejercicios"),
    ROUTINES("rutinas"),
    FRIEND_PROGRAM("planamigo"),
    AUTOREGISTER("autorregistro"),
    SHOP("tienda"),
    WEIGHTS("controlpeso"),
    NUTRITION("nutricion"),
    AGENDA("agenda"),
    MANAGER("manager"),
    DOCUMENTS("documentos"),
    VIDEOS("videos"),
    GRUPOS("grupos"),
    ACCESSCONTROL("controlacceso"),
    INCIDENTS("incidencias"),
    CHALLENGE("reto"),
    FORM("formularios"),
    POLL("encuestas");

    private String title;

    SectionType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Case-insensitive scan in declaration order. Null, empty and unmatched titles all give OTHER,
     * so a caller can't tell the "other" key from an unknown one. For example, "Horarios" gives
     * SCHEDULES.
     */
    public static SectionType fromTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            for (SectionType sectionType : SectionType.values()) {
                if (sectionType.getTitle().equalsIgnoreCase(title)) {
                    return sectionType;
                }
            }
        }
        return OTHER;
    }

    /**
     * External links pass without their link being checked. Otherwise the link must equal some
     * title, ignoring case. A null link matches nothing, because equalsIgnoreCase(null) returns
     * false. OTHER is among values(), so a link of "other" counts as recognized.
     */
    public static boolean isRecognizedSection(SectionDto sectionDto) {
        if (sectionDto.isExternalLink()) {
            return true;
        } else {
            for (SectionType sectionType : SectionType.values()) {
                if (sectionType.getTitle().equalsIgnoreCase(sectionDto.getLink())) {
                    return true;
                }
            }
        }
        return false;
    }
}
