// Stand-in for the QQ mini-game SDK (not served): the SDK's context and the mini game it last started.
package com.tencent.qqmini.sdk.launcher;

import android.content.Context;

import com.tencent.qqmini.sdk.launcher.core.BaseRuntime;
import com.tencent.qqmini.sdk.launcher.utils.ProcessUtil;

public class AppLoaderFactory {
    private static final AppLoaderFactory INSTANCE = new AppLoaderFactory();

    private volatile Context context;
    private volatile BaseRuntime currentBaseRuntime;

    public static AppLoaderFactory g() {
        return INSTANCE;
    }

    /**
     * The application context given to MiniSDK.init; null before.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isMainProcess() {
        return ProcessUtil.isMainProcess(context);
    }

    /**
     * The record of the mini game MiniSDK.startMiniAppById last started; null when none runs.
     */
    public BaseRuntime getCurrentBaseRuntime() {
        return currentBaseRuntime;
    }

    public void setCurrentBaseRuntime(BaseRuntime runtime) {
        this.currentBaseRuntime = runtime;
    }
}
