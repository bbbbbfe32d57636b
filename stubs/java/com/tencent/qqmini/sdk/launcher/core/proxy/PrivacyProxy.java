// Stand-in for the QQ mini-game SDK (not served): device identifiers the host app lets the SDK have.
package com.tencent.qqmini.sdk.launcher.core.proxy;

public abstract class PrivacyProxy {
    public abstract String getIMEI();

    public abstract String getAndroidId();

    public abstract String getPhoneModel();
}
