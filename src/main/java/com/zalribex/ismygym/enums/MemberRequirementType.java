/*
 * fromTitle turns a requirement string from the server into one of three constants, and getTitle
 * gives the string back.
 */
package com.zalribex.ismygym.enums;

import android.text.TextUtils;

/**
 * Which members an activity requires.
 */
public enum MemberRequirementType {
    OTHER("other"),
    MEMBER("socio"),
    NOT_MEMBER("no_socio");

    private String title;

    MemberRequirementType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Case-insensitive lookup. Null, empty or unknown titles give OTHER.
     */
    public static MemberRequirementType fromTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            for (MemberRequirementType value : MemberRequirementType.values()) {
                // Matching ignores case, so "SOCIO" gives MEMBER and "No_Socio" gives NOT_MEMBER.
                // "other" matches OTHER, the same result an unknown word gets.
                if (value.getTitle().equalsIgnoreCase(title)) {
                    return value;
                }
            }
        }
        return OTHER;
    }
}
