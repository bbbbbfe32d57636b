package com.tencent.qqmini.minigame.opensdk.wx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqmini.minigame.opensdk.proxy.IWXRequestListener;
import com.tencent.qqmini.sdk.core.manager.ThreadManager;
import com.tencent.qqmini.sdk.core.proxy.ProxyManager;
import com.tencent.qqmini.sdk.launcher.core.proxy.RequestProxy;
import com.tencent.qqmini.sdk.launcher.log.QMLog;

import java.util.List;
import java.util.Map;

import app.minigame.openSdk.demo.login.ui.LoginUiUtil;

import org.json.JSONObject;

public class WXHttpsRequest {
    /**
     * The token and openid are put into the URL as given, with no encoding.
     */
    public static void getUserInfo(String string, String string2, IWXRequestListener iWXRequestListener) {
        string = "https://api.weixin.qq.com/sns/userinfo?access_token=${ACCESS_TOKEN}&openid=${OPENID}".replace("${ACCESS_TOKEN}", string).replace("${OPENID}", string2);
        WXHttpsRequest.sendWXRequest(string, new IWXRequestListener(){

            @Override
            public void onRequestFailed(int n, String string) {
                if (iWXRequestListener != null) {
                    // Every transport or WeChat error is reported as -100090, with the inner code
                    // kept only in the message text.
                    iWXRequestListener.onRequestFailed(-100090, "request call on failure code: " + n + ", errorMsg:" + string);
                }
            }

            @Override
            public void onRequestSucceed(JSONObject jSONObject) {
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestSucceed(jSONObject);
                }
            }
        });
    }

    public static void sendWXRequest(final String string, final IWXRequestListener iWXRequestListener) {
        ThreadManager.getSubThreadHandler().post(new Runnable(){

            @Override
            public void run() {
                // This sends a GET with no body or headers and a timeout value of 60.
                ProxyManager.get(RequestProxy.class).request(string, null, null, "GET", 60, new RequestProxy.RequestListener(){

                    @Override
                    public void onRequestFailed(int n, String string) {
                        Log.d((String)"WXHttpsRequest", (String)("sendWXRequest failed code:" + n + ", errorMsg:" + string));
                        if (iWXRequestListener != null) {
                            iWXRequestListener.onRequestFailed(-100090, "request call on failure code: " + n + ", errorMsg:" + string);
                        }
                    }

                    @Override
                    public void onRequestHeadersReceived(int n, Map<String, List<String>> map) {
                    }

                    @Override
                    public void onRequestSucceed(int n, byte[] object, Map<String, List<String>> object2) {
                        int n2 = 0;
                        String string = null;
                        JSONObject jSONObject = null;
                        try {
                            // The body is decoded with the platform default charset.
                            String string2 = new String((byte[])object);
                            QMLog.d((String)"WXHttpsRequest", (String)("sendWXRequest response length:" + string2.length()));
                            jSONObject = new JSONObject(string2);
                            // "errcode" defaults to 0, so a reply without it counts as success.
                            n2 = jSONObject.optInt("errcode", 0);
                            string = jSONObject.optString("errmsg");
                            QMLog.d((String)"WXHttpsRequest", (String)("sendWXRequest errorCode:" + n2 + ", errorMsg:" + string));
                        }
                        catch (Throwable throwable) {
                            QMLog.e((String)"WXHttpsRequest", (String)"sendWXRequest response get body string throw:", (Throwable)throwable);
                        }
                        // Parsing failed or the body threw. The failure is reported as -100090
                        // instead.
                        if (jSONObject == null) {
                            if (iWXRequestListener != null) {
                                iWXRequestListener.onRequestFailed(-100090, "wx response result format json is null");
                            }
                            return;
                        }
                        // A nonzero errcode with an empty errmsg is still passed on as success
                        // with the full JSON.
                        if (n2 != 0 && !TextUtils.isEmpty((CharSequence)string)) {
                            if (iWXRequestListener != null) {
                                iWXRequestListener.onRequestFailed(n2, string);
                            }
                            return;
                        }
                        if (iWXRequestListener != null) {
                            iWXRequestListener.onRequestSucceed(jSONObject);
                        }
                    }

                });
            }

        });
    }

    public static void wxAuth(final Context context, String string, String string2, String string3, final IWXRequestListener iWXRequestListener) {
        // Without an authorization code, no request is sent.
        if (TextUtils.isEmpty((CharSequence)string2)) {
            if (iWXRequestListener != null) {
                iWXRequestListener.onRequestFailed(-100090, "code is empty");
            }
            return;
        }
        WXHttpsRequest.sendWXRequest(("https://api.weixin.qq.com/sns/oauth2/access_token?appid=${APP_ID}&secret=${SECRET_KEY}&code=${CODE}&grant_type=authorization_code".replace("${APP_ID}", string).replace("${SECRET_KEY}", string3).replace("${CODE}", string2)), new IWXRequestListener(){

            @Override
            public void onRequestFailed(int n, String string) {
                Log.d((String)"WXHttpsRequest", (String)("handleAuth failed code:" + n + ", errorMsg:" + string));
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestFailed(-100090, "handleAuth failed code:" + n + ", errorMsg:" + string);
                }
            }

            @Override
            public void onRequestSucceed(JSONObject jSONObject) {
                if (jSONObject != null) {
                    // A reply without "refresh_token" stores an empty string, which makes
                    // wxRefreshToken refuse later.
                    context.getSharedPreferences("mini_game_sdk_demo", 0).edit().putString("key_open_sdk_wx_refresh_token", jSONObject.optString("refresh_token", "")).apply();
                }
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestSucceed(jSONObject);
                }
            }
        });
    }

    public static void wxRefreshToken(final Context context, String string, final IWXRequestListener iWXRequestListener) {
        // The refresh token comes only from what wxAuth saved earlier. If it is empty, the user is
        // shown a toast and the listener gets failure.
        String string2 = context.getSharedPreferences("mini_game_sdk_demo", 0).getString("key_open_sdk_wx_refresh_token", "");
        if (TextUtils.isEmpty((CharSequence)string2)) {
            LoginUiUtil.showToast(context, "\u8bf7\u5148\u8fdb\u884c\u5fae\u4fe1\u6388\u6743\u767b\u5f55");
            if (iWXRequestListener != null) {
                iWXRequestListener.onRequestFailed(-100090, "\u8bf7\u5148\u8fdb\u884c\u5fae\u4fe1\u6388\u6743\u767b\u5f55");
            }
            return;
        }
        string = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=${APP_ID}&grant_type=refresh_token&refresh_token=${REFRESH_TOKEN}".replace("${APP_ID}", string).replace("${REFRESH_TOKEN}", string2);
        WXHttpsRequest.sendWXRequest(string, new IWXRequestListener(){

            @Override
            public void onRequestFailed(int n, String string) {
                if (iWXRequestListener != null) {
                    // Unlike the other calls, this passes the code and message through unchanged,
                    // so WeChat's own errcode reaches the caller.
                    iWXRequestListener.onRequestFailed(n, string);
                }
            }

            @Override
            public void onRequestSucceed(JSONObject jSONObject) {
                // This bundle is filled but never leaves the method; the listener only gets the
                // JSON.
                Bundle bundle = new Bundle();
                if (jSONObject != null) {
                    bundle.putString("intent_key_wx_login_result", jSONObject.toString());
                }
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestSucceed(jSONObject);
                }
            }

        });
    }

}
