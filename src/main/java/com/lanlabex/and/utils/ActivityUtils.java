package com.lanlabex.and.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {
    /**
     * 检查Activity是否状态检查
     */
    public static boolean isDestroy(Activity activity) {
        return ((activity == null) || activity.isFinishing() || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isDestroyed()));
    }
}
