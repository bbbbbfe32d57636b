// Stand-in for the QQ mini-game SDK's open SDK (not served): the answer of a WeChat API request.
package com.tencent.qqmini.minigame.opensdk.proxy;

import org.json.JSONObject;

public interface IWXRequestListener {
    void onRequestFailed(int errCode, String errMsg);

    void onRequestSucceed(JSONObject result);
}
