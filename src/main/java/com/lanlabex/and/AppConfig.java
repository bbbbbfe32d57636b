package com.lanlabex.and;

/**
 * Build settings of the app.
 */
public class AppConfig {

    /**
     * Changing this moves the FileProvider authority as well, since that authority is built from
     * this value.
     */
    private static final String PACKAGE_NAME = "com.lanlabex.app";

    /**
     * The application id (the FileProvider authority is this plus ".fileprovider").
     */
    public static String getPackageName() {
        return PACKAGE_NAME;
    }
}
