// Stand-in for the QQ mini-game SDK (not served): the answer callback of SDK proxies.
package com.tencent.qqmini.sdk.launcher.core.proxy;

import org.json.JSONObject;

public interface AsyncResult {
    void onReceiveResult(boolean success, JSONObject result);
}
