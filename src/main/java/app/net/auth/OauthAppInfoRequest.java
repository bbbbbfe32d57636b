/*
 * Posts a JSON body carrying the platform id to the URL held in urlBuilder and reports the parsed
 * JSON reply through the AsyncResult callback. run() builds the headers and body, then hands them
 * to the RequestProxy with a listener. The success branch parses the reply, while a parse failure
 * or a request failure reports false with a null result. A null callback is allowed, and each
 * branch checks for it before reporting.
 */
package app.net.auth;

import com.tencent.qqmini.sdk.core.proxy.ProxyManager;
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult;
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.RequestProxy;
import com.tencent.qqmini.sdk.launcher.log.QMLog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get Oauth appInfo
 */
public final class OauthAppInfoRequest implements Runnable {

    public final StringBuilder urlBuilder;
    public final AuthContext authContext;
    public final AsyncResult callback;


    public OauthAppInfoRequest(StringBuilder urlBuilder, AuthContext authContext, AsyncResult callback) {
        this.urlBuilder = urlBuilder;
        this.authContext = authContext;
        this.callback = callback;
    }

    @Override
    public void run() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        RequestProxy requestProxy = ProxyManager.get(RequestProxy.class);
        // The builder is read once, when run() starts, so later edits to it do not change this
        // request.
        String url = urlBuilder.toString();
        byte[] data = getRequestJsonString().toString().getBytes(StandardCharsets.UTF_8);

        // Of the listener's methods, only the success and failure callbacks report an outcome;
        // received headers are ignored.
        requestProxy.request(url, data, headers, "POST", 60, new RequestProxy.RequestListener() {
            @Override
            public void onRequestHeadersReceived(int statusCode, Map<String, List<String>> headers) {

            }

            @Override
            public void onRequestSucceed(int statusCode, byte[] responseBody, Map<String, List<String>> headers) {
                try {
                    // This uses the platform default charset. A null body throws here and, like
                    // invalid JSON in the parse below, lands in the catch and reports false.
                    String result = new String(responseBody);
                    if (ProxyManager.get(MiniAppProxy.class).isDebugVersion()) {
                        QMLog.i("ChannelSdkOauthUtils", "onRequestSucceed result:" + result);
                    }
                    JSONObject resultMap = new JSONObject(result);
                    if (callback != null) {
                        callback.onReceiveResult(true, resultMap);
                    }
                } catch (Throwable throwable) {
                    QMLog.e("ChannelSdkOauthUtils", "onRequestSucceed map res throw t:", throwable);
                    if (callback != null) {
                        callback.onReceiveResult(false, null);
                    }
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String errorMsg) {
                QMLog.e("ChannelSdkOauthUtils", "onRequestFailed code:" + statusCode + ", errorMsg:" + errorMsg);
                if (callback != null) {
                    callback.onReceiveResult(false, null);
                }
            }
        });

    }
    private JSONObject getRequestJsonString() {
        JSONObject requestJson = new JSONObject();

        try {
            // If put fails, the request still goes out with an empty object instead of stopping.
            requestJson.put("platform_id", ProxyManager.get(MiniAppProxy.class).getPlatformId());
        } catch (JSONException e) {
            QMLog.e("GetOauthAppInfoRequest","getRequestJsonString throw e:",e);

        }

        return requestJson;
    }
}
