package com.lanlabex.and;

/**
 * Receives a class found by AntiPlugging.checkApp.
 */
public interface ClassCallback {

    /**
     * Gets the found class. Its type is not known ahead, hence Class<?>.
     */
    void onSuccess(Class<?> clazz);
}
