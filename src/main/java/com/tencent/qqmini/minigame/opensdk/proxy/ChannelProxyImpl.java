/*
 * Sends mini-game protobuf requests through the parent channel proxy on a network thread. When the
 * open-SDK config enables OAuth and a request requires login, it also catches login failures, runs
 * a login, and resends the request. handleRequest posts handleSuperRequest to
 * ThreadManager.runNetTask. That method wraps the caller's AsyncResult in a LoginCheckCallback
 * that holds a Runnable to resend. LoginCheckCallback reads retCode: for -3001 or -1006 it starts
 * a WX token refresh or an open-SDK login, and a main-looper ResultReceiver then either resends or
 * forwards the original failure. dataReport returns a -1006 result straight away when no account
 * is logged in.
 */
package com.tencent.qqmini.minigame.opensdk.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.account.MiniOpenSDKDataProvider;
import com.tencent.qqmini.sdk.annotation.ProxyService;
import com.tencent.qqmini.sdk.core.manager.ThreadManager;
import com.tencent.qqmini.sdk.core.proxy.service.ChannelProxyDefault;
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.BaseRuntime;
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult;
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.qqmini.sdk.manager.LoginManager;
import com.tencent.qqmini.sdk.request.ProtoBufRequest;

import org.json.JSONObject;

@ProxyService(proxy = ChannelProxy.class)
public class ChannelProxyImpl
extends ChannelProxyDefault {
    /**
     * Response retCode that starts a re-login with scene 2, or a WX token refresh when the stored
     * login type is 1.
     */
    private static final int CODE_ACCOUNT_INVALID = -3001;
    /**
     * Response retCode that starts a login with scene 3; dataReport also reports it to the caller
     * when no account is logged in.
     */
    private static final int CODE_NO_LOGIN = -1006;
    public static final String TAG = "ChannelProxyImpl";
    /**
     * Set once in the constructor; false turns off the login-check wrapping in handleSuperRequest
     * for every request.
     */
    private boolean isUseOauth;

    public ChannelProxyImpl() {
        // Any failure while reading the open-SDK config leaves OAuth handling off rather than
        // failing construction.
        try {
            this.isUseOauth = MiniOpenSDKDataProvider.getOpenSdkConfig(AppLoaderFactory.g().getContext()).isUseOauth();
        }
        catch (Throwable throwable) {
            QMLog.e(TAG, "ChannelProxyImpl isUseOauth init throw:" + throwable);
            this.isUseOauth = false;
        }
    }

    /**
     * Runs on the network thread. Only requests whose requireLogin is true get the wrapper; null
     * requests, and all requests while isUseOauth is false, go straight to the parent.
     */
    private void handleSuperRequest(ProtoBufRequest protoBufRequest, AsyncResult asyncResult) {
        if (this.isUseOauth && protoBufRequest != null && protoBufRequest.requireLogin()) {
            super.handleRequest(protoBufRequest, new LoginCheckCallback(asyncResult, protoBufRequest.getClass().getName(), new Runnable(){

                @Override
                public void run() {
                    // The resend passes the caller's original callback, not a new wrapper, so a
                    // second login failure goes straight to the caller instead of prompting again.
                    ChannelProxyImpl.super.handleRequest(protoBufRequest, asyncResult);
                }
            }));
            return;
        }
        super.handleRequest(protoBufRequest, asyncResult);
    }

    @Override
    public void dataReport(byte[] data, AsyncResult asyncResult) {
        // Without a logged-in account the report is never sent; the caller gets success=false and
        // a JSON with retCode -1006.
        if (!LoginManager.getInstance().isAccountLogin()) {
            JSONObject json = new JSONObject();
            try {
                json.put("retCode", CODE_NO_LOGIN);
                json.put("errMsg", "account invalid");
            }
            catch (Throwable throwable) {
                QMLog.e(TAG, "dataReport account empty map json throw:", throwable);
            }
            asyncResult.onReceiveResult(false, json);
            return;
        }
        super.dataReport(data, asyncResult);
    }

    @Override
    public void handleRequest(final ProtoBufRequest protoBufRequest, final AsyncResult asyncResult) {
        // Moves the whole request, including any later login check, off the calling thread.
        ThreadManager.runNetTask(new Runnable(){

            @Override
            public void run() {
                ChannelProxyImpl.this.handleSuperRequest(protoBufRequest, asyncResult);
            }
        });
    }

    /**
     * Wraps an AsyncResult. It forwards ordinary responses unchanged, but for the two
     * login-failure codes it runs a login flow whose outcome decides between resending and
     * forwarding.
     */
    public class LoginCheckCallback
    implements AsyncResult {
        public AsyncResult wrappedResult;
        public String requestName;
        public Runnable retryAction;

        public LoginCheckCallback(AsyncResult asyncResult, String requestName, Runnable retryAction) {
            this.wrappedResult = asyncResult;
            this.requestName = requestName;
            this.retryAction = retryAction;
        }

        @Override
        public void onReceiveResult(final boolean success, final JSONObject result) {
            // optInt gives 0 when retCode is absent, which falls to the default branch and
            // forwards the response unchanged.
            int retCode = result.optInt("retCode");
            // Login results arrive on the main thread; only resultCode 200 together with a
            // parcelled OpenSdkLoginInfo counts as success.
            ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())){

                @Override
                protected void onReceiveResult(int resultCode, Bundle bundle) {
                    OpenSdkLoginInfo loginInfo = bundle != null
                        ? (OpenSdkLoginInfo)bundle.getParcelable("KEY_OPENSDKINFO")
                        : null;
                    if (loginInfo != null && resultCode == 200) {
                        // login succeeded, send the original request again
                        LoginCheckCallback.this.retryAction.run();
                    } else {
                        // On a failed login the saved login info is cleared with null before the
                        // original failed response is handed to the caller.
                        Context context = ChannelProxyImpl.this.activityWeakReference != null && ChannelProxyImpl.this.activityWeakReference.get() != null ? ChannelProxyImpl.this.activityWeakReference.get() : (AppLoaderFactory.g().isMainProcess() ? AppLoaderFactory.g().getContext() : AppLoaderFactory.g().getCurrentBaseRuntime().getAttachedActivity());
                        OpenSdkLoginManager.updateAndSaveLoginInfo(context, null);
                        if (LoginCheckCallback.this.wrappedResult != null) {
                            LoginCheckCallback.this.wrappedResult.onReceiveResult(success, result);
                        }
                    }
                }
            };
            try {
                Context context;
                // The context is chosen in this order: the held activity if it is still reachable,
                // else the application context in the main process, else the current runtime's
                // attached activity.
                if (ChannelProxyImpl.this.activityWeakReference != null && ChannelProxyImpl.this.activityWeakReference.get() != null) {
                    context = ChannelProxyImpl.this.activityWeakReference.get();
                } else if (AppLoaderFactory.g().isMainProcess()) {
                    context = AppLoaderFactory.g().getContext();
                } else {
                    context = AppLoaderFactory.g().getCurrentBaseRuntime().getAttachedActivity();
                }
                Bundle bundle = new Bundle();
                BaseRuntime currentBaseRuntime = AppLoaderFactory.g().getCurrentBaseRuntime();
                MiniAppInfo miniAppInfo;
                // The running mini app's customInfo is passed to the login flow only when both the
                // runtime and its app info exist.
                if (currentBaseRuntime != null && (miniAppInfo = currentBaseRuntime.getMiniAppInfo()) != null) {
                    bundle.putString("mini_customInfo", miniAppInfo.customInfo);
                }
                boolean isWxLogin = false;
                // Example: -1006 sets scene 3 and calls login; -3001 with login type 1 refreshes
                // the WX token instead; any other code, such as 0, is forwarded and the method
                // returns.
                switch (retCode) {
                    default: {
                        if (this.wrappedResult == null) return;
                        this.wrappedResult.onReceiveResult(success, result);
                        return;
                    }
                    case CODE_ACCOUNT_INVALID: {
                        isWxLogin = LoginManager.getInstance().getOpenSdkLoginInfo().getLoginType() == 1;
                        bundle.putInt("key_open_sdk_login_scene", 2);
                        break;
                    }
                    case CODE_NO_LOGIN: {
                        bundle.putInt("key_open_sdk_login_scene", 3);
                        break;
                    }
                }
                if (isWxLogin) {
                    OpenSdkLoginManager.refreshWXToken(context, bundle, resultReceiver);
                    return;
                }
                OpenSdkLoginManager.login(context, true, bundle, resultReceiver);
                return;
            }
            catch (Throwable throwable) {
                // An exception while starting the login flow falls back to forwarding the original
                // response; if that also throws, it is only logged.
                QMLog.e("LoginCheckAsyncResult", "LoginCheckAsyncResult[" + this.requestName + "] throw " + throwable);
                try {
                    if (this.wrappedResult == null) return;
                    this.wrappedResult.onReceiveResult(success, result);
                    return;
                }
                catch (Throwable throwable2) {
                    QMLog.e("LoginCheckAsyncResult", "LoginCheckAsyncResult[" + this.requestName + "] final throw " + throwable2);
                }
                return;
            }
        }

    }

}
