// Stand-in for the QQ mini-game SDK (not served): what the host app tells the SDK about itself and its sign-in.
package com.tencent.qqmini.sdk.launcher.core.proxy;

public abstract class MiniAppProxy {
    public abstract boolean isDebugVersion();

    public abstract String getPlatformId();

    public abstract String getAppName();

    public abstract String getAmsAppId();

    /**
     * 0 none, 1 WeChat, 2 QQ.
     */
    public abstract int getLoginType();

    public abstract String getOpenSdkAppId();

    public abstract String getPayOpenId();

    public abstract String getAccount();
}
