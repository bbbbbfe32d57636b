package com.lanlabex.and.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen density helper.
 */
public class ScreenHelper {

    /**
     * Puts the context's display metrics back to the system density (undoes any density change
     * made for screen adaptation).
     */
    public static void restoreDensity(Context context) {
        DisplayMetrics systemMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics appMetrics = context.getResources().getDisplayMetrics();
        // The app metrics are changed in place. All three fields are copied so that dp and sp
        // conversions agree with the system again.
        appMetrics.density = systemMetrics.density;
        appMetrics.scaledDensity = systemMetrics.scaledDensity;
        appMetrics.densityDpi = systemMetrics.densityDpi;
    }
}
