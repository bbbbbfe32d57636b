// Small working replacement for XXPermissions (not served): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all were granted; all tells whether every asked permission was. */
    void onGranted(List<String> permissions, boolean all);

    /** Some were denied; never tells whether Android will no longer ask for one of them. */
    void onDenied(List<String> permissions, boolean never);
}
