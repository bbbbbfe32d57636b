// Stand-in for the QQ mini-game SDK's open SDK (not served): the share that waits for WeChat's answer.
package com.tencent.qqmini.minigame.opensdk.wx;

import com.tencent.qqmini.sdk.launcher.model.ShareData;

public class WXEntryActivityHelper {
    /**
     * Set by OpenSdkShareHelper when it hands a share to WeChat; the app's WXEntryActivity takes it
     * back with the result.
     */
    public static ShareData sShareData;
}
