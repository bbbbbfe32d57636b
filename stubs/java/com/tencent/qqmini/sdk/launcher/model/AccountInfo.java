// Stand-in for the QQ mini-game SDK (not served): the box account a mini game is started with.
package com.tencent.qqmini.sdk.launcher.model;

public class AccountInfo {
    public final String account;
    public final String nickName;
    public final byte[] loginSig;

    public AccountInfo(String account, String nickName, byte[] loginSig) {
        this.account = account;
        this.nickName = nickName;
        this.loginSig = loginSig;
    }

    @Override
    public String toString() {
        return "AccountInfo{account=" + account + ", nickName=" + nickName + "}";
    }
}
