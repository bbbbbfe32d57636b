/*
 * Gives any implementer typed, null-tolerant reads from the Bundle that getBundle returns. Each
 * getter fetches the bundle once and falls back to the given default, or to null for object types,
 * when there is no bundle. The one-argument numeric and boolean forms delegate with 0 or false.
 */
package com.lanlabex.and.action;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * android Bundle 类型
 */

public interface BundleAction {

    /**
     * 获取 Bundle 类型
     */
    Bundle getBundle();

    default int getInt(String key) {
        return getInt(key, 0);
    }

    default int getInt(String key, int defaultValue) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getInt(key, defaultValue);
    }

    default long getLong(String key) {
        return getLong(key, 0);
    }

    /**
     * The default is an int widened to long, so getLong("id", 5) yields 5L when the key is missing
     * or the bundle is null.
     */
    default long getLong(String key, int defaultValue) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getLong(key, defaultValue);
    }

    default float getFloat(String key) {
        return getFloat(key, 0);
    }

    /**
     * The int default widens to float here and to double in getDouble, so 3 becomes 3.0.
     */
    default float getFloat(String key, int defaultValue) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getFloat(key, defaultValue);
    }

    default double getDouble(String key) {
        return getDouble(key, 0);
    }

    default double getDouble(String key, int defaultValue) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getDouble(key, defaultValue);
    }

    default boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    default boolean getBoolean(String key, boolean defaultValue) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getBoolean(key, defaultValue);
    }

    /**
     * Returns null both when there is no bundle and when the key is absent, so callers cannot tell
     * these cases apart.
     */
    default String getString(String key) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return null;
        }
        return bundle.getString(key);
    }

    /**
     * The result type P is inferred from the caller's assignment.
     */
    default <P extends Parcelable> P getParcelable(String key) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return null;
        }
        return bundle.getParcelable(key);
    }

    default <S extends Serializable> S getSerializable(String key) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return null;
        }
        // The cast to S is unchecked, so a stored value of another type fails with
        // ClassCastException only where the caller uses the result as S.
        return (S) bundle.getSerializable(key);
    }

    default ArrayList<String> getStringArrayList(String key) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return null;
        }
        return bundle.getStringArrayList(key);
    }

    default ArrayList<Integer> getIntegerArrayList(String key) {
        Bundle bundle = getBundle();
        if (bundle == null) {
            return null;
        }
        return bundle.getIntegerArrayList(key);
    }
}
