// Stand-in for the Alipay SDK (not served): no payment is made, every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no Alipay here, so every payment answers "4000" (payment failed). Only a test may set
 * another answer, through {@link #setTestResultStatus(String)}.
 */
public class PayTask {

    private static final String TAG = "PayTask";
    static final String UNPAID = "4000";
    private static volatile String sTestResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payments answer; null goes back to unpaid. */
    public static void setTestResultStatus(String resultStatus) {
        sTestResultStatus = resultStatus;
    }

    private static String answer() {
        String status = sTestResultStatus;
        return status != null ? status : UNPAID;
    }

    /** Blocks like the real call (callers run it off the main thread) and answers at once. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Log.i(TAG, "payV2 " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer());
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /** Takes the H5 pay URL and answers the callback from another thread. */
    public boolean payInterceptorWithUrl(String url, boolean showPayLoading, final H5PayCallback callback) {
        Log.i(TAG, "payInterceptorWithUrl " + url);
        final String status = answer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(status, ""));
            }
        }).start();
        // Always true here, whatever the URL; the Alipay SDK returns false for a URL it does not
        // treat as a payment.
        return true;
    }
}
