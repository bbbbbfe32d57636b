/*
 * Stores and reads debug flags and strings in one private SharedPreferences file named by SP_NAME,
 * which is looked up through the application object on every call. Writes use apply(), so later
 * reads see the new value at once while the disk write happens in the background.
 */
package com.lanlabex.and.data;

import android.content.Context;

import com.lanlabex.and.GameBoxApplication;

public class DebugSettingsManager {
    /**
     * These are the key names callers pass in, but nothing here limits keys to these three.
     */
    public static final String KEY_IS_DEBUG = "key_is_debug";
    public static final String KEY_IS_PRELOAD = "key_is_preload";
    public static final String KEY_CHANNEL_ID = "key_channel_id";
    private static final String SP_NAME = "minigame_demo_settings";

    public static void saveBoolean(String key, Boolean value) {
        GameBoxApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return GameBoxApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

    public static void saveString(String key, String value) {
        GameBoxApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return GameBoxApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }
}
