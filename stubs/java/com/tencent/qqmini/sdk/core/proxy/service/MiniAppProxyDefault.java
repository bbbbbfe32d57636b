// Stand-in for the QQ mini-game SDK (not served): the SDK's default host-app facts, taken from the app and the sign-in set.
package com.tencent.qqmini.sdk.core.proxy.service;

import android.content.Context;

import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy;
import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.manager.LoginManager;

public class MiniAppProxyDefault extends MiniAppProxy {
    @Override
    public boolean isDebugVersion() {
        return false;
    }

    @Override
    public String getPlatformId() {
        return "";
    }

    /**
     * The app's label.
     */
    @Override
    public String getAppName() {
        Context context = AppLoaderFactory.g().getContext();
        if (context == null) {
            return "";
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    @Override
    public String getAmsAppId() {
        return "";
    }

    @Override
    public int getLoginType() {
        return LoginManager.getInstance().getOpenSdkLoginInfo().getLoginType();
    }

    @Override
    public String getOpenSdkAppId() {
        return LoginManager.getInstance().getOpenSdkLoginInfo().getAppId();
    }

    @Override
    public String getPayOpenId() {
        return LoginManager.getInstance().getOpenSdkLoginInfo().getPayOpenId();
    }

    @Override
    public String getAccount() {
        AccountInfo account = LoginManager.getInstance().getAccountInfo();
        return account != null ? account.account : null;
    }
}
