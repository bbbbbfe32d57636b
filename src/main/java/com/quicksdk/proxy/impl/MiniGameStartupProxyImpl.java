/*
 * Answers the mini SDK's game startup callbacks, being registered through @ProxyService as its
 * MiniGameStartupProxy. Most callbacks either do nothing or write one error-level log line under
 * the shared tag onLoadingShow, so filtering on that tag shows the startup sequence. The real work
 * reads and writes static fields on Constant: onCallStartGameActivity stores the app info there,
 * onLoginClick builds a login from the stored user fields and relaunches the stored app id, and
 * onLoginSuccess closes the jump activity. Both login callbacks branch on Constant.from, so that
 * field and the static activity references must be set before the SDK calls them.
 */
package com.quicksdk.proxy.impl;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.lanlabex.and.Constant;
import com.lanlabex.and.activity.Jump1Activity;
import com.lanlabex.and.activity.MainActivity;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.annotation.ProxyService;
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniGameStartupProxy;
import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.launcher.model.ExtParams;
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;

@ProxyService(proxy = MiniGameStartupProxy.class)
public class MiniGameStartupProxyImpl implements MiniGameStartupProxy {




    @Override
    public void onPreloadingUIShow(String appid, String minVersion) {
        Log.e("onLoadingShow" , "onPreloadingUIShow");
    }

    @Override
    public void onCheckBaseLib(String baseLibUrl, String baseLibMD5) {

    }

    @Override
    public void callLoginResult(boolean success, String errMsg) {

    }

    @Override
    public void onLoadingCheckLoginState(boolean success, String appid, String minVersion) {

    }

    @Override
    public void onReceiveOauthInfoError(String appId, String message) {
        Log.e("onLoadingShow" , "onReceiveOauthInfoError");

    }

    @Override
    public void onReceiveAppInfo(String appid, String version, long seq, String path) {
        Log.e("onLoadingShow" , "onReceiveAppInfo");

    }

    @Override
    public void onPreloadingUIHide(String appid, String minVersion) {
        Log.e("onLoadingShow" , "onPreloadingUIHide");

    }

    @Override
    public void onCallStartGame(String appid, String minVersion) {
        Log.e("onLoadingShow" , "onCallStartGame");


    }

    @Override
    public void onCallStartGameActivity(MiniAppInfo info) {
        Log.e("onLoadingShow" , "onCallStartGameActivity");
        // Overwrites the shared static on every call, so it holds only the info of the most
        // recently started game activity.
        Constant.miniAppInfo = info;
    }

    @Override
    public void onLoadingShow(MiniAppInfo miniAppInfo) {

        Log.e("onLoadingShow" , "onLoadingShow1");

    }

    @Override
    public void onLoadingHide(MiniAppInfo miniAppInfo) {
        Log.e("onLoadingShow" , "onLoadingHide");

    }

    @Override
    public void onFirstFrame(MiniAppInfo miniAppInfo) {
        Log.e("onLoadingShow" , "onFirstFrame");

    }

    @Override
    public void onLoginClick(int source, String miniAppId) {
        // Only source 4 logs in again and relaunches; any other source value is ignored.
        if(source == 4) {
            Context context = AppLoaderFactory.g().getContext();
            // uId, nickName and authToken must already be filled in, because the account is built
            // from them and registered together with the open SDK login info.
            AccountInfo accountInfo = new AccountInfo(Constant.uId,Constant.nickName,Constant.authToken);
            MiniSDK.setLoginInfo(context, accountInfo, OpenSdkLoginManager.getOpenSdkLoginInfo(context));
            ExtParams extParams = new ExtParams() {
                @Override
                public ResultReceiver getResultReceiver() {
                    return super.getResultReceiver();
                }
            };
            extParams.setScene(Constant.scene);

            // A null or empty from stops here, after the login info above has already been
            // applied, so no launch happens.
            if(TextUtils.isEmpty(Constant.from)){
                return;
            }
            // Only mainActivity launches from MainActivity.activity; jumpActivity and any other
            // value launch from Jump1Activity.activity, with the same app id and params.
            if(Constant.from.equals("mainActivity")) {
                MiniSDK.startMiniAppById(MainActivity.activity, Constant.appId, extParams);
            }
            else if(Constant.from.equals("jumpActivity")) {
                MiniSDK.startMiniAppById(Jump1Activity.activity, Constant.appId, extParams);

            }
            else {
                MiniSDK.startMiniAppById(Jump1Activity.activity, Constant.appId, extParams);

            }

        }
    }

    @Override
    public void onLoginCancelManual(int source, String message) {

    }

    @Override
    public void onLoginFailed(int source, String msg, String miniAppId) {

    }

    @Override
    public void onLoginSuccess(int source, String miniAppId) {

        // Same branching as onLoginClick: nothing happens for mainActivity, while jumpActivity or
        // any other non-empty value finishes Jump1Activity.activity, which therefore must be
        // non-null.
        if(TextUtils.isEmpty(Constant.from)){
            return;
        }
        if(Constant.from.equals("mainActivity")) {

        }
        else if(Constant.from.equals("jumpActivity")) {
            Jump1Activity.activity.finish();

        }
        else {
            Jump1Activity.activity.finish();

        }

    }

    @Override
    public void onGuardianDialogShow(MiniAppInfo miniAppInfo, int source) {

        Log.e("onLoadingShow" , "onGuardianDialogShow");

    }

    @Override
    public void onOpenSdkLoginShow(int source, String miniAppId) {

    }

    @Override
    public void onOpenSdkLoginHide(int source, String miniAppId) {

    }
}
