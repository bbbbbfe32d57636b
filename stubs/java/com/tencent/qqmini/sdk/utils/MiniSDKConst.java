// Stand-in for the QQ mini-game SDK (not served): where the SDK keeps its cache files.
package com.tencent.qqmini.sdk.utils;

import android.content.Context;

import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;

import java.io.File;

public class MiniSDKConst {
    /**
     * "mini" under the app's cache dir (the system temp dir before MiniSDK.init).
     */
    public static String getMiniCacheFilePath() {
        Context context = AppLoaderFactory.g().getContext();
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "mini").getAbsolutePath();
    }
}
