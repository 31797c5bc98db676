package com.zalribex.ismygym.enums;

import android.text.TextUtils;

/**
 * State of a place on a wait list: still waiting, or told that a place is free and it can be
 * confirmed.
 */
public enum WaitListStatus {
    WAITING("en_espera"),
    NOTIFIED("avisado"),
    OTHER("other");

    private String title;

    WaitListStatus(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Case-insensitive lookup. Null, empty or unknown titles give OTHER.
     */
    public static WaitListStatus fromTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            for (WaitListStatus value : WaitListStatus.values()) {
                if (value.getTitle().equalsIgnoreCase(title)) {
                    return value;
                }
            }
        }
        return OTHER;
    }
}
