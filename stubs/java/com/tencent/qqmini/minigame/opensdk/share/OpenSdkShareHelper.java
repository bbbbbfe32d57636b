// Stand-in for the QQ mini-game SDK's open SDK (not served): shares a mini game to WeChat through the WeChat open SDK; QQ shares fail (no QQ SDK).
package com.tencent.qqmini.minigame.opensdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig;
import com.tencent.qqmini.minigame.opensdk.wx.WXEntryActivityHelper;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.ShareData;

/**
 * Share targets: 0 QQ, 1 QZone, 3 WeChat session, 4 WeChat timeline (others are QQ's). Results go
 * to ShareData.notifyShareResult: 1 (failed) here when a share cannot be sent; a sent WeChat share
 * is answered by the app's WXEntryActivity.
 */
public class OpenSdkShareHelper {
    private static final String TAG = "OpenSdkShareHelper";
    private static final int RESULT_FAILED = 1;

    public boolean isShareTargetAvailable(Context context, int shareTarget) {
        String pkg = (shareTarget == 3 || shareTarget == 4) ? "com.tencent.mm" : "com.tencent.mobileqq";
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, ShareData data) {
        shareToQQApp(activity, data, "QQ");
    }

    public void shareToQZone(Activity activity, ShareData data) {
        shareToQQApp(activity, data, "QZone");
    }

    public void shareToWxSession(Activity activity, ShareData data) {
        shareToWx(activity, data, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToWxTimeline(Activity activity, ShareData data) {
        shareToWx(activity, data, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * QQ answers arrive here; without the QQ SDK there is none to read.
     */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        QMLog.i(TAG, "onShareActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    private void shareToQQApp(Activity activity, ShareData data, String where) {
        QMLog.i(TAG, "share to " + where + " " + data.targetUrl + ": no QQ SDK");
        data.notifyShareResult(activity, RESULT_FAILED);
    }

    private void shareToWx(Activity activity, ShareData data, int scene) {
        OpenSdkConfig config = OpenSdkLoginManager.getOpenSdkConfig();
        String wxAppId = config != null ? config.getWxOpenAppId() : null;
        boolean sent = false;
        if (!TextUtils.isEmpty(wxAppId)) {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId, false);
            WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(data.targetUrl));
            message.title = data.title;
            message.description = data.summary;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "share" + System.currentTimeMillis();
            req.message = message;
            req.scene = scene;
            WXEntryActivityHelper.sShareData = data;
            sent = api.isWXAppInstalled() && api.sendReq(req);
            if (!sent) {
                WXEntryActivityHelper.sShareData = null;
            }
        }
        QMLog.i(TAG, "share to WeChat scene " + scene + " " + data.targetUrl + (sent ? ": sent" : ": WeChat not available"));
        if (!sent) {
            data.notifyShareResult(activity, RESULT_FAILED);
        }
    }
}
