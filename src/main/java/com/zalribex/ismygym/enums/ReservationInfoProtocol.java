package com.zalribex.ismygym.enums;

import android.text.TextUtils;

/**
 * What an activity shows of the people who booked it.
 */
public enum ReservationInfoProtocol {
    SHOW_NOTHING("nada"),
    SHOW_AVATAR("avatar"),
    SHOW_AVATAR_AND_PROFILE("avatar_perfil");

    private String title;

    ReservationInfoProtocol(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Case-insensitive lookup. Null, empty or unknown titles give null: no protocol.
     */
    public static ReservationInfoProtocol fromTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            for (ReservationInfoProtocol protocol : ReservationInfoProtocol.values()) {
                if (protocol.getTitle().equalsIgnoreCase(title)) {
                    return protocol;
                }
            }
        }
        return null;
    }
}
