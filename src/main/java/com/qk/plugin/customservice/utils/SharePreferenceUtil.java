/*
 * Wraps one static SharedPreferences file, "qk_sdk_share" in private mode, behind typed put and
 * get helpers. init must run first, since every other method dereferences the static field and
 * throws NullPointerException while it is null. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package com.qk.plugin.customservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private final static String TAG = SharePreferenceUtil.class.getSimpleName();

    /**
     * 默认保存sharePreferenceName
     */
    private static final String DEFAULT_SHARE_NAME = "qk_sdk_share";
    /**
     * SharedPreferences实例
     */
    private static SharedPreferences sharedPreferences;

    /**
     * 初始化SharePreferenceUtil
     */
    public static void init(Context context) {
        // Calling init again replaces the field, but the same file name opens the same stored
        // data.
        sharedPreferences = context.getSharedPreferences(DEFAULT_SHARE_NAME,
                Context.MODE_PRIVATE);
    }

    /*
     * 写入String
     * @param key
     * value
     */
    public static void put(String key, String values) {
        sharedPreferences.edit().putString(key, values).apply();
    }


    /*
     * 读取String
     * @param key
     */
    public static String get(String key) {
        // Missing keys give "". Reading a key stored under another type throws ClassCastException,
        // as it does with every getter here.
        return sharedPreferences.getString(key, "");
    }

    public static String getString(String key, String defaultst) {
        return sharedPreferences.getString(key, defaultst);
    }

    /*
    * 写入Integer
    * @params key
    * value
    */
    public static void put(String key, int values) {
        sharedPreferences.edit().putInt(key, values).apply();
    }

    /*
    * 读取Integer
    * @params key
    */
    public static int getInt(String key) {
        // Absent keys read as 0; getLong, getFloat and getBoolean likewise default to 0, 0 and
        // false.
        return sharedPreferences.getInt(key, 0);
    }

    public static int getInt(String key, int defaultst) {
        return sharedPreferences.getInt(key, defaultst);
    }

    /*
    * 写入Long
    * @params key
    * value
    */
    public static void put(String key, Long values) {
        // The Long is unboxed, so a null value throws NullPointerException before anything is
        // written.
        sharedPreferences.edit().putLong(key, values).apply();
    }

    /*
    * 读取Long
    * @params key
    */
    public static Long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * defaultst is unboxed as well, so a null default throws even when the key exists.
     */
    public static Long getLong(String key, Long defaultst) {
        return sharedPreferences.getLong(key, defaultst);
    }

    /*
    * 写入Boolean
    * @params key
    * value
    */
    public static void put(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /*
    * 读取Boolean
    * @params key
    */
    public static boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultst) {
        return sharedPreferences.getBoolean(key, defaultst);
    }

    /*
    * 写入Float
    * @params key
    * value
    */
    public static void put(String key, float values) {
        sharedPreferences.edit().putFloat(key, values).apply();
    }

    /*
    * 读取Float
    * @params key
    */
    public static float getFloat(String key) {
        return sharedPreferences.getFloat(key, 0);
    }

    public static float getFloat(String key, float defaultst) {
        return sharedPreferences.getFloat(key, defaultst);
    }

    /*
    * 是否包含key
    * @params key
    */
    public static boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * 删除操作
     *
     * @param key
     */
    public static void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * 清空本地缓存
     */
    public static void clear() {
        // Removes every key in "qk_sdk_share" in one edit.
        sharedPreferences.edit().clear().apply();
    }
}
