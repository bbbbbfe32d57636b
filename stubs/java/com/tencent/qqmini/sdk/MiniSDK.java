// Stand-in for the QQ mini-game SDK (not served): records what the app asks of it and starts no game engine.
package com.tencent.qqmini.sdk;

import android.app.Activity;
import android.content.Context;

import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.BaseRuntime;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.launcher.model.ExtParams;
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.qqmini.sdk.manager.LoginManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a run can read: {@link #initialized}, the sign-in last set ({@link #accountInfo},
 * {@link #openSdkLoginInfo}), every start ({@link #startedMiniApps}), the number of
 * stopAllMiniApp calls ({@link #stopAllCount}) and every shop opened ({@link #enteredShops}).
 */
public class MiniSDK {
    private static final String TAG = "MiniSDK";

    public static volatile boolean initialized;
    public static volatile AccountInfo accountInfo;
    public static volatile OpenSdkLoginInfo openSdkLoginInfo;
    public static final List<StartRecord> startedMiniApps = new CopyOnWriteArrayList<>();
    public static volatile int stopAllCount;
    public static final List<ShopRecord> enteredShops = new CopyOnWriteArrayList<>();

    /**
     * One startMiniAppById call: the game asked for, with the account set at that moment.
     */
    public static final class StartRecord {
        public final String appId;
        public final int scene;
        public final String customInfo;
        public final ExtParams extParams;
        public final AccountInfo accountInfo;
        public final OpenSdkLoginInfo openSdkLoginInfo;
        /**
         * Class name of the context the start came from (the launching screen).
         */
        public final String caller;

        StartRecord(String appId, ExtParams extParams, AccountInfo accountInfo,
                    OpenSdkLoginInfo openSdkLoginInfo, Context context) {
            this.appId = appId;
            this.scene = extParams != null ? extParams.getScene() : 0;
            this.customInfo = extParams != null ? extParams.getCustomInfo() : null;
            this.extParams = extParams;
            this.accountInfo = accountInfo;
            this.openSdkLoginInfo = openSdkLoginInfo;
            this.caller = context != null ? context.getClass().getName() : null;
        }

        @Override
        public String toString() {
            return "StartRecord{appId=" + appId + ", scene=" + scene + ", customInfo=" + customInfo
                    + ", account=" + accountInfo + ", openSdk=" + openSdkLoginInfo + ", caller=" + caller + "}";
        }
    }

    /**
     * One enterShop call, with the account set at that moment.
     */
    public static final class ShopRecord {
        public final String shopId;
        public final AccountInfo accountInfo;

        ShopRecord(String shopId, AccountInfo accountInfo) {
            this.shopId = shopId;
            this.accountInfo = accountInfo;
        }

        @Override
        public String toString() {
            return "ShopRecord{shopId=" + shopId + ", account=" + accountInfo + "}";
        }
    }

    public static void init(Context context) {
        AppLoaderFactory.g().setContext(context.getApplicationContext());
        initialized = true;
        QMLog.i(TAG, "init");
    }

    public static void setLoginInfo(Context context, AccountInfo account, OpenSdkLoginInfo openSdkInfo) {
        accountInfo = account;
        openSdkLoginInfo = openSdkInfo;
        LoginManager.getInstance().setLoginInfo(account, openSdkInfo);
        QMLog.i(TAG, "setLoginInfo " + account + ", " + openSdkInfo);
    }

    public static void startMiniAppById(Context context, String appId, ExtParams extParams) {
        StartRecord record = new StartRecord(appId, extParams, accountInfo, openSdkLoginInfo, context);
        startedMiniApps.add(record);
        MiniAppInfo info = new MiniAppInfo();
        info.appId = appId;
        info.customInfo = record.customInfo;
        info.launchParam.scene = record.scene;
        AppLoaderFactory.g().setCurrentBaseRuntime(
                new BaseRuntime(context instanceof Activity ? (Activity) context : null, info));
        QMLog.i(TAG, "startMiniAppById " + record);
    }

    public static void stopAllMiniApp(Context context, boolean force) {
        stopAllCount++;
        AppLoaderFactory.g().setCurrentBaseRuntime(null);
        QMLog.i(TAG, "stopAllMiniApp");
    }

    public static void enterShop(Context context, String shopId) {
        ShopRecord record = new ShopRecord(shopId, accountInfo);
        enteredShops.add(record);
        QMLog.i(TAG, "enterShop " + record);
    }
}
