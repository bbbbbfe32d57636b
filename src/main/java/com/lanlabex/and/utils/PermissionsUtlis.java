/*
 * Checks runtime permissions, shows an explanation dialog while a missing permission is requested
 * through XXPermissions, and reports the outcome to a PermissisonsListener. Each request method
 * first calls a lacksPermission check, which shows the dialog when the permission is denied. If
 * the permission is already held, the listener is told true at once. Otherwise the request
 * callbacks hide the dialog and report true only when every requested permission was granted. A
 * partial grant in the storage requests also saves "requestPermissions" as "0" through GBUtils.
 */
package com.lanlabex.and.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.Arrays;
import java.util.List;

public class PermissionsUtlis {

    /**
     * Only the passed permission is checked, but READ_PHONE_STATE is requested together with the
     * storage group, so true from the request means both were fully granted. When the checked
     * permission is held, the listener gets true without READ_PHONE_STATE being checked.
     */
    public static void cunChuPermissisons(Context context, String permissions, PermissisonsListener permissisonsListener) {
        // The check also sets APP_WRITE_EXTERNAL, even when the permission is already held.
        if (lacksPermissionNew(context, permissions)) {
            XXPermissions.with(context)
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is false when some of the requested permissions were granted and
                            // others were not.
                            if (!all) {
                                permissisonsListener.Permissisons(false);
                                PermissionsDescriptionDialog.getInstance().hide();
                                // A partial grant records "0" under requestPermissions; a full
                                // denial is reported in onDenied.
                                GBUtils.saveString(context,"requestPermissions","0");
                                return;
                            }

                            permissisonsListener.Permissisons(true);
                            PermissionsDescriptionDialog.getInstance().hide();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // onGranted has already answered when part of the request was granted.
                            if (permissions.contains(Manifest.permission.READ_PHONE_STATE) && permissions.containsAll(Arrays.asList(Permission.Group.STORAGE))) {
                                permissisonsListener.Permissisons(false);
                            }
                            // Both branches only hide the dialog, so whether the denial is
                            // permanent does not change what happens here.
                            if (never) {
                                PermissionsDescriptionDialog.getInstance().hide();
                            } else {
                                PermissionsDescriptionDialog.getInstance().hide();
                            }
                        }
                    });
        } else {
            permissisonsListener.Permissisons(true);
        }
    }
        /**
         * Only permissions[0] is checked, and only the storage group is requested; any denial,
         * permanent or not, reports false.
         */
        public static void cunChuPermissisons(Context context, String[] permissions, PermissisonsListener permissisonsListener) {
        if (lacksPermissionNew(context, permissions)) {
            XXPermissions.with(context)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                permissisonsListener.Permissisons(false);
                                PermissionsDescriptionDialog.getInstance().hide();
                                GBUtils.saveString(context,"requestPermissions","0");
                                return;
                            }
                            permissisonsListener.Permissisons(true);
                            PermissionsDescriptionDialog.getInstance().hide();

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                permissisonsListener.Permissisons(false);
                                PermissionsDescriptionDialog.getInstance().hide();
                            } else {
                                permissisonsListener.Permissisons(false);
                                PermissionsDescriptionDialog.getInstance().hide();
                            }
                        }
                    });
        } else {
            permissisonsListener.Permissisons(true);
        }
    }
/**
 * The explanation shown by the check is hidden before the listener hears the result.
 */
public static void phoneStatePermissisons(Context context, String permission, PermissisonsListener permissisonsListener) {
    // lacksPermissionNew1 shows the phone-state explanation before the request starts.
    if (lacksPermissionNew1(context, permission)) {
        XXPermissions.with(context)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        PermissionsDescriptionDialog.getInstance().hide();
                        if (!all) {
                            permissisonsListener.Permissisons(false);
                        }else{
                            permissisonsListener.Permissisons(true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        PermissionsDescriptionDialog.getInstance().hide();
                        if (never) {
                            permissisonsListener.Permissisons(false);
                        } else {
                            permissisonsListener.Permissisons(false);
                        }
                    }
                });
    } else {
        permissisonsListener.Permissisons(true);
    }
}
    public static void cunChuPermissisons(Context context) {
    }
    public static boolean lacksPermissionNew(Context context, String permission){
        // Shows the dialog only when the permission is missing.
        SPUtils spUtils = new SPUtils(context, "lanlabex");
         // Logs the stored APP_WRITE_EXTERNAL value before setting it to true, so the log shows
         // the value left by the previous call.
         Log.e("appwrite",""+spUtils.getBoolean("APP_WRITE_EXTERNAL"));
        spUtils.putBoolean("APP_WRITE_EXTERNAL",true);
        // When the permission is already held no request follows; the caller answers the listener.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED){//没有权限
            PermissionsDescriptionDialog.getInstance().setTitle("存储权限使用说明").setContent("星河乐园正在申请读取您的存储权限，同意后，将用于下载内容缓存使用").show(context);
            return true;
        }else{
            return false;
        }

    }
    /**
     * Only the first array element is checked, so an empty array throws
     * ArrayIndexOutOfBoundsException. Unlike the single-permission overload, it does not touch
     * APP_WRITE_EXTERNAL.
     */
    public static boolean lacksPermissionNew(Context context, String[] permissions) {
        boolean flag = false;
        int perNumm = ContextCompat.checkSelfPermission(context, permissions[0]);
        if (perNumm == PackageManager.PERMISSION_DENIED){
            /** 给出权限申请说明(权限申请弹框) */
            PermissionsDescriptionDialog.getInstance().setTitle("存储权限使用说明").setContent("星河乐园正在申请读取您的存储权限，同意后，存储权限将用于下载内容缓存使用").show(context);
        }
        if (perNumm == PackageManager.PERMISSION_DENIED) {
            flag = true;
        }
        return flag;
    }
    /**
     * Works like lacksPermissionNew but shows the phone-permission explanation and stores no flag.
     */
    public static boolean lacksPermissionNew1(Context context, String permission) {
        int phonePermissions = ContextCompat.checkSelfPermission(context, permission);

        if (phonePermissions == PackageManager.PERMISSION_DENIED) {
            /** 给出权限申请说明(权限申请弹框) */
            PermissionsDescriptionDialog.getInstance().setTitle("电话权限使用说明").setContent("星河乐园正在申请读取您的电话权限，同意后，电话权限将用于读取手机状态信息，确保用户账户安全").show(context);
            return true;
        }else{
            return false;
        }

    }
}
