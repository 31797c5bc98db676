package com.zalribex.ismygym.enums;

/**
 * How the main menu lays out its sections: a two-column grid or a single list.
 */
public enum SectionMenuType {
    GRID,
    LIST;

    /**
     * "grid" (any case) gives GRID; anything else, or null, gives LIST.
     */
    public static SectionMenuType fromString(String text) {
        return "grid".equalsIgnoreCase(text) ? GRID : LIST;
    }
}
