// Stand-in for the QQ mini-game SDK (not served): the SDK's channel to its mini-game backend.
package com.tencent.qqmini.sdk.launcher.core.proxy;

import com.tencent.qqmini.sdk.request.ProtoBufRequest;

import java.util.HashMap;

public abstract class ChannelProxy {
    public abstract void handleRequest(ProtoBufRequest request, AsyncResult result);

    public abstract void dataReport(byte[] data, AsyncResult result);

    public abstract void getGdtAd(String appId, int adType, String refer, String via, String cgi,
                                  HashMap<String, String> params, AsyncResult result);
}
