/*
 * Handles WeChat OpenSDK responses after the base activity has processed them. An auth response
 * carrying the page-login state is re-sent with the same intent extras to WXEntryActivity1, which
 * exchanges its code. A share response is reported once to the pending ShareData that
 * WXEntryActivityHelper holds in a static field, and then the activity finishes. Other successful
 * responses, when Constant.isNeedWxLogin is set, broadcast an action, set mini-game login info
 * from Constant fields and open the mini app Constant.appId. Failures show a toast.
 */
package com.lanlabex.app.wxapi;

import android.content.Intent;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.GBUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.wx.BaseWXEntryActivity;
import com.tencent.qqmini.minigame.opensdk.wx.WXEntryActivityHelper;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.launcher.model.ExtParams;
import com.tencent.qqmini.sdk.launcher.model.ShareData;

public class WXEntryActivity extends BaseWXEntryActivity {
    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        // 页面的微信登录（JS snsWxLogin 的 state）：WXEntryActivity1 用 code 换 access_token，回传 snsLoginBack
        if (baseResp instanceof SendAuth.Resp && "wechat_sdk_demo_test".equals(((SendAuth.Resp) baseResp).state)) {
            // new Intent(getIntent()) copies the SDK's extras so WXEntryActivity1 can decode the
            // same response; finish() does not return, so the checks below still run for this
            // response.
            startActivity(new Intent(getIntent()).setClass(this, WXEntryActivity1.class));
            finish();
        }
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && baseResp instanceof SendMessageToWX.Resp) { // 2:分享, 1:登录
            ShareData shareData = WXEntryActivityHelper.sShareData;
            if (shareData != null) {
                // The field is cleared before notifying, so a later response cannot report the
                // same share twice.
                WXEntryActivityHelper.sShareData = null;
                // Result codes passed on are 0 for success, 2 for user cancel and 1 for any other
                // error.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        shareData.notifyShareResult(getApplicationContext(), 0);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        shareData.notifyShareResult(getApplicationContext(), 2);
                        break;
                    default:
                        shareData.notifyShareResult(getApplicationContext(), 1);
                        break;
                }
            }

            finish();
        }

        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
            {
                // Share success was already reported above, so nothing more is done.
                return;
            } else

            if (Constant.isNeedWxLogin)
            {
                Intent intent = new Intent();
                intent.setAction("com.tominigame");
                WXEntryActivity.this.sendBroadcast(intent);

                GBUtils.getString(WXEntryActivity.this, "scene");

                //小游戏登录
                MiniSDK.setLoginInfo(WXEntryActivity.this, new AccountInfo(Constant.uId, Constant.nickName, Constant.authToken), OpenSdkLoginManager.getOpenSdkLoginInfo(WXEntryActivity.this));


                String subUid = GBUtils.getString(WXEntryActivity.this, "subUid");

                ExtParams extParams = new ExtParams() {
                    @Override
                    public ResultReceiver getResultReceiver() {
                        return super.getResultReceiver();
                    }
                };

                // The scene and the custom info (the stored subUid) travel to the mini app inside
                // ExtParams.
                extParams.setScene(Constant.scene);

                extParams.setCustomInfo(subUid);

                MiniSDK.startMiniAppById(WXEntryActivity.this, Constant.appId, extParams);


                }
            }
        else
        {
            // Share responses were already finished above, so only a toast is shown; failed logins
            // also close the activity.
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                Toast.makeText(WXEntryActivity.this, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                Toast.makeText(WXEntryActivity.this, "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
                WXEntryActivity.this.finish();
            }
        }
    }
}
