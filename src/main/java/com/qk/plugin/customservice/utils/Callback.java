package com.qk.plugin.customservice.utils;

/**
 * The answer of a check, such as PermissionUtils.CheckPermissions.
 */
public interface Callback {

    void onSuccess();

    /**
     * msg carries the reason the check failed.
     */
    void onFailed(String msg);
}
