// Stand-in for the QQ mini-game SDK's open SDK (not served): keeps the QQ / WeChat sign-in and asks WeChat for one.
package com.tencent.qqmini.minigame.opensdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig;
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;

/**
 * The sign-in is kept in memory: updateAndSaveLoginInfo sets it, logout clears it. login(...)
 * sends WeChat an authorization request; the answer reaches the ResultReceiver when WeChat
 * replies to BaseWXEntryActivity: {@link #RESULT_OK} with the info under {@link #KEY_OPENSDKINFO},
 * or {@link #RESULT_FAILED}. Without a WeChat app id or WeChat installed it answers
 * {@link #RESULT_FAILED} at once. A QQ sign-in needs the QQ SDK, which this stand-in does not have.
 */
public class OpenSdkLoginManager {
    private static final String TAG = "OpenSdkLoginManager";
    public static final String KEY_OPENSDKINFO = "KEY_OPENSDKINFO";
    public static final int RESULT_OK = 200;
    public static final int RESULT_FAILED = -1;
    private static final String SP_NAME = "mini_game_sdk_demo";
    private static final String KEY_USER_INFO = "key_open_sdk_user_info";

    private static volatile OpenSdkConfig sConfig;
    private static volatile OpenSdkLoginInfo sLoginInfo;
    private static ResultReceiver sPendingLogin;

    public static void init(OpenSdkConfig config) {
        sConfig = config;
        QMLog.i(TAG, "init " + config);
    }

    public static OpenSdkConfig getOpenSdkConfig() {
        return sConfig;
    }

    public static void updateOpenSdkConfigAppId(String qqOpenAppId, String wxOpenAppId) {
        OpenSdkConfig config = sConfig;
        if (config != null) {
            config.setAppIds(qqOpenAppId, wxOpenAppId);
        }
    }

    /**
     * The sign-in kept, or null without one.
     */
    public static OpenSdkLoginInfo getOpenSdkLoginInfo(Context context) {
        return sLoginInfo;
    }

    /**
     * Keeps the given sign-in; null clears it.
     */
    public static void updateAndSaveLoginInfo(Context context, OpenSdkLoginInfo info) {
        sLoginInfo = info;
        QMLog.i(TAG, "updateAndSaveLoginInfo " + info);
    }

    public static void logout(Context context) {
        sLoginInfo = null;
        safeSpRemoveKey(KEY_USER_INFO);
        QMLog.i(TAG, "logout");
    }

    public static void login(Context context, boolean fromMiniGame, Bundle extInfo, ResultReceiver receiver) {
        OpenSdkConfig config = sConfig;
        String wxAppId = config != null ? config.getWxOpenAppId() : null;
        if (!TextUtils.isEmpty(wxAppId)) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId, false);
            if (api.isWXAppInstalled()) {
                api.registerApp(wxAppId);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "mini_game_login";
                synchronized (OpenSdkLoginManager.class) {
                    sPendingLogin = receiver;
                }
                if (api.sendReq(req)) {
                    QMLog.i(TAG, "login: WeChat authorization asked");
                    return;
                }
            }
        }
        QMLog.i(TAG, "login: no WeChat to sign in with (wx app id " + wxAppId + ")");
        synchronized (OpenSdkLoginManager.class) {
            sPendingLogin = null;
        }
        send(receiver, null);
    }

    /**
     * Called by BaseWXEntryActivity with WeChat's answer to login: the new sign-in, or null when
     * WeChat refused or was cancelled.
     */
    public static void onWxLoginResult(Context context, OpenSdkLoginInfo info) {
        if (info != null) {
            updateAndSaveLoginInfo(context, info);
        }
        ResultReceiver receiver;
        synchronized (OpenSdkLoginManager.class) {
            receiver = sPendingLogin;
            sPendingLogin = null;
        }
        send(receiver, info);
    }

    /**
     * A WeChat token refresh needs WeChat's server, which this stand-in does not reach: it answers
     * RESULT_FAILED.
     */
    public static void refreshWXToken(Context context, Bundle extInfo, ResultReceiver receiver) {
        QMLog.i(TAG, "refreshWXToken: WeChat server not reachable");
        send(receiver, null);
    }

    public static void safeSpSaveString(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static void safeSpRemoveKey(String key) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    private static SharedPreferences sp() {
        Context context = AppLoaderFactory.g().getContext();
        return context != null ? context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE) : null;
    }

    private static void send(ResultReceiver receiver, OpenSdkLoginInfo info) {
        if (receiver == null) {
            return;
        }
        if (info == null) {
            receiver.send(RESULT_FAILED, null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_OPENSDKINFO, info);
        receiver.send(RESULT_OK, bundle);
    }
}
