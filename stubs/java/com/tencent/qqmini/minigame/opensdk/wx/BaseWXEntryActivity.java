// Stand-in for the QQ mini-game SDK's open SDK (not served): the WeChat callback screen, handing WeChat's intents to the WeChat open SDK.
package com.tencent.qqmini.minigame.opensdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;

/**
 * WeChat starts the app's wxapi.WXEntryActivity (a subclass) with its answer. A sign-in answer
 * (SendAuth) becomes the open SDK's WeChat sign-in (login type 1) and goes to the pending
 * OpenSdkLoginManager.login; share answers are left to the subclass. The screen is not finished
 * here: subclasses decide when.
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "BaseWXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWxIntent(intent);
    }

    private void handleWxIntent(Intent intent) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this, getWxAppId(), false);
            if (!api.handleIntent(intent, this)) {
                QMLog.i(TAG, "not a WeChat answer");
                finish();
            }
        } catch (Throwable t) {
            QMLog.e(TAG, "handleIntent throw", t);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        QMLog.i(TAG, "onResp type=" + baseResp.getType() + ", errCode=" + baseResp.errCode);
        if (baseResp instanceof SendAuth.Resp) {
            OpenSdkLoginInfo info = null;
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                info = new OpenSdkLoginInfo();
                info.setAppId(getWxAppId());
                info.setLoginType(1);
            }
            OpenSdkLoginManager.onWxLoginResult(getApplicationContext(), info);
        }
    }

    private static String getWxAppId() {
        OpenSdkConfig config = OpenSdkLoginManager.getOpenSdkConfig();
        return config != null ? config.getWxOpenAppId() : null;
    }
}
