/*
 * Shows a Dialog or DialogFragment only when more than 800 ms have passed since the last accepted
 * show. Both overloads share the static timestamp, so showing one kind also blocks the other.
 */
package com.lanlabex.and.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;

public class NoDoubleUtils {
    private static long lastClickTime;
    private static long MIN_CLICK_DELAY_TIME = 800L;

    public static void show(Dialog baseDialog) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // The test is strictly greater, so a call exactly 800 ms later is dropped. Dropped calls
        // leave the timestamp unchanged and do not extend the window.
        if (timeD > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            baseDialog.show();
        }
    }

    public static void show(DialogFragment baseDialog, FragmentManager manager, String tag) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (timeD > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            baseDialog.show(manager, tag);
        }

    }


}
