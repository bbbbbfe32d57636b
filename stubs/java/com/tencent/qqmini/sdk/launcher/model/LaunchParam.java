// Stand-in for the QQ mini-game SDK (not served): how a mini game was launched.
package com.tencent.qqmini.sdk.launcher.model;

public class LaunchParam {
    public int scene;
}
