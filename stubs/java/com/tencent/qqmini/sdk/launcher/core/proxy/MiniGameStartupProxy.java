// Stand-in for the QQ mini-game SDK (not served): callbacks to the host app while a mini game starts and signs in.
package com.tencent.qqmini.sdk.launcher.core.proxy;

import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;

public interface MiniGameStartupProxy {
    void onPreloadingUIShow(String appid, String minVersion);

    void onCheckBaseLib(String baseLibUrl, String baseLibMD5);

    void callLoginResult(boolean success, String errMsg);

    void onLoadingCheckLoginState(boolean success, String appid, String minVersion);

    void onReceiveOauthInfoError(String appId, String message);

    void onReceiveAppInfo(String appid, String version, long seq, String path);

    void onPreloadingUIHide(String appid, String minVersion);

    void onCallStartGame(String appid, String minVersion);

    void onCallStartGameActivity(MiniAppInfo info);

    void onLoadingShow(MiniAppInfo miniAppInfo);

    void onLoadingHide(MiniAppInfo miniAppInfo);

    void onFirstFrame(MiniAppInfo miniAppInfo);

    void onLoginClick(int source, String miniAppId);

    void onLoginCancelManual(int source, String message);

    void onLoginFailed(int source, String msg, String miniAppId);

    void onLoginSuccess(int source, String miniAppId);

    void onGuardianDialogShow(MiniAppInfo miniAppInfo, int source);

    void onOpenSdkLoginShow(int source, String miniAppId);

    void onOpenSdkLoginHide(int source, String miniAppId);
}
