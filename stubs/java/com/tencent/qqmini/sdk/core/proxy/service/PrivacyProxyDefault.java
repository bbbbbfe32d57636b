// Stand-in for the QQ mini-game SDK (not served): the SDK's default device identifiers (no IMEI).
package com.tencent.qqmini.sdk.core.proxy.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.proxy.PrivacyProxy;

public class PrivacyProxyDefault extends PrivacyProxy {
    @Override
    public String getIMEI() {
        return "";
    }

    @Override
    public String getAndroidId() {
        Context context = AppLoaderFactory.g().getContext();
        if (context == null) {
            return "";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getPhoneModel() {
        return Build.MODEL;
    }
}
