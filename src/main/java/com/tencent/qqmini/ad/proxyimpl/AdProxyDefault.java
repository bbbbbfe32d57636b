/*
 * Bridges the mini-app runtime's AdProxy calls to the Tangram ad SDK, sending the SDK's ad
 * requests through ChannelProxy instead of letting the SDK fetch them itself. The create*View
 * methods record posId, appId, ad type, refer and via in shared maps, install a custom data
 * generator in GlobalSetting, and choose SDK activity class names from the current process name's
 * suffix. When the SDK later asks that generator to load an ad, the generator reads those maps to
 * build the channel request and hands the JSON reply back to the SDK. requestAdInfo takes a
 * separate path: it maps the caller's ad type, builds request parameters through the SDK, and
 * returns the reply to an ICmdListener. A broadcast receiver tracks a mute flag that overrides the
 * mute argument of reward videos and is pushed to the most recently created one. Device info is
 * set in every process, but the generator, the type mapping and the receiver are set up only
 * outside the main process.
 */
package com.tencent.qqmini.ad.proxyimpl;

import NS_MINI_AD.MiniAppAd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.DeviceInfoSetting;
import com.qq.e.comm.pi.ICustomAdDataGenerator;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.banner2.UnifiedBannerADListener;
import com.qq.e.tg.banner2.UnifiedBannerView;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListener;
import com.qq.e.tg.tangram.TangramAdManager;
import com.tencent.qqmini.sdk.annotation.ProxyService;
import com.tencent.qqmini.sdk.core.proxy.ProxyManager;
import com.tencent.qqmini.sdk.core.utils.DeviceUtil;
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.IMiniAppContext;
import com.tencent.qqmini.sdk.launcher.core.proxy.AdProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult;
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.IGetAdPosInfo;
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.PrivacyProxy;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.utils.ProcessUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdProxy implementation that creates reward-video and banner views, reports clicks and exposures,
 * and answers raw ad info requests. A single instance holds the routing maps and mute state that
 * all of its views share.
 */
@ProxyService(proxy = AdProxy.class)
public class AdProxyDefault extends AdProxy {
    private static final String TAG = "AdProxyDefault";

    /**
     * SDK ad type codes. Of these, only INTERSTITIAL and UNIFIED_BANNER appear in the mapping
     * built by initAdTypeMapping.
     */
    private static final int GDT_ADTYPE_BANNER = 1;
    private static final int GDT_ADTYPE_INTERSTITIAL = 2;
    private static final int GDT_ADTYPE_REWARDVIDEOAD = 11;
    private static final int GDT_ADTYPE_UNIFIED_BANNER = 13;
    /**
     * Keys passed to DeviceInfoSetting in initDeviceInfo, where each is given an empty string.
     */
    private static final int MEID = 107;
    private static final int MEID0 = 108;
    private static final int MEID1 = 109;
    /**
     * Filled by createRewardVideoAdView and createBannerAdView and read by the custom data
     * generator to route each SDK request. A later view with the same posId or appId overwrites
     * the earlier entry.
     */
    private final HashMap<String, String> mPosId2AppId = new HashMap<String, String>();
    private final HashMap<String, Integer> mPosId2AdType = new HashMap<String, Integer>();
    private final HashMap<String, String> mAppId2Refer = new HashMap<String, String>();
    private final HashMap<String, String> mAppId2Via = new HashMap<String, String>();
    /**
     * Stays null in the main process, because the constructor returns before creating it.
     */
    private ICustomAdDataGenerator mCustomAdDataGenerator;
    /**
     * Once set to a non-empty name, initCustomAdActivity returns early on every later call.
     */
    private String mCurrentAdBannerActivityName = ""; // banner广告的activity
    private String mCurrentProcessName = "";           // 当前进程名称
    /**
     * Maps the mini-app ad type to the SDK ad type. It stays empty in the main process, so there
     * requestAdInfo rejects every type.
     */
    private HashMap<Integer, Integer> mAdTypeMapping = new HashMap<Integer, Integer>();
    /**
     * When non-empty, this value replaces the mini-app appid passed to the SDK views. The maps
     * still key on the mini-app appid.
     */
    private String mAmsAppId = ""; // 小程序在ams后台的appid
    /**
     * Holds only the listener of the latest RewardVideoView, because each new view replaces it.
     */
    private MuteStateListener mMuteStateListener;
    /**
     * 默认值为false，接收到广播时才会设置为对应的mute值
     */
    private volatile boolean mIsMuteFromBroadcast = false;

    /**
     * Becomes true on the first mute broadcast and never resets, so from then on the broadcast
     * value wins over the isMute argument of every new reward view.
     */
    private boolean mHasReceivedBroadcastMute = false;

    public AdProxyDefault() {
        super();
        // Runs in every process, before the main-process check below.
        initDeviceInfo();
        // In the main process nothing else is set up: no generator, no ad type mapping, no AMS
        // appid and no mute receiver.
        if (ProcessUtil.isMainProcess(AppLoaderFactory.g().getContext())) {
            return;
        }
        // The SDK calls this generator instead of fetching ads itself; it is installed globally by
        // initDataGenerator and per reward ad in RewardVideoView.
        mCustomAdDataGenerator = new ICustomAdDataGenerator() {

            @Override
            public boolean loadAD(final String cgi,
                                  final Map<String, String> data, final ICustomAdDataGenerator.LoadADCallback callback) {
                // A null or empty data map sends no request and calls back nothing, yet loadAD
                // still returns true.
                if (data != null && data.size() > 0) {
                    String posId = data.get("posid");
                    // Looks up the appId and ad type that were recorded for this posid when the
                    // view was created.
                    final String appId = mPosId2AppId.get(posId);
                    // A view created without KEY_AD_TYPE leaves no entry; its ad loads as type 0.
                    final int adType = mPosId2AdType.containsKey(posId) ? mPosId2AdType.get(posId) : 0;
                    // Joins the host app name and the refer stored for this appId with an
                    // underscore, for example "App_scene".
                    String refer = ProxyManager.get(MiniAppProxy.class).getAppName() + "_" + mAppId2Refer.get(appId);
                    String via = mAppId2Via.get(appId);
                    QMLog.i(TAG, "posId = " + posId + ", appid = " + appId + ", adType = " + adType);
                    ChannelProxy channelProxy = ProxyManager.get(ChannelProxy.class);
                    if (channelProxy != null) {
                        // The channel gets its own copy, so it never holds the SDK's map.
                        HashMap copy = new HashMap<>();
                        copy.putAll(data);
                        channelProxy.getGdtAd(appId, adType, refer, via, cgi, copy,
                                new AsyncResult() {
                                    @Override
                                    public void onReceiveResult(boolean success, JSONObject rsp) {
                                        if (success) {
                                            try {
                                                MiniAppAd.StGetAdForSdkRsp stGetAdForSdkRsp =
                                                        (MiniAppAd.StGetAdForSdkRsp) rsp.get("response");
                                                if (callback != null) {
                                                    callback.onADLoadSucc(stGetAdForSdkRsp.strAdRspJson.get());
                                                }
                                                QMLog.i(TAG, "rsp:  " + stGetAdForSdkRsp.strAdRspJson.get());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (rsp != null) {
                                            try {
                                                // If the reply has no resultCode, -1 is reported.
                                                // Only the code reaches the SDK; errMsg is read but
                                                // not forwarded. A failure with a null rsp calls
                                                // back nothing.
                                                int resultCode = -1;
                                                if (rsp.has("resultCode")) {
                                                    resultCode = rsp.getInt("resultCode");
                                                }
                                                String errMsg = "";
                                                if (rsp.has("errMsg")) {
                                                    errMsg = rsp.getString("errMsg");
                                                }
                                                if (callback != null) {
                                                    callback.onADLoadErr(resultCode);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                    }
                }
                // Always returns true, whatever data it was given.
                return true;
            }
        };
        initAdTypeMapping();
        registerBroadcastListener();
    }

    /**
     * Registers the mute receiver on the context from AppLoaderFactory and does nothing if that
     * context is null. The constructor calls it only outside the main process.
     */
    public void registerBroadcastListener() {
        Context context = AppLoaderFactory.g().getContext();
        if (null != context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.qq.miniapp.audio.mute");
            context.registerReceiver(mBroadcastReceiver, intentFilter);
            QMLog.i(TAG, "registerBroadcastListener");
        }
    }

    public void unRegisterBroadcastListener() {
        Context context = AppLoaderFactory.g().getContext();
        if (null != context) {
            // Android throws IllegalArgumentException when the receiver was never registered, as
            // in the main process. This catch turns that into a log line.
            try {
                context.unregisterReceiver(mBroadcastReceiver);
                QMLog.i(TAG, "unRegisterBroadcastListener");
            } catch (Throwable throwable) {
                QMLog.e(TAG, "unRegisterBroadcastListener error:" + throwable);
            }
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            // Only this action is handled. A missing isMute extra counts as unmuted, and the
            // listener is told after both fields have been updated.
            if ("action.qq.miniapp.audio.mute".equals(action)) {
                boolean mute = intent.getBooleanExtra("isMute", false);
                // 接收到广播
                mIsMuteFromBroadcast = mute;
                mHasReceivedBroadcastMute = true;

                if (mMuteStateListener != null) {
                    mMuteStateListener.onMuteStateChange();
                }
                QMLog.i(TAG, "BroadcastReceiver onReceive mIsMuteFromBroadcast:" + mIsMuteFromBroadcast);
            }
        }
    };


    /**
     * Feeds the SDK's global DeviceInfoSetting from PrivacyProxy. A null IMEI becomes an empty
     * string before it is written under three keys.
     */
    private void initDeviceInfo() {
        PrivacyProxy privacyProxy = ProxyManager.get(PrivacyProxy.class);
        final DeviceInfoSetting deviceInfoSetting = new DeviceInfoSetting();
        String imei = privacyProxy.getIMEI();
        if (imei == null) {
            imei = "";
        }
        deviceInfoSetting.setDeviceInfoValue(115, privacyProxy.getAndroidId());
        deviceInfoSetting.setDeviceInfoValue(101, imei);
        deviceInfoSetting.setDeviceInfoValue(102, imei);
        deviceInfoSetting.setDeviceInfoValue(103, imei);
        deviceInfoSetting.setDeviceInfoValue(104, "");
        deviceInfoSetting.setDeviceInfoValue(MEID, "");
        deviceInfoSetting.setDeviceInfoValue(MEID0, "");
        deviceInfoSetting.setDeviceInfoValue(MEID1, "");
        deviceInfoSetting.setDeviceInfoValue(110, "");
        deviceInfoSetting.setDeviceInfoValue(111, "");
        deviceInfoSetting.setDeviceInfoValue(112, "");
        deviceInfoSetting.setDeviceInfoValue(117, privacyProxy.getPhoneModel());
        // The location string is split on a literal '*'; the backslashes escape it because split
        // takes a regex. For "x*y", the first key gets "x" and the second gets "y". A string with
        // fewer than two parts sets no location keys.
        String location = DeviceUtil.getLocation();
        if (!TextUtils.isEmpty(location)) {
            String[] geoInfos = location.split("\\*");
            if (geoInfos.length >= 2) {
                deviceInfoSetting.setDeviceInfoValue(309, geoInfos[0]);
                deviceInfoSetting.setDeviceInfoValue(310, geoInfos[1]);
            }
        }
        GlobalSetting.setDeviceInfoSetting(deviceInfoSetting);
    }

    private void initAdTypeMapping() {
        // Both type 0 and interstitial become unified banner. Any other type, such as 11, has no
        // entry, and requestAdInfo rejects it.
        mAdTypeMapping.put(0, GDT_ADTYPE_UNIFIED_BANNER);
        // 插页广告也映射为banner广告类型
        mAdTypeMapping.put(GDT_ADTYPE_INTERSTITIAL, GDT_ADTYPE_UNIFIED_BANNER);
        // init runs from here, so mAmsAppId is loaded only outside the main process.
        init();
    }

    private void init() {
        MiniAppProxy appProxy = ProxyManager.get(MiniAppProxy.class);
        if (appProxy != null) {
            // A null or empty AMS appid is stored as "", which leaves the mini-app appid in use.
            mAmsAppId = TextUtils.isEmpty(appProxy.getAmsAppId()) ? "" : appProxy.getAmsAppId();
        }
        QMLog.i(TAG, "ams appid = " + mAmsAppId);
    }

    private void initDataGenerator() {
        // Every create*View call installs the generator again, because destroy releases it
        // globally.
        GlobalSetting.setiCustomAdDataGenerator(mCustomAdDataGenerator);
    }

    @Override
    public boolean adClick(Context context, String adsInfo, String posId) {
        // A null context or empty adsInfo returns false without a click. Every other path returns
        // true, even when adsInfo is not valid JSON.
        if (context == null || TextUtils.isEmpty(adsInfo)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(adsInfo);
            String jsons = "";
            // Accepts two layouts, {"data":{"ads_info":..,"pos_id":..}} and
            // {"data":{"data":{...}}}. A pos_id found inside overrides the posId argument. If
            // neither layout matches, an empty ads string is clicked.
            if (json.has("data")) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && (data.has("ads_info") || data.has("pos_id"))) {
                    jsons = data.optString("ads_info");
                    if (data.has("pos_id")) {
                        posId = data.optString("pos_id");
                    }
                } else if (data != null && data.has("data")) {
                    data = data.optJSONObject("data");
                    if (data != null) {
                        if (data.has("ads_info")) {
                            jsons = data.optString("ads_info");
                        }
                        if (data.has("pos_id")) {
                            posId = data.optString("pos_id");
                        }
                    }
                }
            }

            initCustomAdActivity(context);
            // A fresh View is created only to satisfy the trigger's signature.
            TangramAdManager.getInstance().getAdActionTrigger().doClick(jsons, posId, new View(context), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean adExposure(Context context, String adsInfo, String posId) {
        if (context == null || TextUtils.isEmpty(adsInfo)) {
            return false;
        }

        // Unlike adClick, this passes adsInfo through unparsed.
        TangramAdManager.getInstance().getAdActionTrigger().onExposure(adsInfo, posId, new View(context), 0);
        return true;
    }


    @Override
    public void requestAdInfo(Context context, String cgi, String posID, String appId,
                              int clientType, int adType, int sysAppid, String version,
                              String packageName, String openId,
                              String refer, String via, int platform, final ICmdListener listener) {
        // 初始化sdk
        TangramAdManager.getInstance().init(context, appId, null);
        int sdkAdType = 0;
        initCustomAdActivity(context);
        // Example: adType 2 maps to 13 and goes on to getGdtAd. adType 11 has no entry, so
        // sdkAdType stays 0, and the listener gets retCode -1 with "ad not support, adType : 11".
        if (mAdTypeMapping.containsKey(adType)) {
            sdkAdType = mAdTypeMapping.get(adType);
        }
        if (sdkAdType <= 0) {
            if (listener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("retCode", -1);
                    jsonObject.put("errMsg", "ad not support, adType : " + adType);
                    listener.onCmdListener(false, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        getGdtAd(posID, appId, adType, refer, via, listener, sdkAdType);
    }

    /**
     * Builds the SDK's request URL and parameters for gdtAdType, then sends them through
     * ChannelProxy and reports the result to listener. Nothing happens if no ChannelProxy is
     * available.
     */
    private void getGdtAd(String posID, String appId, int adType, String refer, String via, ICmdListener listener,
                          int gdtAdType) {
        String cgi = TangramAdManager.getInstance().getAdActionTrigger().getAdRequestCgi(gdtAdType);
        LoadAdParams loadAdParams = getAdParams();
        // A fixed 1 is passed as the first argument of getAdRequestParams, while gdtAdType comes
        // second.
        int sdkAdType = 1;
        Map<String, String> data = TangramAdManager.getInstance().getAdActionTrigger()
                .getAdRequestParams(sdkAdType, gdtAdType, posID, loadAdParams);
        ChannelProxy channelProxy = ProxyManager.get(ChannelProxy.class);
        if (channelProxy != null) {
            HashMap copy = new HashMap<>();
            copy.putAll(data);
            // The channel receives the caller's adType, for example 2, while the cgi and
            // parameters were built for the mapped type, for example 13.
            channelProxy.getGdtAd(appId, adType, refer, via, cgi, copy,
                    new AsyncResult() {
                        @Override
                        public void onReceiveResult(boolean success, JSONObject rsp) {
                            if (success) {
                                try {
                                    MiniAppAd.StGetAdForSdkRsp stGetAdForSdkRsp =
                                            (MiniAppAd.StGetAdForSdkRsp) rsp.get("response");
                                    if (listener != null) {
                                        // On success the listener receives {"retCode":0,
                                        // "errMsg":"ok", "response":<ad JSON string>,
                                        // "fromSDK":"1"}.
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("retCode", 0);
                                        jsonObject.put("errMsg", "ok");
                                        jsonObject.put("response", stGetAdForSdkRsp.strAdRspJson.get());
                                        jsonObject.put("fromSDK", "1");
                                        listener.onCmdListener(true, jsonObject);
                                    }
                                    QMLog.i(TAG, "rsp:  " + stGetAdForSdkRsp.strAdRspJson.get());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (rsp != null) {
                                try {
                                    // On failure, retCode and errMsg come from rsp, or -1 and ""
                                    // when absent. When rsp itself is null, the listener is never
                                    // called.
                                    int resultCode = -1;
                                    if (rsp.has("resultCode")) {
                                        resultCode = rsp.getInt("resultCode");
                                    }
                                    String errMsg = "";
                                    if (rsp.has("errMsg")) {
                                        errMsg = rsp.getString("errMsg");
                                    }

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("retCode", resultCode);
                                    jsonObject.put("errMsg", errMsg);
                                    if (listener != null) {
                                        listener.onCmdListener(false, jsonObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds the login part of an SDK request from MiniAppProxy and adds the account as uin when
     * the proxy is present.
     */
    private LoadAdParams getAdParams() {
        LoadAdParams loadAdParams = new LoadAdParams();
        LoginType type = LoginType.Unknow;
        MiniAppProxy proxy = ProxyManager.get(MiniAppProxy.class);
        int loginType = proxy.getLoginType();
        // Login types 2 and 3 map to one LoginType and 1 to another. Any other value stays Unknow.
        switch (loginType) {
            case 2:
            case 3:
                type = LoginType.QQ;
                break;
            case 1:
                type = LoginType.WeiXin;
                break;
            default:
                break;
        }
        loadAdParams.setLoginType(type);
        loadAdParams.setLoginAppId(proxy.getOpenSdkAppId());
        loadAdParams.setLoginOpenid(proxy.getPayOpenId());
        MiniAppProxy miniAppProxy = ProxyManager.get(MiniAppProxy.class);
        if (miniAppProxy != null) {
            loadAdParams.setUin(miniAppProxy.getAccount());
        }
        return loadAdParams;
    }


    @Override
    public void destroy(Activity activity) {
        // The generator is released globally, not just for this activity; the next create*View
        // call installs it again.
        GlobalSetting.releaseCustomAdDataGenerator(); //释放资源
        unRegisterBroadcastListener();
    }

    /**
     * Tells the SDK which activity class to use for custom ads in this process, chosen by the
     * suffix :mini1 to :mini5. It is synchronized so that concurrent callers set the name only
     * once.
     */
    private synchronized void initCustomAdActivity(Context activity) {
        if (activity == null) {
            QMLog.i(TAG, "initCustomAdActivity error, activity is null");
            return;
        }

        String curProName = getCurrentProcessName(activity);
        if (TextUtils.isEmpty(curProName)) {
            QMLog.i(TAG, "initCustomAdActivity error, curProName is null");
            return;
        }
        if (!TextUtils.isEmpty(mCurrentAdBannerActivityName)) { //初始化过banner，直接返回
            return;
        }

        String activityName = "";
        // Example: a process named "app:mini3" selects SDKCustomADActivity3. A name with none of
        // these suffixes sets nothing, so the name field stays empty and a later call tries again.
        if (curProName.endsWith(":mini1")) {
            activityName = "com.tencent.qqmini.ad.SDKCustomADActivity1";
        } else if (curProName.endsWith(":mini2")) {
            activityName = "com.tencent.qqmini.ad.SDKCustomADActivity2";
        } else if (curProName.endsWith(":mini3")) {
            activityName = "com.tencent.qqmini.ad.SDKCustomADActivity3";
        } else if (curProName.endsWith(":mini4")) {
            activityName = "com.tencent.qqmini.ad.SDKCustomADActivity4";
        } else if (curProName.endsWith(":mini5")) {
            activityName = "com.tencent.qqmini.ad.SDKCustomADActivity5";
        }

        if (!TextUtils.isEmpty(activityName)) {
            GlobalSetting.setCustomADActivityClassName(activityName);
            mCurrentAdBannerActivityName = activityName;
        }
    }

    /**
     * Unlike the banner variant, this has no once-only guard. It recomputes and sets both the
     * portrait and the landscape class names on each call.
     */
    private synchronized void initCustomAdRewardActivity(Context activity, boolean landscape) {
        if (activity == null) {
            QMLog.i(TAG, "initCustomAdRewardActivity error, activity is null");
            return;
        }

        String curProName = getCurrentProcessName(activity);
        if (TextUtils.isEmpty(curProName)) {
            QMLog.i(TAG, "initCustomAdRewardActivity error, curProName is null");
            return;
        }

        String portraitActivityName = "";
        String landscapeActivityName = "";
        if (curProName.endsWith(":mini1")) {
            portraitActivityName = "com.tencent.qqmini.ad.RewardvideoPortraitADActivity1";
            landscapeActivityName = "com.tencent.qqmini.ad.RewardvideoLandscapeADActivity1";
        } else if (curProName.endsWith(":mini2")) {
            portraitActivityName = "com.tencent.qqmini.ad.RewardvideoPortraitADActivity2";
            landscapeActivityName = "com.tencent.qqmini.ad.RewardvideoLandscapeADActivity2";
        } else if (curProName.endsWith(":mini3")) {
            portraitActivityName = "com.tencent.qqmini.ad.RewardvideoPortraitADActivity3";
            landscapeActivityName = "com.tencent.qqmini.ad.RewardvideoLandscapeADActivity3";
        } else if (curProName.endsWith(":mini4")) {
            portraitActivityName = "com.tencent.qqmini.ad.RewardvideoPortraitADActivity4";
            landscapeActivityName = "com.tencent.qqmini.ad.RewardvideoLandscapeADActivity4";
        } else if (curProName.endsWith(":mini5")) {
            portraitActivityName = "com.tencent.qqmini.ad.RewardvideoPortraitADActivity5";
            landscapeActivityName = "com.tencent.qqmini.ad.RewardvideoLandscapeADActivity5";
        }

        setCustomRewardVideoActivity(portraitActivityName, landscapeActivityName);
    }

    /**
     * Empty names are skipped, so a process without a known suffix leaves the current global
     * settings untouched.
     */
    private void setCustomRewardVideoActivity(String portraitName, String landscapeName) {
        if (!TextUtils.isEmpty(portraitName)) {
            GlobalSetting.setCustomRewardvideoPortraitActivityClassName(portraitName);
        }
        if (!TextUtils.isEmpty(landscapeName)) {
            GlobalSetting.setCustomRewardvideoLandscapeActivityClassName(landscapeName);
        }
    }


    /**
     * 获取当前进程的进程名，主要用于独立进程广告的区分。
     */
    private String getCurrentProcessName(Context activity) {
        if (activity == null) {
            return "";
        }
        // Returns the cached name when one is set; otherwise it asks ProcessUtil each time.
        if (!TextUtils.isEmpty(mCurrentProcessName)) { //取到过，直接返回
            return mCurrentProcessName;
        }
        return ProcessUtil.getProcessName(activity);
    }

    @Override
    public AbsRewardVideoAdView createRewardVideoAdView(final Context context, String appid, String posId,
                                                        IRewardVideoAdListener listener, Bundle args, IMiniAppContext miniAppContext) {
        // Records routing data before the view exists, because the SDK's load request reaches the
        // generator by posId. Keys missing from args leave earlier map entries in place.
        initDataGenerator();
        mPosId2AppId.put(posId, appid);
        if (args != null) {
            if (args.containsKey(KEY_AD_TYPE)) {
                mPosId2AdType.put(posId, args.getInt(KEY_AD_TYPE));
            }
            if (args.containsKey(KEY_REFER)) {
                mAppId2Refer.put(appid, args.getString(KEY_REFER));
            }
            if (args.containsKey(KEY_VIA)) {
                mAppId2Via.put(appid, args.getString(KEY_VIA));
            }
        }
        // Landscape is true only when KEY_ORIENTATION is exactly 90. A missing key means portrait
        // and a missing KEY_IS_MUTE means unmuted.
        boolean landscape = (args != null && args.containsKey(KEY_ORIENTATION)
                && args.getInt(KEY_ORIENTATION) == 90);
        boolean isMute = (args != null && args.containsKey(KEY_IS_MUTE) ? args.getBoolean(KEY_IS_MUTE)
                : false);

        initCustomAdRewardActivity(context, landscape);
        initCustomAdActivity(context);
        String appidTmp = appid;
        // Only the SDK view gets the AMS appid; the maps above keep the mini-app appid used for
        // channel requests.
        if (!TextUtils.isEmpty(mAmsAppId)) { //如果mAmsAppId不为空，则用mAmsAppId替换小程序appid
            appidTmp = mAmsAppId;
        }
        return new RewardVideoView(context, appidTmp, posId, listener, isMute);
    }

    /**
     * Wraps a TangramRewardAD and forwards its callbacks one to one to the runtime's
     * IRewardVideoAdListener, skipping each one when the listener is null.
     */
    private class RewardVideoView extends AbsRewardVideoAdView implements TangramRewardADListener {

        TangramRewardAD mRewardVideoAD;
        IRewardVideoAdListener mListener;
        String mShowCompId;

        RewardVideoView(Context context, String appId, String posId, IRewardVideoAdListener listener,
                        boolean isMute) {
            // The volume set just below follows the last mute broadcast once any has arrived, and
            // otherwise follows isMute. Example: isMute is true, but an earlier broadcast carried
            // isMute=false, so the volume is turned on.
            mRewardVideoAD = new TangramRewardAD(context, appId, posId, this);

            // 优先使用广播中的mute状态
            boolean finalIsMute = mHasReceivedBroadcastMute ? mIsMuteFromBroadcast : isMute;

            // 是否有声
            mRewardVideoAD.setVideoVolumeOn(!finalIsMute);

            // Routes this ad's requests through the shared generator, and so through the posId
            // maps filled before construction.
            mRewardVideoAD.setCustomAdDataGenerator(mCustomAdDataGenerator);
            LoadAdParams loadAdParams = new LoadAdParams();
            MiniAppProxy proxy = ProxyManager.get(MiniAppProxy.class);
            LoginType type = LoginType.Unknow;
            int loginType = proxy.getLoginType();
            // Same login-type mapping as getAdParams.
            switch (loginType) {
                case 2:
                case 3:
                    type = LoginType.QQ;
                    break;
                case 1:
                    type = LoginType.WeiXin;
                    break;
                default:
                    break;
            }
            loadAdParams.setLoginType(type);
            loadAdParams.setLoginAppId(proxy.getOpenSdkAppId());
            loadAdParams.setLoginOpenid(proxy.getPayOpenId());
            mListener = listener;
            // Replaces the shared listener, so later broadcasts change the volume only for this,
            // the newest, reward ad.
            mMuteStateListener = new MuteStateListener() {
                @Override
                public void onMuteStateChange() {
                    if (null != mRewardVideoAD) {
                        mRewardVideoAD.setVideoVolumeOn(!mIsMuteFromBroadcast);
                        QMLog.i(TAG, "onMuteStateChange isMute:" + mIsMuteFromBroadcast);
                    }
                }
            };
        }

        @Override
        public void loadAD(Context context) {
            mRewardVideoAD.loadAD();
        }

        @Override
        public void showAD(Context context, String showCompId) {
            // The id is stored so that onADClose can report which show call it closes.
            mShowCompId = showCompId;
            mRewardVideoAD.showAD();
        }

        @Override
        public void onADLoad() {
            if (mListener != null) {
                // The load event carries no data; null is passed.
                mListener.onADLoad(null);
            }
        }

        @Override
        public void onADCached() {
            if (mListener != null) {
                mListener.onVideoCached();
            }
        }

        @Override
        public void onADShow() {
            if (mListener != null) {
                mListener.onADShow();
            }
        }

        @Override
        public void onADExpose() {
            if (mListener != null) {
                mListener.onADExpose();
            }
        }

        @Override
        public void onReward() {
            if (mListener != null) {
                mListener.onReward();
            }
        }

        @Override
        public void onADClick() {
            if (mListener != null) {
                mListener.onADClick();
            }
        }

        @Override
        public void onADComplete() {
            if (mListener != null) {
                mListener.onVideoComplete();
            }
        }

        @Override
        public void onADClose() {
            if (mListener != null) {
                // Passes back the id from the latest showAD, or null if showAD was never called.
                mListener.onADClose(mShowCompId);
            }
        }

        @Override
        public void onError(AdError error) {
            if (mListener != null) {
                // Forwards the SDK's error code and message unchanged.
                mListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        }

        @Override
        public void onADPlay(TangramRewardADData data) {
            // 可以不用处理
        }

        @Override
        public void onReward(RewardResult rewardResult) {
            if (mListener != null) {
                mListener.onReward();
            }
        }
    }

    /**
     * Wraps a UnifiedBannerView and forwards its callbacks to IBannerAdListener. After destroy,
     * mView is null, so getView returns null and loadAD does nothing.
     */
    private class BannerAdView extends AbsBannerAdView implements UnifiedBannerADListener {

        UnifiedBannerView mView;
        IBannerAdListener mListner;

        public BannerAdView(Activity context, String appid, String posID, IBannerAdListener listner) {
            mView = new UnifiedBannerView(context, appid, posID, this);
            // setRefresh(0) is called before any load.
            mView.setRefresh(0);
            mListner = listner;
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void loadAD() {
            if (mView != null) {
                mView.loadAD();
            }
        }

        @Override
        public void destroy(Context context) {
            if (mView != null) {
                // Clearing the field makes a second destroy a no-op.
                mView.destroy();
                mView = null;
            }
        }

        @Override
        public void onNoAD(AdError error) {
            if (mListner != null) {
                mListner.onNoAD(error.getErrorCode(), error.getErrorMsg());
            }
        }

        @Override
        public void onADReceive() {
            if (mListner != null) {
                // The receive callback carries an empty JSONObject, not ad data.
                mListner.onADReceive(new JSONObject());
            }
        }

        @Override
        public void onADExposure() {
            if (mListner != null) {
                mListner.onADExposure();
            }
        }

        @Override
        public void onADClosed() {
            if (mListner != null) {
                mListner.onADClosed();
            }
        }

        @Override
        public void onADClicked() {
            if (mListner != null) {
                mListner.onADClicked();
            }
        }

        @Override
        public void onADLeftApplication() {
            if (mListner != null) {
                mListner.onADLeftApplication();
            }
        }

        @Override
        public void onADOpenOverlay() {
            if (mListner != null) {
                mListner.onADOpenOverlay();
            }
        }

        @Override
        public void onADCloseOverlay() {
            if (mListner != null) {
                mListner.onADCloseOverlay();
            }
        }
    }

    @Override
    public AbsBannerAdView createBannerAdView(Activity context, String appid, String posID,
                                              int sysAppid, int platform, IBannerAdListener listner, Bundle args, IMiniAppContext miniAppContext, IGetAdPosInfo getAdPosInfo) {
        // Same routing setup as the reward view, but it sets only the custom ad activity, not the
        // reward video activities.
        initDataGenerator();
        mPosId2AppId.put(posID, appid);
        if (args != null) {
            if (args.containsKey(KEY_AD_TYPE)) {
                mPosId2AdType.put(posID, args.getInt(KEY_AD_TYPE));
            }
            if (args.containsKey(KEY_REFER)) {
                mAppId2Refer.put(appid, args.getString(KEY_REFER));
            }
            if (args.containsKey(KEY_VIA)) {
                mAppId2Via.put(appid, args.getString(KEY_VIA));
            }
        }
        initCustomAdActivity(context);
        //如果mAmsAppId不为空，则用mAmsAppId替换小程序appid
        String appidTmp = appid;
        if (!TextUtils.isEmpty(mAmsAppId)) {
            appidTmp = mAmsAppId;
        }
        // The SDK banner gets the AMS appid when one is configured, else the mini-app appid.
        return new BannerAdView(context, appidTmp, posID, listner);
    }

    /**
     * 静音状态变化监听器
     */
    private interface MuteStateListener {
        /**
         * Called from the receiver's onReceive, on the thread it runs on, after both mute fields
         * have been updated.
         */
        void onMuteStateChange();
    }
}
