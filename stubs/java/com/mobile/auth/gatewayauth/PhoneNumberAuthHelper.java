// Stand-in for the Aliyun number-auth sign-in SDK (not served): one-key login with this device's number, no network.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The carrier service is stood in for by the device itself: the number is this device's line 1
 * number (TelephonyManager). With no number, getLoginToken fails with a "蜂窝网络未开启" message.
 * With a number, getLoginToken shows a plain auth page (a dialog with the masked number, the
 * views the app registered, the privacy checkbox and the login button) and reports "600001";
 * pressing the login button with the box checked reports "600000" with a token. The token is
 * "numauth." followed by the number, which is what the box server's replacement reads back (the
 * real service's server-side number lookup).
 * Results and clicks are delivered on the main thread.
 */
public class PhoneNumberAuthHelper {

    private static final String TAG = "PhoneNumberAuthHelper";
    static final String CODE_TOKEN = "600000";
    static final String CODE_PAGE_SHOWN = "600001";
    /** This stand-in's code for "no cellular number on this device". */
    static final String CODE_NO_NUMBER = "600002";

    private static PhoneNumberAuthHelper sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AuthReporter mReporter = new AuthReporter();
    private final LinkedHashMap<String, AuthRegisterViewConfig> mRegisterViews = new LinkedHashMap<>();
    private TokenResultListener mTokenResultListener;
    private AuthUIControlClickListener mUIClickListener;
    private AuthUIConfig mAuthUIConfig = new AuthUIConfig();
    private String mAuthSDKInfo;
    private boolean mUserControlCancel;
    private Dialog mAuthPage;

    private PhoneNumberAuthHelper(Context context) {
        mContext = context;
    }

    /**
     * One helper per application; each call makes the given listener the one that gets results.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PhoneNumberAuthHelper(app);
        }
        sInstance.mTokenResultListener = listener;
        return sInstance;
    }

    public AuthReporter getReporter() {
        return mReporter;
    }

    /**
     * Stored only; the key is never checked here, while the SDK fails without a valid one.
     */
    public void setAuthSDKInfo(String info) {
        mAuthSDKInfo = info;
    }

    /** True when this device has a number to sign in with. */
    public boolean checkEnvAvailable() {
        return !TextUtils.isEmpty(getNumber());
    }

    /** The back key on the auth page is then reported (700011) and closing is left to the app. */
    public void userControlAuthPageCancel() {
        mUserControlCancel = true;
    }

    /**
     * Empty here, unlike the SDK, which applies this to its auth page; so are the next two.
     */
    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        mUIClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        mAuthUIConfig = config;
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        mRegisterViews.put(name, config);
    }

    public void removeAuthRegisterViewConfig() {
        mRegisterViews.clear();
    }

    /**
     * Empty here, unlike the SDK; so is the next one.
     */
    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    /** Opens the auth page on the given activity; the timeout is not needed without a network. */
    public void getLoginToken(final Context context, int timeout) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String number = getNumber();
                if (TextUtils.isEmpty(number)) {
                    Log.i(TAG, "no number on this device");
                    TokenResultListener listener = mTokenResultListener;
                    if (listener != null) {
                        listener.onTokenFailed(result(CODE_NO_NUMBER, "蜂窝网络未开启", null));
                    }
                    return;
                }
                showAuthPage((Activity) context, number);
                TokenResultListener listener = mTokenResultListener;
                if (listener != null) {
                    listener.onTokenSuccess(result(CODE_PAGE_SHOWN, "唤起授权页成功", null));
                }
            }
        });
    }

    /**
     * Tells whether the page can open, with the carrier as {"vendor": ...}; it hands out no token,
     * a token takes the user's press on the auth page.
     */
    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(getNumber())) {
                    listener.onTokenFailed("", result(CODE_NO_NUMBER, "蜂窝网络未开启", null));
                    return;
                }
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    listener.onTokenSuccess(new JSONObject().put("vendor", tm.getSimOperatorName()).toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void quitLoginPage() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAuthPage != null) {
                    mAuthPage.dismiss();
                    mAuthPage = null;
                }
            }
        });
    }

    private String getNumber() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private void showAuthPage(final Activity activity, final String number) {
        if (mAuthPage != null) {
            mAuthPage.dismiss();
        }
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);

        TextView numberView = new TextView(activity);
        numberView.setText(number.length() > 7
                ? number.substring(0, 3) + "****" + number.substring(number.length() - 4) : number);
        final CheckBox privacyBox = new CheckBox(activity);
        privacyBox.setText(mAuthUIConfig.privacyBefore);
        privacyBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                click("700003", activity, "{\"isChecked\":" + isChecked + "}"));
        Button loginButton = new Button(activity);
        loginButton.setText(mAuthUIConfig.logBtnText);
        loginButton.setOnClickListener(v -> {
            boolean checked = privacyBox.isChecked();
            click("700002", activity, "{\"isChecked\":" + checked + "}");
            if (!checked) {
                if (!mAuthUIConfig.logBtnToastHidden) {
                    Toast.makeText(activity, "请先同意服务条款", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            String token = "numauth." + number;
            TokenResultListener listener = mTokenResultListener;
            if (listener != null) {
                listener.onTokenSuccess(result(CODE_TOKEN, "获取token成功", token));
            }
        });

        page.addView(titleBar);
        page.addView(numberView);
        page.addView(loginButton);
        page.addView(privacyBox);
        page.addView(privacyLink(activity, mAuthUIConfig.privacyOneName, mAuthUIConfig.privacyOneUrl));
        page.addView(privacyLink(activity, mAuthUIConfig.privacyTwoName, mAuthUIConfig.privacyTwoUrl));
        page.addView(body);
        for (final AuthRegisterViewConfig config : mRegisterViews.values()) {
            if (config.view == null) {
                continue;
            }
            if (config.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) config.view.getParent()).removeView(config.view);
            }
            if (config.customInterface != null) {
                config.view.setOnClickListener(v -> config.customInterface.onClick(activity));
            }
            (config.rootViewId == AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_TITLE_BAR ? titleBar : body)
                    .addView(config.view);
        }

        mAuthPage = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (mUserControlCancel) {
                    click("700011", activity, "");
                } else {
                    click("700000", activity, "");
                    quitLoginPage();
                }
            }
        };
        mAuthPage.setContentView(page);
        mAuthPage.show();
    }

    private TextView privacyLink(final Activity activity, final String name, final String url) {
        TextView link = new TextView(activity);
        link.setText(name);
        link.setOnClickListener(v -> {
            try {
                click("700004", activity, new JSONObject().put("name", name).put("url", url).toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        return link;
    }

    private void click(String code, Context context, String json) {
        if (mUIClickListener != null) {
            mUIClickListener.onClick(code, context, json);
        }
    }

    private static String result(String code, String msg, String token) {
        try {
            JSONObject json = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) {
                json.put("token", token);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
