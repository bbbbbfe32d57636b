// Stand-in for the Reyun Tracking SDK (not served): logs each event, sends nothing.
package com.reyun.tracking.sdk;

import android.util.Log;

public class Tracking {

    private static final String TAG = "Tracking";

    public static void setLoginSuccessBusiness(String accountId) {
        Log.i(TAG, "login " + accountId);
    }

    public static void exitSdk() {
        Log.i(TAG, "exit");
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float amount) {
        Log.i(TAG, "paymentStart " + transactionId + " " + paymentType + " " + currencyType + " " + amount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
        Log.i(TAG, "payment " + transactionId + " " + paymentType + " " + currencyType + " " + amount);
    }
}
