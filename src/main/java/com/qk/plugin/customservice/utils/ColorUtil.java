package com.qk.plugin.customservice.utils;

/**
 * The chat page's colour themes. CustomServiceBean stores the theme by its ordinal, so the order
 * of the constants must not change.
 */
public enum ColorUtil {
    /**
     * The ordinal is what gets stored, so new themes go after DARK_BLUE.
     */
    LIGHT_BLUE,
    DARK_BLUE
}
