// Stand-in for the QQ mini-game SDK (not served): the SDK's own channel; there is no mini-game backend, so every call fails.
package com.tencent.qqmini.sdk.core.proxy.service;

import android.app.Activity;

import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult;
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.request.ProtoBufRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelProxyDefault extends ChannelProxy {
    private static final String TAG = "ChannelProxyDefault";
    private static final String NO_BACKEND = "no mini-game backend";

    /**
     * The activity of the running mini game, when the SDK has one.
     */
    protected WeakReference<Activity> activityWeakReference;

    @Override
    public void handleRequest(ProtoBufRequest request, AsyncResult result) {
        QMLog.i(TAG, "handleRequest " + (request != null ? request.getClass().getName() : null) + ": " + NO_BACKEND);
        answer(result, "retCode");
    }

    @Override
    public void dataReport(byte[] data, AsyncResult result) {
        QMLog.i(TAG, "dataReport: " + NO_BACKEND);
        answer(result, "retCode");
    }

    @Override
    public void getGdtAd(String appId, int adType, String refer, String via, String cgi,
                         HashMap<String, String> params, AsyncResult result) {
        QMLog.i(TAG, "getGdtAd appId=" + appId + ", adType=" + adType + ": " + NO_BACKEND);
        answer(result, "resultCode");
    }

    private static void answer(AsyncResult result, String codeKey) {
        if (result == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(codeKey, -1);
            json.put("errMsg", NO_BACKEND);
        } catch (JSONException e) {
            QMLog.e(TAG, "answer", e);
        }
        result.onReceiveResult(false, json);
    }
}
