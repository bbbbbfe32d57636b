// Stand-in for the QQ mini-game SDK (not served): the sign-in the SDK runs mini games with (set by MiniSDK.setLoginInfo).
package com.tencent.qqmini.sdk.manager;

import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private volatile AccountInfo accountInfo;
    private volatile OpenSdkLoginInfo openSdkLoginInfo;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setLoginInfo(AccountInfo accountInfo, OpenSdkLoginInfo openSdkLoginInfo) {
        this.accountInfo = accountInfo;
        this.openSdkLoginInfo = openSdkLoginInfo;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public boolean isAccountLogin() {
        return accountInfo != null;
    }

    /**
     * Without an open-SDK sign-in this is an empty info, login type 0 (none).
     */
    public OpenSdkLoginInfo getOpenSdkLoginInfo() {
        OpenSdkLoginInfo info = openSdkLoginInfo;
        return info != null ? info : new OpenSdkLoginInfo();
    }
}
