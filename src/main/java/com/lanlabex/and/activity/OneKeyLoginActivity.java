/*
 * Runs the one-tap phone-number login screen. onCreate reads the channel from an APK file in the
 * app's external files directory, decrypts it and shows the channel code. It then sets up the
 * window bars and builds a PhoneNumberAuthHelper whose TokenResultListener drives the rest of the
 * flow. oneKeyLogin configures the auth page and asks for a token. A token with code 600000 is
 * sent to the server by thridLogin, and the result goes to MainActivity's web layer. A failed
 * token or a failed server call reopens LoginActivity and closes this screen.
 */
package com.lanlabex.and.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.lanlabex.and.Constant;
import com.lanlabex.and.config.BaseUIConfig;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.QGSdkUtils;
import com.quicksdk.entity.QGUserInfo;
import com.quicksdk.net.DataManager;
import com.quicksdk.net.HttpRequest;
import com.quicksdk.net.QGParameter;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper, listener and UI config are shared across callbacks. sdkInit must run before
 * BaseUIConfig.init and oneKeyLogin, because both use the helper and listener it creates.
 */
public class OneKeyLoginActivity extends Activity {
    private static final String TAG = OneKeyLoginActivity.class.getSimpleName();

    /**
     * Assigned twice, first in sdkInit with the activity and then in oneKeyLogin with the
     * application context. The same listener is passed both times.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    /**
     * Created lazily by showLoadingDialog and reused after that, so hideLoadingDialog must check
     * for null.
     */
    private ProgressDialog mProgressDialog;
    private BaseUIConfig mUIConfig;
    private TextView tvChannelInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GBUtils.getResId(this, "R.layout.activity_onekey_login"));

        tvChannelInfo = findViewById(GBUtils.getResId(this, "R.id.tv_channel_info"));
        // Walle's ChannelReader reads the channel from this APK file. If it returns null, the
        // "empty" text is shown.
        final File apkFile = new File(getExternalFilesDir(null), "lanlabex_v1.0.7.apk");
        ChannelInfo channelInfo = ChannelReader.get(apkFile);
        try {
            if (channelInfo != null) {
                String channel = channelInfo.getChannel();
                if (TextUtils.isEmpty(channel)) {
                    // With no plain channel string, the encrypted payload comes from the
                    // extra-info map under key "c". A missing key ends up in the catch below.
                    String cResult = (String) channelInfo.getExtraInfo().get("c");
                    String decrypt = QGSdkUtils.decryptAES(cResult, "YOUR_AES_KEY");
                    JSONObject jsonObject = new JSONObject(decrypt);
                    String channelCode = jsonObject.getString("channelCode");
                    tvChannelInfo.setText(channelCode);
                } else {
                    // 取 "=" 之后、去掉末位字符的加密渠道串
                    channel = channel.replace(" ", "+");
                    int startIndex = channel.indexOf("=");
                    int endIndex = channel.length() - 1;
                    String cResult = channel.substring(startIndex + 1, endIndex);
                    String decrypt = QGSdkUtils.decryptAES(cResult, "YOUR_AES_KEY");

                    JSONObject jsonObject = new JSONObject(decrypt);
                    String channelCode = jsonObject.getString("channelCode");
                    tvChannelInfo.setText(channelCode);
                }
            } else {
                tvChannelInfo.setText("渠道信息为空");
            }
        } catch (Exception e) {
            // A channel that cannot be parsed or decrypted counts as none; the login goes on.
            tvChannelInfo.setText("渠道信息为空");
        }
        // The window is styled before the SDK builds its auth page on top of this activity.
        reSetStatusBar();
        sdkInit(Constant.AUTH_SCRETE);
        // Receives the helper that sdkInit just created, so this call must come after sdkInit.
        mUIConfig = BaseUIConfig.init(10, this, mPhoneNumberAuthHelper, null);

        //一键登录
        oneKeyLogin();
    }

    public void reSetStatusBar() {
        // Only above API level S. On these versions FLAG_FULLSCREEN is cleared and the navigation
        // bar is made black. The immersive system UI flags then hide both bars, and the layout
        // extends into short-edge cutouts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
            // 隐藏状态栏和导航栏，实现沉浸式效果
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // 刘海屏适配
            WindowManager.LayoutParams windowManagerParams = getWindow().getAttributes();
            windowManagerParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(windowManagerParams);

        } else {
            // On API level S and below, only the system UI flags are set. Bar colours and the
            // cutout mode keep their defaults.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public void sdkInit(String authSecret) {
        // Handles both the page-launch callback and the token result. The dialog is hidden on
        // every success callback, whatever the code.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                hideLoadingDialog();
                TokenRet tokenRet = TokenRet.fromJson(ret);
                if ("600001".equals(tokenRet.getCode())) {
                    Log.i(TAG, "唤起授权页成功：" + ret);
                }
                if ("600000".equals(tokenRet.getCode())) {
                    Log.i(TAG, "获取token成功");

                    // Stays empty if the JSON has no "token" key, because optString returns ""
                    // instead of throwing.
                    String accessToken = "";
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        accessToken = jsonObject.optString("token");

                        // The auth page is closed before the server call, so it does not stay
                        // visible while the request runs.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        thridLogin("18", "0", accessToken);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                Log.e(TAG, "获取token失败：" + ret);

                // Sets mainLoginType to "1" for LoginActivity. This screen is finished first, so
                // Back from LoginActivity does not return here.
                Intent mainIntent = new Intent(OneKeyLoginActivity.this, LoginActivity.class);
                mainIntent.putExtra("mainLoginType", "1");
                OneKeyLoginActivity.this.finish();
                OneKeyLoginActivity.this.startActivity(mainIntent);
            }
        };
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
        // Turns on the SDK's own logging, then sets the secret. setAuthSDKInfo must come before
        // checkEnvAvailable and getLoginToken.
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(authSecret);
    }

    @Override
    public void onBackPressed() {
        // Skips super. The overridden finish closes the screen and applies the fade animation.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void oneKeyLogin() {

        // 拉起授权页前判断环境是否支持，检测当前网络环境
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), mTokenResultListener);
        mPhoneNumberAuthHelper.checkEnvAvailable();

        //配置业务页面
        mUIConfig.configAuthPage();

        //流程控制
        mPhoneNumberAuthHelper.userControlAuthPageCancel();
        //2.授权页横屏全屏
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        //3.所有页面隐藏导航栏
        mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
        //4.扩大checkBox的点击范围
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);

        // Passed as the SDK timeout for obtaining the token. The result arrives in
        // mTokenResultListener.
        int timeout = 5000;
        getLoginToken(timeout);
    }

    public void getLoginToken(int timeout) {
        mPhoneNumberAuthHelper.getLoginToken(this, timeout);
    }

    /**
     * Posts the login to /v1/user/userLoginByOtherSdk. On success it hands the returned authToken
     * to the MainActivity web layer, then tells it to close its login popup. This order matters,
     * because the popup is closed only after the token is delivered. A failure falls back to
     * LoginActivity, as a failed token does.
     */
    public void thridLogin(String openType, String userOpenId, String accessToken) {
        String params = new QGParameter(this)
                .addParameter("openType", openType)
                .addParameter("userOpenId", userOpenId)
                .addParameter("access_token", accessToken)
                .addParameter("appid", "YOUR_QQ_APP_ID")
                .create();
        HttpRequest<QGUserInfo> httpRequest = new HttpRequest<QGUserInfo>() {

            @Override
            public void onSuccess(QGUserInfo userInfo) {
                Log.i(TAG, "thridLogin onSuccess");
                // Builds {"action":"aliPhoneAuth","params":{"authToken":...}} for
                // MainActivity.callJsFunc. This needs a live MainActivity, because getActivity is
                // a static lookup.
                JSONObject jsonObject = new JSONObject();
                JSONObject authParams = new JSONObject();

                try {
                    authParams.put("authToken", userInfo.getAuthtoken());

                    jsonObject.put("action", "aliPhoneAuth");
                    jsonObject.put("params", authParams);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("gamebox", "onkeyLogin action: aliPhoneAuth");

                MainActivity.getActivity().callJsFunc(jsonObject);

                JSONObject closeCall = new JSONObject();
                // The close call carries an empty params object, so it still has the same
                // action/params shape.
                JSONObject closeParams = new JSONObject();
                try {
                    closeCall.put("action", "closeLoginPopup");
                    closeCall.put("params", closeParams);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainActivity.getActivity().callJsFunc(closeCall);
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e("quickgame", "thridLogin onFailed ： " + message);
                Intent mainIntent = new Intent(OneKeyLoginActivity.this, LoginActivity.class);
                mainIntent.putExtra("mainLoginType", "1");
                OneKeyLoginActivity.this.finish();
                OneKeyLoginActivity.this.startActivity(mainIntent);
            }
        }.addParameter(params).post().setUrl(Constant.BOX_HOST + "/v1/user/userLoginByOtherSdk");
        DataManager.getInstance().requestHttp(httpRequest, "userInfo");

    }

    /**
     * Each call replaces the message and shows the same dialog instance. The user can cancel it
     * with Back.
     */
    public void showLoadingDialog(String text) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("gamebox", "onStop");
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The orientation request is dropped only on API 26. Every other level passes it to the
        // framework.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0 上忽略方向请求
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the fade-in resource is used as the enter animation for the
        // next screen. 0 means no exit animation.
        overridePendingTransition(GBUtils.getResId(this, "R.anim.activity_fade_in"), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 11101 are passed to the Tencent SDK, together with the
        // listener from GBUtils.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, GBUtils.getInstance().initIUListener());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppLog and MobclickAgent each pair onPause with the onResume below, so the two calls
        // must stay together.
        AppLog.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.onResume(this);
        MobclickAgent.onResume(this);
    }
}
