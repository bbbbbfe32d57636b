/*
 * Completes the page's WeChat login. It receives the SDK intent through GBUtils' IWXAPI and, on a
 * successful auth response, swaps the code for an access token on a background thread. The token
 * and openid go to the page's JavaScript as a snsLoginBack action with openType 4 via
 * GBUtils.callJsFunc. The activity finishes right after dispatching, while the network thread
 * keeps running.
 */
package com.lanlabex.app.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lanlabex.and.utils.GBUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class WXEntryActivity1 extends Activity implements IWXAPIEventHandler {
    /**
     * Filled in order with the app id, the app key and the auth code.
     */
    private String mGetAuthInfoUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("gamebox.onCreate", "onCreate");
        // handleIntent decodes the response in the intent and calls onReq or onResp on this
        // activity.
        GBUtils.getInstance().getmWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result = baseResp.errCode;
        Log.d("gamebox.onResp", "" + result);
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // 2:分享, 1:登录
            this.finish();
        } else if (BaseResp.ErrCode.ERR_OK == result) {
            // The cast assumes every successful non-share response here is a SendAuth.Resp.
            onWxGranted(((SendAuth.Resp) baseResp).code);
        }
        this.finish();
    }

    public void onWxGranted(final String code) {
        // The request runs off the main thread, where Android forbids network calls.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL requestUrl = new URL(String.format(mGetAuthInfoUrl, GBUtils.getInstance().getWXappID(), GBUtils.getInstance().getWXappKEY(), code));
                    String strAuthInfo = WXEntryActivity1.get(requestUrl);
                    // If get() returned an empty string, or a key below is missing, a
                    // JSONException ends the thread here and no JavaScript is called.
                    JSONObject authInfo = new JSONObject(strAuthInfo);
                    final String access_token = authInfo.getString("access_token");
                    final String openid = authInfo.getString("openid");

                    //JavaScript 内容
                    JSONObject param = new JSONObject();
                    param.put("action", "snsLoginBack");
                    //JavaScript 参数
                    JSONObject params = new JSONObject();
                    params.put("accessToken", access_token);
                    params.put("userOpenId", openid);
                    params.put("openType",4);
                    //放入消息中，供JS使用
                    param.put("params", params);

                    GBUtils.callJsFunc(param);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public static String get(URL url) {
        String out = "";
        try {
            //得到Http连接
            HttpURLConnection conn =(HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5*1000);
            conn.connect();
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[1024];
            StringBuffer ret = new StringBuffer();
            int len;
            while ((len = is.read(buffer)) != -1) {
                ret.append(new String(buffer, 0, len, Charset.forName("utf-8")));
            }
            out = ret.toString();
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // out is set only after the whole body is read, so any exception yields an empty string.
        return out;
    }
}
