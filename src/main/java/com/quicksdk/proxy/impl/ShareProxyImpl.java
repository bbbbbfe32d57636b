/*
 * Supplies the mini SDK's share behaviour: the default target, the share panel entries and the
 * dispatch of each share request. share turns data.shareTarget into a call on one
 * OpenSdkShareHelper, first rewriting data.targetUrl to a link built from a configured domain, the
 * mini app id and Constant.uId. Codes that MoreItem accepts as extended item ids are handed to
 * shareToOther, which picks by shareItemId between logging out and a share with a fixed link.
 * Activity results from the share screens go back to the same helper.
 */
package com.quicksdk.proxy.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.QGSdkUtils;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.share.OpenSdkShareHelper;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.R;
import com.tencent.qqmini.sdk.annotation.ProxyService;
import com.tencent.qqmini.sdk.launcher.core.proxy.ShareProxy;
import com.tencent.qqmini.sdk.launcher.model.ShareData;
import com.tencent.qqmini.sdk.launcher.ui.MoreItem;
import com.tencent.qqmini.sdk.launcher.ui.MoreItemList;
import com.tencent.qqmini.sdk.manager.LoginManager;
import com.tencent.qqmini.sdk.widget.MiniToast;

import java.util.ArrayList;

@ProxyService(proxy = ShareProxy.class)
public class ShareProxyImpl extends ShareProxy {
    private static final String TAG = "ShareProxyImpl";
    /**
     * Ids of the two custom menu entries, matched in shareToOther against data.shareItemId.
     */
    public static final int OTHER_MORE_ITEM_1 = 101;
    public static final int OTHER_MORE_ITEM_2 = 102;

    /**
     * One helper per proxy answers availability checks, performs shares and receives their
     * activity results, so a result reaches the helper that began the share.
     */
    private OpenSdkShareHelper mShareHelper = new OpenSdkShareHelper();


    @Override
    public int getDefaultShareTarget() {
        // Any login type except 2 makes target 3 the default, which share routes to
        // shareToWxSession; type 2 gives 0, routed to shareToQQ.
        if (LoginManager.getInstance().getOpenSdkLoginInfo().getLoginType() != 2) {
            return 3;
        }
        return 0;
    }

    @Override
    public boolean isShareTargetAvailable(Context context, int shareTarget) {
        return mShareHelper.isShareTargetAvailable(context, shareTarget);
    }

    @Override
    public ArrayList<MoreItem> createMoreItems(MoreItemList.Builder itemListBuilder) {

        MoreItem item2 = new MoreItem();
        item2.id = ShareProxyImpl.OTHER_MORE_ITEM_2;
        item2.text = "分享坚果";
        item2.shareInMiniProcess = true;
        item2.drawable = R.drawable.mini_sdk_about;

        MoreItem item3 = new MoreItem();
        item3.id = ShareProxyImpl.OTHER_MORE_ITEM_1;
        item3.text = "退出当前登录账号";
        item3.shareInMiniProcess = true;
        item3.drawable = R.drawable.mini_sdk_logout;

        // The returned list holds the builder's entries in the order added: QQ, Qzone, both Wx
        // targets, shortcut and restart.
        return itemListBuilder
                .addShareQQ("QQ", R.drawable.mini_sdk_channel_qq)
                .addShareQzone("QQ空间", R.drawable.mini_sdk_channel_qzone)
                .addShareWxFriends("微信好友", R.drawable.mini_sdk_channel_wx_friend)
                .addShareWxMoments("微信朋友圈", R.drawable.mini_sdk_channel_wx_moment)
                .addShortcut("添加到桌面", R.drawable.mini_sdk_shortcut)
                .addRestart("重启小程序", R.drawable.mini_sdk_restart_miniapp)
                .build();
    }

    @Override
    public void share(Activity activity, ShareData data) {
        // Each case below sets targetUrl to this base plus ?appid=<appId>&uid=<Constant.uId>; for
        // base B, app id 42 and uid 7 the link is B?appid=42&uid=7.
        String shareUrl = QGSdkUtils.getString(activity, "shareDomain");
        switch (data.shareTarget) {
            case 0: {
                data.targetUrl = shareUrl + "?appid=" + data.miniAppInfo.appId + "&uid=" + Constant.uId;

                mShareHelper.shareToQQ(activity, data);
                break;
            }
            case 1: {
                data.targetUrl = shareUrl + "?appid=" + data.miniAppInfo.appId + "&uid=" + Constant.uId;

                mShareHelper.shareToQZone(activity, data);
                break;
            }
            case 3: {

                data.targetUrl = shareUrl + "?appid=" + data.miniAppInfo.appId + "&uid=" + Constant.uId;

                mShareHelper.shareToWxSession(activity, data);
                break;
            }
            case 4: {
                data.targetUrl = shareUrl + "?appid=" + data.miniAppInfo.appId + "&uid=" + Constant.uId;

                mShareHelper.shareToWxTimeline(activity, data);
                break;
            }
            // Targets 2, 5 and 6 share to QQ with the same link; a code matching no case leaves
            // data unchanged in the switch.
            case 2:
            case 5:
            case 6: {
                data.targetUrl = shareUrl + "?appid=" + data.miniAppInfo.appId + "&uid=" + Constant.uId;

                mShareHelper.shareToQQ(activity, data);
                break;
            }
        }
        // Checked after the switch; shareToOther dispatches on data.shareItemId, not on the target
        // code that led here.
        if (MoreItem.isValidExtendedItemId(data.shareTarget)) {
            shareToOther(activity, data);
        }
    }

    @Override
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Forwarding lets the helper finish whatever share started a result-returning activity.
        mShareHelper.onShareActivityResult(requestCode, resultCode, data);
    }

    public void shareToOther(Activity activity, ShareData data) {
        switch (data.shareItemId) {
            // Item 1 logs out; item 2 replaces targetUrl with a fixed address and shares through
            // shareToWxSession; any other extended id only shows a long toast.
            case OTHER_MORE_ITEM_1: {
                showLogoutDialog(activity);
                break;
            }
            case OTHER_MORE_ITEM_2: {
                data.targetUrl = "www.demo-studio.example";

                mShareHelper.shareToWxSession(activity, data);
                break;
            }
            default: {
                MiniToast.makeText(activity, "待第三方实现", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /*
     * 注销微信登陆
     * */
    private void showLogoutDialog(Activity activity) {
        // No dialog is shown: the flag wxLogout=1 is saved first, then the open SDK session is
        // logged out and every running mini app is stopped.
        GBUtils.saveString(activity.getApplicationContext(), "wxLogout", "1");

        OpenSdkLoginManager.logout(activity);
        MiniSDK.stopAllMiniApp(activity, true);
    }

    private void shareToOtherItem1(Activity activity, ShareData data) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", data.title);
        params.putString("summary", data.summary);
        params.putString("targetUrl", data.targetUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(data.sharePicPath);
        params.putStringArrayList("imageUrl", imageUrls);
    }
}
