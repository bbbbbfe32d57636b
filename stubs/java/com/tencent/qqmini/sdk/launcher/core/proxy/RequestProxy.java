// Stand-in for the QQ mini-game SDK (not served): the SDK's HTTP requests.
package com.tencent.qqmini.sdk.launcher.core.proxy;

import java.util.List;
import java.util.Map;

public abstract class RequestProxy {
    /**
     * @param timeout seconds
     * @return whether the request was sent
     */
    public abstract boolean request(String url, byte[] body, Map<String, String> header, String method,
                                    int timeout, RequestListener listener);

    public interface RequestListener {
        void onRequestHeadersReceived(int statusCode, Map<String, List<String>> headers);

        void onRequestSucceed(int statusCode, byte[] body, Map<String, List<String>> headers);

        void onRequestFailed(int statusCode, String errorMsg);
    }
}
