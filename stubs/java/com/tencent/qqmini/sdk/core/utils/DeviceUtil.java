// Stand-in for the QQ mini-game SDK (not served): device facts the SDK reports.
package com.tencent.qqmini.sdk.core.utils;

public class DeviceUtil {
    /**
     * "latitude*longitude" when known; this stand-in has no location, so it is empty.
     */
    public static String getLocation() {
        return "";
    }
}
