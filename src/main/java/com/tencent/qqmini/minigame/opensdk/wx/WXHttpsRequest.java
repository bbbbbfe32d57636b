/*
 * Runs WX OAuth and user-info HTTP GETs and reports each result through an IWXRequestListener.
 * wxAuth, wxRefreshToken and getUserInfo build a URL by replacing ${...} placeholders, then hand
 * it to sendWXRequest. That method posts to the sub-thread handler and issues the GET through
 * RequestProxy with timeout argument 60. It parses the body as JSON and turns a nonzero errcode
 * with a nonempty errmsg into a failure. wxAuth stores the returned refresh_token in the
 * mini_game_sdk_demo preferences and wxRefreshToken reads it back, so a refresh needs an earlier
 * successful wxAuth.
 */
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
     * Every failure from sendWXRequest, including API errcode failures, is reported again under
     * the single code -100090, with the inner code and message kept only in the text.
     */
    public static void getUserInfo(String accessToken, String openId, IWXRequestListener iWXRequestListener) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=${ACCESS_TOKEN}&openid=${OPENID}".replace("${ACCESS_TOKEN}", accessToken).replace("${OPENID}", openId);
        WXHttpsRequest.sendWXRequest(url, new IWXRequestListener(){

            @Override
            public void onRequestFailed(int errCode, String errMsg) {
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestFailed(-100090, "request call on failure code: " + errCode + ", errorMsg:" + errMsg);
                }
            }

            @Override
            public void onRequestSucceed(JSONObject result) {
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestSucceed(result);
                }
            }
        });
    }

    /**
     * Returns after posting; the GET is issued from the sub-thread handler and the listener is
     * called from the RequestProxy callbacks. A null listener is allowed and just drops results.
     */
    public static void sendWXRequest(final String url, final IWXRequestListener iWXRequestListener) {
        ThreadManager.getSubThreadHandler().post(new Runnable(){

            @Override
            public void run() {
                ProxyManager.get(RequestProxy.class).request(url, null, null, "GET", 60, new RequestProxy.RequestListener(){

                    @Override
                    public void onRequestFailed(int statusCode, String errorMsg) {
                        // Transport failures become -100090, and the HTTP status survives only
                        // inside the message.
                        Log.d("WXHttpsRequest", "sendWXRequest failed code:" + statusCode + ", errorMsg:" + errorMsg);
                        if (iWXRequestListener != null) {
                            iWXRequestListener.onRequestFailed(-100090, "request call on failure code: " + statusCode + ", errorMsg:" + errorMsg);
                        }
                    }

                    @Override
                    public void onRequestHeadersReceived(int statusCode, Map<String, List<String>> headers) {
                    }

                    @Override
                    public void onRequestSucceed(int statusCode, byte[] body, Map<String, List<String>> headers) {
                        int errorCode = 0;
                        String errorMsg = null;
                        JSONObject json = null;
                        try {
                            // Decodes with the platform default charset; any decode or parse
                            // exception leaves json null, which is then reported as a format
                            // failure.
                            String text = new String(body);
                            QMLog.d("WXHttpsRequest", "sendWXRequest response length:" + text.length());
                            json = new JSONObject(text);
                            // An absent errcode counts as 0, so a body without one is treated as
                            // success.
                            errorCode = json.optInt("errcode", 0);
                            errorMsg = json.optString("errmsg");
                            QMLog.d("WXHttpsRequest", "sendWXRequest errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                        }
                        catch (Throwable throwable) {
                            QMLog.e("WXHttpsRequest", "sendWXRequest response get body string throw:", throwable);
                        }
                        if (json == null) {
                            if (iWXRequestListener != null) {
                                iWXRequestListener.onRequestFailed(-100090, "wx response result format json is null");
                            }
                            return;
                        }
                        // A response is a failure only when the code is nonzero and the message is
                        // nonempty; for example errcode 5 with an empty errmsg is still delivered
                        // as success.
                        if (errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
                            if (iWXRequestListener != null) {
                                iWXRequestListener.onRequestFailed(errorCode, errorMsg);
                            }
                            return;
                        }
                        if (iWXRequestListener != null) {
                            iWXRequestListener.onRequestSucceed(json);
                        }
                    }

                });
            }

        });
    }

    public static void wxAuth(final Context context, String appId, String code, String secret, final IWXRequestListener iWXRequestListener) {
        // A null or empty code fails at once with -100090 and sends no request.
        if (TextUtils.isEmpty(code)) {
            if (iWXRequestListener != null) {
                iWXRequestListener.onRequestFailed(-100090, "code is empty");
            }
            return;
        }
        // appId, secret and code are put into the token-exchange URL; its response, on success,
        // carries the refresh_token saved below.
        WXHttpsRequest.sendWXRequest(("https://api.weixin.qq.com/sns/oauth2/access_token?appid=${APP_ID}&secret=${SECRET_KEY}&code=${CODE}&grant_type=authorization_code".replace("${APP_ID}", appId).replace("${SECRET_KEY}", secret).replace("${CODE}", code)), new IWXRequestListener(){

            @Override
            public void onRequestFailed(int errCode, String errMsg) {
                Log.d("WXHttpsRequest", "handleAuth failed code:" + errCode + ", errorMsg:" + errMsg);
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestFailed(-100090, "handleAuth failed code:" + errCode + ", errorMsg:" + errMsg);
                }
            }

            @Override
            public void onRequestSucceed(JSONObject result) {
                // A response without refresh_token stores an empty string, which wxRefreshToken
                // later treats as "not yet authorized".
                if (result != null) {
                    context.getSharedPreferences("mini_game_sdk_demo", Context.MODE_PRIVATE).edit().putString("key_open_sdk_wx_refresh_token", result.optString("refresh_token", "")).apply();
                }
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestSucceed(result);
                }
            }
        });
    }

    public static void wxRefreshToken(final Context context, String appId, final IWXRequestListener iWXRequestListener) {
        // Reads the token saved by wxAuth. If it is empty, no request is made: a toast is shown
        // and the listener fails with -100090 and the same text.
        String refreshToken = context.getSharedPreferences("mini_game_sdk_demo", Context.MODE_PRIVATE).getString("key_open_sdk_wx_refresh_token", "");
        if (TextUtils.isEmpty(refreshToken)) {
            LoginUiUtil.showToast(context, "\u8bf7\u5148\u8fdb\u884c\u5fae\u4fe1\u6388\u6743\u767b\u5f55");
            if (iWXRequestListener != null) {
                iWXRequestListener.onRequestFailed(-100090, "\u8bf7\u5148\u8fdb\u884c\u5fae\u4fe1\u6388\u6743\u767b\u5f55");
            }
            return;
        }
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=${APP_ID}&grant_type=refresh_token&refresh_token=${REFRESH_TOKEN}".replace("${APP_ID}", appId).replace("${REFRESH_TOKEN}", refreshToken);
        WXHttpsRequest.sendWXRequest(url, new IWXRequestListener(){

            // Unlike wxAuth and getUserInfo, a refresh failure keeps the inner error code, so the
            // caller may see either -100090 or the API's own errcode.
            @Override
            public void onRequestFailed(int errCode, String errMsg) {
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestFailed(errCode, errMsg);
                }
            }

            @Override
            public void onRequestSucceed(JSONObject result) {
                Bundle bundle = new Bundle();
                if (result != null) {
                    bundle.putString("intent_key_wx_login_result", result.toString());
                }
                if (iWXRequestListener != null) {
                    iWXRequestListener.onRequestSucceed(result);
                }
            }

        });
    }

}
