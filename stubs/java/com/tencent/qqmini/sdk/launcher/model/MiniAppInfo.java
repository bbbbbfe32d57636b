// Stand-in for the QQ mini-game SDK (not served): what the SDK knows of a mini game.
package com.tencent.qqmini.sdk.launcher.model;

public class MiniAppInfo {
    public String appId;
    public String name;
    public String iconUrl;
    public String customInfo;
    public LaunchParam launchParam = new LaunchParam();

    @Override
    public String toString() {
        return "MiniAppInfo{appId=" + appId + ", name=" + name + ", customInfo=" + customInfo
                + ", scene=" + (launchParam != null ? launchParam.scene : null) + "}";
    }
}
