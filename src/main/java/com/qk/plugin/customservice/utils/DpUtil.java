package com.qk.plugin.customservice.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DpUtil {

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * The status bar's height in dp (ChatActivity multiplies it by the density), 0 when the
     * system does not say.
     */
    public static int getStatusBarHeight(Activity activity) {
        // The height is looked up by name among the framework's resources. An id of 0 means there
        // is no such dimen.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId <= 0) {
            return 0;
        }
        int px = activity.getResources().getDimensionPixelSize(resourceId);
        // For example, 72 px at density 3.0 gives 24 dp.
        return Math.round(px / activity.getResources().getDisplayMetrics().density);
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The whole screen height in pixels, system bars included.
     */
    public static int getScreenHeight1(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bars, unlike getMetrics in getDisplayMetrics.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
