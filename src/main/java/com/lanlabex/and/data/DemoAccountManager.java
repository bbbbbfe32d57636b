/*
 * Keeps a local debug account, its signature and an OAuth login choice in the debug preferences,
 * and builds an AccountInfo from the stored values. When nothing has been saved, it falls back to
 * test_uin, test_sig and true.
 */
package com.lanlabex.and.data;

import com.tencent.qqmini.sdk.launcher.model.AccountInfo;

import java.nio.charset.StandardCharsets;

public class DemoAccountManager {
    public static final String KEY_UID = "demo_uid";
    public static final String KEY_SIG = "demo_sig";
    public static final String KEY_LOGIN_WITH_OAUTH = "demo_login_with_oauth";

    /**
     * get default account for local debug
     */
    public static String getAccount() {
        return DebugSettingsManager.getString(KEY_UID, "test_uin");
    }

    public static String getAccountSig() {
        return DebugSettingsManager.getString(KEY_SIG, "test_sig");
    }

    /**
     * save account for local debug
     */
    public static void saveAccount(String uid, String sig) {
        DebugSettingsManager.saveString(KEY_UID, uid);
        DebugSettingsManager.saveString(KEY_SIG, sig);
    }

    public static void saveLoginUseOauth(boolean useOauth) {
        DebugSettingsManager.saveBoolean(KEY_LOGIN_WITH_OAUTH, useOauth);
    }

    public static boolean getLoginUseOauth() {
        return DebugSettingsManager.getBoolean(KEY_LOGIN_WITH_OAUTH, true);
    }

    public static AccountInfo getAccountInfo() {
        // The stored account fills both of the first two AccountInfo arguments, and the signature
        // goes in as its UTF-8 bytes.
        return new AccountInfo(getAccount(), getAccount(), getAccountSig().getBytes(StandardCharsets.UTF_8));
    }
}
