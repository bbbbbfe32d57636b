/*
 * Answers two questions about what the app may do: whether READ_EXTERNAL_STORAGE is granted,
 * reported through a Callback, and whether the app's notifications are enabled. The notification
 * check reaches hidden system methods by reflection. Below API 26 it uses
 * AppOpsManager.checkOpNoThrow, and from API 26 on it uses the notification service's
 * areNotificationsEnabledForPackage. A reflection failure reads as disabled on the older path and
 * as enabled on the newer one.
 */
package com.qk.plugin.customservice.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtils {

    public static final int REQUEST_CODE = 1;
    public static boolean isPermission = true;

    /**
     * Only checks the current grant and never requests it. A denial calls onFailed with an empty
     * string; a grant sets isPermission and calls onSuccess. listener must not be null.
     */
    public static void CheckPermissions(Activity activity, Callback listener) {
        Log.e("qk.cs","PermissionUtils-CheckPermissions");

        int selfPermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (selfPermission != PackageManager.PERMISSION_GRANTED) { // 缺少权限
            listener.onFailed("");
        } else {
            isPermission = true;
            listener.onSuccess();
        }
    }


    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Below API 26, reads the post-notification op code from the hidden OP_POST_NOTIFICATION
     * field. It returns true only when checkOpNoThrow for this uid and package gives MODE_ALLOWED,
     * and any reflection exception returns false.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isEnableV26(context);
        }

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the service object through NotificationManager's hidden getService and asks it about
     * this package and uid.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isEnableV26(Context context) {
        // 通过反射调用隐藏的系统方法判断通知是否开启，失败时视为开启
        boolean isOpened = true;
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method getService = mManager.getClass().getDeclaredMethod("getService");
            getService.setAccessible(true);
            Object iNotificationManager = getService.invoke(mManager);
            Method areNotificationsEnabled = iNotificationManager.getClass()
                    .getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            areNotificationsEnabled.setAccessible(true);

            isOpened = (boolean) areNotificationsEnabled.invoke(iNotificationManager, pkg, uid);
        } catch (Exception e) {
        }
        return isOpened;
    }

}
