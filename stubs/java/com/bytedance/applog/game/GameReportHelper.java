// Stand-in for the ByteDance AppLog game events (not served): logs each event, sends nothing.
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {

    private static final String TAG = "AppLog";

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        Log.i(TAG, "login method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "purchase type=" + contentType + " name=" + contentName + " id=" + contentId
                + " number=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
