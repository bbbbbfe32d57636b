/*
 * Configures the carrier one-key phone-number login page that PhoneNumberAuthHelper shows.
 * configAuthPage first installs a listener that reacts to the page's event codes, then swaps in
 * three custom views (an auto-register view, a switch view that quits the page and a title-bar
 * close button), and last builds the AuthUIConfig. The build uses a theme index and a theme colour
 * read through GBUtils. Both close paths first close MainActivity's login pop window and then quit
 * the page after a short delay. mAuthHelper, mContext and mActivity come from BaseUIConfig and are
 * shared with its helper methods.
 */
package com.lanlabex.and.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.lanlabex.and.Constant;
import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.utils.DpTools;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FullPortPrivacyConfig extends BaseUIConfig {

    /**
     * Log tag for every click event logged by the listener below.
     */
    private final String TAG = "一键登录页面";
    /**
     * Theme index parsed in configAuthPage; it picks both the checkbox image and the login button
     * background. It keeps its last value when no theme is stored, so the first call falls back to
     * 0.
     */
    private int theme = 0;
    private Activity activity;
    public FullPortPrivacyConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
        this.activity = activity;
    }

    @Override
    public void configAuthPage() {

        //配置授权页点击事件回调
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // Stays an empty object when jsonObj is empty or fails to parse, so optBoolean
                // returns false and optString returns "".
                JSONObject jsonObject = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    }
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                // Codes not listed go to default and are ignored. 700001 and 700003 to 700009 only
                // log, so the page's own behaviour for them is left as is.
                switch (code) {
                    case "700000": {
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        // Quits at once, without the pop-window close done for 700011 and the
                        // back_btn view.
                        mAuthHelper.quitLoginPage();
                        break;
                    }
                    case "700001": {
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    }
                    case "700002":
                        // The toast shows only when isChecked is false or missing. For example, a
                        // payload of {"isChecked":true} shows nothing, while an empty or
                        // unparsable payload shows the toast, because the empty object yields
                        // false.
                        if (!jsonObject.optBoolean("isChecked")) {
                            Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "700003": {
                        Log.e(TAG, "checkbox状态变为" + jsonObject.optBoolean("isChecked"));
                        break;
                    }
                    case "700004": {
                        Log.e(TAG, "点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
                        break;
                    }
                    case "700006": {
                        Log.e(TAG, "点击授权页一键登录按钮拉起了授权页协议二次弹窗");
                        break;
                    }
                    case "700007": {
                        Log.e(TAG, "授权页协议二次弹窗已关闭");
                        break;
                    }
                    case "700008": {
                        Log.e(TAG, "授权页协议二次弹窗点击同意并继续");
                        break;
                    }
                    case "700009": {
                        Log.e(TAG, "点击授权页协议二次弹窗协议");
                        break;
                    }
                    case "700010": {
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        // Unlike 700011, this path does not close MainActivity's pop window before
                        // quitting.
                        mAuthHelper.quitLoginPage();
                        break;
                    }
                    case "700011": {
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        // MainActivity's pop window is closed first, and the quit is posted 300 ms
                        // later. new Handler() binds to the looper of the thread running this
                        // click and throws if that thread has none.
                        MainActivity.getActivity().closeLoginPopWindow();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAuthHelper.quitLoginPage();
                            }
                        }, 300);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // Clears custom views and privacy XML views from an earlier configuration. Without this,
        // calling configAuthPage again would register the views below a second time next to the
        // old ones.
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removePrivacyAuthRegisterViewConfig();
        mAuthHelper.removePrivacyRegisterXmlConfig();
        mAuthHelper.addAuthRegistViewConfig("auto_register", new AuthRegisterViewConfig.Builder()
                .setView(initAutoRegisterView(330))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .build());
        // Shown in the body at 360, below the auto-register view at 330. A tap on it only quits
        // the login page and does not close the pop window.
        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(360))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        mAuthHelper.quitLoginPage();
                    }
                })
                .build());
        // Placed in the title bar in place of the default return image, which is sized to 0 by 0
        // in the UI config below. The pop window closes first and the page quits 200 ms later,
        // slightly sooner than the 300 ms used for 700011.
        mAuthHelper.addAuthRegistViewConfig("back_btn", new AuthRegisterViewConfig.Builder()
                .setView(initBackBtn1())
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_TITLE_BAR)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        MainActivity.getActivity().closeLoginPopWindow();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAuthHelper.quitLoginPage();
                            }
                        }, 200);
                    }
                })
                .build());

        int screenOrientation;
        // Only API level 26 gets SCREEN_ORIENTATION_BEHIND, which follows the activity underneath.
        // Every other level gets sensor portrait. The same value goes to updateScreenSize and to
        // setScreenOrientation, so both agree.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        updateScreenSize(screenOrientation);
        int screenHeight = mScreenHeightDp;
        int screenSize = mScreenWidthDp;

        // themeNo must hold digits when present, because Integer.valueOf throws
        // NumberFormatException otherwise. colors is later passed to Color.parseColor, so it must
        // be a form such as "#RRGGBB", or the builder throws IllegalArgumentException.
        String themeNo = GBUtils.getString(mActivity, "theme");
        String colors = GBUtils.getString(mActivity, "themecolor");

        Log.e("themeColor", colors);
        if(themeNo != null) {
            theme = Integer.valueOf(themeNo);
        }
        // Maps theme to the checkbox image: 0 is blue, 1 purple, 2 green, 3 black, 4 red, and any
        // other value orange.
        String checkedImgPath = theme == 0 ? "icon_onekey_login_checked_blue" : (theme == 1 ? "icon_onekey_login_checked_purple" : (theme == 2 ? "icon_onekey_login_checked_green" : (theme == 3 ? "icon_onekey_login_checked_black" : (theme == 4 ? "icon_onekey_login_checked_red" : "icon_onekey_login_checked_orange"))));
        // The login button background uses the same index mapping as the checkbox image. For
        // example, theme "2" gives the green checkbox and the green button, and theme "7" gives
        // orange for both. The privacy text is gray, with both agreement links and the vendor link
        // in the stored theme colour. Both agreement URLs share Constant.PRIVACE_USER and differ
        // only by the appended "1" or "2". The SDK's own account switch is hidden, so the
        // switch_msg view above is the only switch control.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPrivacyBefore("阅读同意")
                .setAppPrivacyOne("《用户协议》", Constant.PRIVACE_USER + "1")
                .setAppPrivacyTwo("《隐私协议》", Constant.PRIVACE_USER + "2")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor(colors))
                .setPrivacyTextSizeDp(14)
                .setPrivacyMargin(12)
                .setUncheckedImgPath("icon_onekey_login_privacy_uncheck")
                .setCheckedImgPath(checkedImgPath)
                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(true)
                .setPrivacyOneColor(Color.parseColor(colors))
                .setPrivacyTwoColor(Color.parseColor(colors))
                .setNavText("")
                .setSloganTextSizeDp(12)
                .setSloganOffsetY(142)

                .setNavReturnHidden(false)
                //导航栏和状态栏背景色
                .setNavColor(Color.parseColor("#FFFFFFFF"))
                .setStatusBarColor(Color.parseColor("#FFFFFFFF"))
                //网页授权页状态栏背景色
                .setWebViewStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                .setSwitchAccHidden(true)
                .setNumberSizeDp(18)
                .setLightColor(false)
                .setBottomNavColor(Color.TRANSPARENT)

                .setWebNavTextSizeDp(20)
                .setWebNavTextColor(Color.parseColor("#000000"))

                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setProtocolShakePath("protocol_shake")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")

                .setLogoImgPath("brand_logo")
                .setLogoHeight(72)
                .setLogoWidth(72)
                .setLogoOffsetY(56)
                .setLogBtnHeight(45)
                .setLogBtnBackgroundPath(theme == 0 ? "shape_dialog_button_right_bg_blue" : (theme == 1 ? "shape_dialog_button_right_bg_purple" : (theme == 2 ? "shape_dialog_button_right_bg_green" : (theme == 3 ? "shape_dialog_button_right_bg_black" : (theme == 4 ? "shape_dialog_button_right_bg_red" : "shape_dialog_button_right_bg_orange")))))
                .setLogBtnText("本机号码一键登录")
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(16)
                .setNavReturnImgWidth(0)
                .setNavReturnImgHeight(0)
                .setScreenOrientation(screenOrientation)
                .setNavReturnImgPath("R.drawable.qk_cs_back")
                .create());

    }


    /**
     * 授权页手动返回按钮样式
     */
    private ImageView initBackBtn() {
        // Builds a 31 dp square close icon for a RelativeLayout parent. It is pinned to the left
        // edge with a 15 dp left margin and a 6 dp top margin, and FIT_CENTER keeps the image's
        // aspect ratio.
        ImageView btn = new ImageView(mContext);
        btn.setImageResource(R.drawable.icon_onekey_login_close);
        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DpTools.dp2px(mContext, 31), DpTools.dp2px(mContext, 31));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // 设置左边距和上边距
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
        int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, mContext.getResources().getDisplayMetrics());
        layoutParams.setMargins(margin, margin2, 0, 0);
        btn.setLayoutParams(layoutParams);
        return btn;
    }

    /**
     * Title-bar variant used by back_btn. It uses LinearLayout params, and FIT_XY stretches the
     * icon to fill the 30 dp box.
     */
    private ImageView initBackBtn1() {
        ImageView btn = new ImageView(mContext);
        btn.setImageResource(R.drawable.icon_onekey_login_close);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT values passed to the constructor are overwritten here with a fixed 30
        // dp width and height, converted through GBUtils.
        layoutParams.width =  GBUtils.dp2px(mContext, 30.0F);
        layoutParams.height =  GBUtils.dp2px(mContext, 30.0F);
        // 设置左边距和上边距
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
        // The top margin is 2 dp, against 6 dp in initBackBtn, while the 15 dp left margin is the
        // same. Both margins are converted from dp to pixels with the display metrics and then
        // truncated to int.
        int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
        layoutParams.setMargins(margin, margin2, 0, 0);
        btn.setLayoutParams(layoutParams);
        return btn;
    }
}
