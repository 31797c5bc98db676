/*
 * Maps type strings such as "link-interno" to enum constants by case-insensitive match, with OTHER
 * for anything unmatched.
 */
package com.zalribex.ismygym.enums;

import android.text.TextUtils;

public enum UserDataType {
    OTHER("other"),
    SELECT("select"),
    DATE("date"),
    NUMBER("number"),
    INTERNAL_LINK("link-interno"),
    EXTERNAL_LINK("link-externo"),
    STRING("string"),
    BOOLEAN("boolean"),
    LONG_STRING("longstring");

    private String type;

    UserDataType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Null or empty strings skip the scan. For example, "NUMBER" gives NUMBER and "int" gives
     * OTHER.
     */
    public static UserDataType fromType(String typeString) {
        if (!TextUtils.isEmpty(typeString)) {
            for (UserDataType type : UserDataType.values()) {
                if (type.getType().equalsIgnoreCase(typeString)) {
                    return type;
                }
            }
        }
        return OTHER;
    }
}
