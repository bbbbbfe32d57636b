package com.lanlabex.and.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Device-type checks (the privace.CheckUtils is another class).
 */
public class CheckUtils {

    /**
     * The system declares itself a tablet (ro.build.characteristics).
     */
    public static boolean isPad() {
        // SystemProperties is hidden API and is reached by reflection. Any failure, including a
        // missing class or method, yields false.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String characteristics = (String) get.invoke(null, "ro.build.characteristics", "");
            return characteristics != null && characteristics.contains("tablet");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Screen diagonal of 7 inches or more.
     */
    public static boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Example: 1200x1920 px at 320 dpi on both axes is 3.75 by 6 inches, a diagonal of about
        // 7.08, so this returns true.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches >= 7.0;
    }

    /**
     * Screen size class large or bigger.
     */
    public static boolean isTablet(Context context) {
        // SIZE_MASK isolates the size bits. The size constants increase with size, so >= LARGE
        // also accepts XLARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
