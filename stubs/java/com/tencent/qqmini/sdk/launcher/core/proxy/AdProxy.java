// Stand-in for the QQ mini-game SDK (not served): the host app's ads for mini games (banner, reward video).
package com.tencent.qqmini.sdk.launcher.core.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqmini.sdk.launcher.core.IMiniAppContext;

import java.util.List;

import org.json.JSONObject;

public abstract class AdProxy {
    /**
     * Keys of the Bundle the SDK passes to createBannerAdView / createRewardVideoAdView.
     */
    public static final String KEY_AD_TYPE = "key_ad_type";
    public static final String KEY_REFER = "key_refer";
    public static final String KEY_VIA = "key_via";
    public static final String KEY_ORIENTATION = "key_orientation";
    public static final String KEY_IS_MUTE = "key_is_mute";

    public abstract AbsBannerAdView createBannerAdView(Activity activity, String appid, String posID,
                                                       int sysAppid, int platform, IBannerAdListener listener,
                                                       Bundle args, IMiniAppContext miniAppContext,
                                                       IGetAdPosInfo getAdPosInfo);

    public abstract AbsRewardVideoAdView createRewardVideoAdView(Context context, String appid, String posId,
                                                                 IRewardVideoAdListener listener, Bundle args,
                                                                 IMiniAppContext miniAppContext);

    public abstract void requestAdInfo(Context context, String cgi, String posID, String appId,
                                       int clientType, int adType, int sysAppid, String version,
                                       String packageName, String openId,
                                       String refer, String via, int platform, ICmdListener listener);

    public abstract boolean adClick(Context context, String adsInfo, String posId);

    public abstract boolean adExposure(Context context, String adsInfo, String posId);

    public abstract void destroy(Activity activity);

    public interface ICmdListener {
        void onCmdListener(boolean success, JSONObject result);
    }

    public abstract static class AbsBannerAdView {
        public abstract View getView();

        public abstract void loadAD();

        public abstract void destroy(Context context);
    }

    public interface IBannerAdListener {
        void onNoAD(int errCode, String errMsg);

        void onADReceive(JSONObject adInfo);

        void onADExposure();

        void onADClosed();

        void onADClicked();

        void onADLeftApplication();

        void onADOpenOverlay();

        void onADCloseOverlay();
    }

    public abstract static class AbsRewardVideoAdView {
        public abstract void loadAD(Context context);

        public abstract void showAD(Context context, String showCompId);
    }

    public interface IRewardVideoAdListener {
        void onADLoad(List<?> adList);

        void onVideoCached();

        void onADShow();

        void onADExpose();

        void onReward();

        void onADClick();

        void onVideoComplete();

        void onADClose(String showCompId);

        void onError(int errCode, String errMsg);
    }
}
