// Stand-in for the QQ mini-game SDK (not served): one share asked for by a mini game, and its result.
package com.tencent.qqmini.sdk.launcher.model;

import android.content.Context;

import com.tencent.qqmini.sdk.launcher.log.QMLog;

public class ShareData {
    public int shareTarget;
    public int shareItemId;
    public String title;
    public String summary;
    public String targetUrl;
    public String sharePicPath;
    public MiniAppInfo miniAppInfo;
    /**
     * The result handed to notifyShareResult (0 ok, 1 failed, 2 cancelled); -1 until then. With no
     * game engine it is kept here instead of reaching the game.
     */
    public int shareResult = -1;

    public void notifyShareResult(Context context, int result) {
        shareResult = result;
        QMLog.i("ShareData", "notifyShareResult target=" + shareTarget + ", url=" + targetUrl + ", result=" + result);
    }
}
