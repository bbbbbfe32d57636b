// Stand-in for the GDT/Tangram ad SDK (not served): the SDK entry, with no ad network behind it.
package com.qq.e.tg.tangram;

import android.content.Context;
import android.view.View;

import com.qq.e.comm.constants.LoadAdParams;

import java.util.HashMap;
import java.util.Map;

public class TangramAdManager {

    private static final TangramAdManager INSTANCE = new TangramAdManager();
    private final AdActionTrigger adActionTrigger = new AdActionTrigger();
    private String appId;

    public static TangramAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, Object initListener) {
        this.appId = appId;
    }

    public AdActionTrigger getAdActionTrigger() {
        return adActionTrigger;
    }

    /**
     * Builds ad requests and takes clicks and exposures. With no ad content there is nothing to
     * open on a click or to count on an exposure.
     */
    public static class AdActionTrigger {

        public void doClick(String adsInfo, String posId, View view, Object extra) {
        }

        public void onExposure(String adsInfo, String posId, View view, int type) {
        }

        /** The address an ad request of this type goes to (placeholder host). */
        public String getAdRequestCgi(int adType) {
            return "https://ad.example/cgi?adtype=" + adType;
        }

        /** The request's parameters: the position id under "posid", the ad types and the login. */
        public Map<String, String> getAdRequestParams(int sdkAdType, int adType, String posId, LoadAdParams params) {
            Map<String, String> data = new HashMap<>();
            data.put("posid", posId);
            data.put("sdk_adtype", String.valueOf(sdkAdType));
            data.put("adtype", String.valueOf(adType));
            data.put("login", String.valueOf(params));
            return data;
        }
    }
}
