// Stand-in for the ipaynow WeChat pay plugin (not served): no payment is made.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.util.Log;

/**
 * There is no WeChat pay here: pay() only logs the order, nothing is paid and no result is sent
 * to the result activity (the app reads none).
 */
public class WechatPayPlugin {

    private static final String TAG = "WechatPayPlugin";
    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Activity activity) {
        return this;
    }

    public WechatPayPlugin setCallResultActivity(Activity activity) {
        return this;
    }

    public void pay(String payString) {
        Log.i(TAG, "pay (unpaid, stand-in): " + payString);
    }
}
