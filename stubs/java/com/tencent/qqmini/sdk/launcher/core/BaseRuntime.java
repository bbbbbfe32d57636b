// Stand-in for the QQ mini-game SDK (not served): the record of a started mini game (no engine runs).
package com.tencent.qqmini.sdk.launcher.core;

import android.app.Activity;

import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;

public class BaseRuntime {
    private final Activity attachedActivity;
    private final MiniAppInfo miniAppInfo;

    public BaseRuntime(Activity attachedActivity, MiniAppInfo miniAppInfo) {
        this.attachedActivity = attachedActivity;
        this.miniAppInfo = miniAppInfo;
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }

    public MiniAppInfo getMiniAppInfo() {
        return miniAppInfo;
    }
}
