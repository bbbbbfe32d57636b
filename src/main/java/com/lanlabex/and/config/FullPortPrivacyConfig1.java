/*
 * Configures the number-authentication SDK's one-tap login page (PhoneNumberAuthHelper) as a
 * full-screen portrait page. configAuthPage installs a click listener that reacts to the SDK's
 * event codes, clears earlier custom views and registers three new ones: an auto-register view, a
 * "switch_msg" view that leads to LoginActivity, and a back button. It then reads the "theme" and
 * "themecolor" preferences and builds the AuthUIConfig from them. The helper, mActivity, mContext
 * and the screen size fields come from BaseUIConfig. The two private ImageView builders lay out a
 * close icon, one for a RelativeLayout parent and one for a LinearLayout parent.
 */
package com.lanlabex.and.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanlabex.and.activity.Jump1Activity;
import com.lanlabex.and.activity.LoginActivity;
import com.lanlabex.and.utils.DpTools;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.ScreenHelper;
import com.lanlabex.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FullPortPrivacyConfig1 extends BaseUIConfig {

    /**
     * Log tag shared by every Log.e call in the click listener.
     */
    private final String TAG = "一键登录页面";

    /**
     * activity is kept in this class's own field as well as passed to the superclass. appId is
     * only read by the switch_msg click, which forwards it to LoginActivity.
     */
    public FullPortPrivacyConfig1(Activity activity, PhoneNumberAuthHelper authHelper, String appId) {
        super(activity, authHelper);
        this.activity = activity;
        this.appId = appId;
    }

    /**
     * Defaults to 0, the blue theme, when the "theme" preference is absent. Its field initializer
     * runs before the constructor body, and configAuthPage overwrites it.
     */
    private int theme =0 ;
    private String appId;
    private Activity activity;

    @Override
    public void configAuthPage() {

        // The SDK reports each auth-page interaction as a string code, plus a JSON payload for
        // some codes. Only 700000, 700010 and 700011 close the page; 700002 may show a toast, and
        // the other codes only log.
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {

            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // object stays empty when jsonObj is empty or malformed, so the cases that read it,
                // 700002, 700003 and 700004, get false from optBoolean and "" from optString.
                JSONObject object = new JSONObject();
                try {
                    if(!TextUtils.isEmpty(jsonObj)) {
                        object=new JSONObject(jsonObj);
                    }
                } catch (JSONException e) {
                    object=new JSONObject();
                }

                // Codes not listed here fall to default and are ignored.
                switch (code) {
                    case "700000":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        mAuthHelper.quitLoginPage();
                        break;
                    case "700001":
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    case "700002":
                        // The toast shows whenever "isChecked" is not true, so a click with no
                        // payload also gets the prompt.
                        if (!object.optBoolean("isChecked")) {
                            Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "700003":
                        Log.e(TAG, "checkbox状态变为" + object.optBoolean("isChecked"));
                        break;
                    case "700004":
                        Log.e(TAG, "点击协议，name: " + object.optString("name") + ", url: " + object.optString("url"));
                        break;
                    case "700006":
                        Log.e(TAG, "点击授权页一键登录按钮拉起了授权页协议二次弹窗");
                        break;
                    case "700007":
                        Log.e(TAG, "授权页协议二次弹窗已关闭");
                        break;
                    case "700008":
                        Log.e(TAG, "授权页协议二次弹窗点击同意并继续");
                        break;
                    case "700009":
                        Log.e(TAG, "点击授权页协议二次弹窗协议");
                        break;
                    case "700010":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        mAuthHelper.quitLoginPage();
                        break;
                    case "700011":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        // Only one host is finished: LoginActivity if it is alive, otherwise
                        // Jump1Activity.
                        if (LoginActivity.getActivity() != null) {
                            LoginActivity.getActivity().finish();
                        }
                        else if(Jump1Activity.getActivity()!=null){
                            Jump1Activity.getActivity().finish();
                        }

                        // close the auth page shortly after the host activity is finished
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // new Handler() binds to the calling thread's Looper, so this
                                // callback must arrive on a looper thread such as the main thread.
                                // The quit then runs 300 ms later.
                                mAuthHelper.quitLoginPage();
                            }
                        }, 300);
                        break;

                    default:
                        break;
                }
            }
        });

        // The remove calls come before the adds, so the views registered below are not stacked on
        // those from an earlier configAuthPage call.
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removePrivacyAuthRegisterViewConfig();
        mAuthHelper.removePrivacyRegisterXmlConfig();

        mAuthHelper.addAuthRegistViewConfig("auto_register", new AuthRegisterViewConfig.Builder()
                .setView(initAutoRegisterView(413))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .build());

        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(460))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        // Any Jump1Activity is finished first, so it does not stay under the SMS
                        // login screen.
                        if(Jump1Activity.getActivity()!=null){
                            Jump1Activity.getActivity().finish();
                        }

                        // When the host is already LoginActivity, quitting the auth page alone
                        // shows that screen. Otherwise a new LoginActivity is started.
                        if (mActivity instanceof LoginActivity) {
                            mAuthHelper.quitLoginPage();
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // The appId extra is added only when appId is non-empty; mainLoginType
                            // is always "2".
                            if(!TextUtils.isEmpty(appId) && appId!=null)
                            intent.putExtra("appId",appId);
                            intent.putExtra("mainLoginType", "2");
                            // SINGLE_TOP reuses a LoginActivity that is already on top, through
                            // onNewIntent, instead of stacking a second one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mAuthHelper.quitLoginPage();

                            activity.startActivity(intent);
                        }
                    }
                })
                .build());


        mAuthHelper.addAuthRegistViewConfig("back_btn", new AuthRegisterViewConfig.Builder()
                .setView(initBackButton())
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_TITLE_BAR)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        // Every branch quits the auth page. At most one host activity is also
                        // finished: LoginActivity is checked first, then Jump1Activity.
                        if (LoginActivity.getActivity() != null) {
                            mAuthHelper.quitLoginPage();
                            LoginActivity.getActivity().finish();
                        }
                        else if(Jump1Activity.getActivity()!=null){
                            mAuthHelper.quitLoginPage();
                            Jump1Activity.getActivity().finish();
                        }else{
                            mAuthHelper.quitLoginPage();
                        }
                    }
                })
                .build());

        // Android 8.0 (API 26) rejects a fixed orientation from translucent activities. That
        // version therefore gets SCREEN_ORIENTATION_BEHIND, which follows the activity beneath.
        // The same choice is repeated in setScreenOrientation below.
        updateScreenSize(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Read after updateScreenSize so they hold the size for the chosen orientation.
        int appWidth = mScreenWidthDp;
        int appHeight = mScreenHeightDp;

        String mTheme = GBUtils.getString(mActivity, "theme");
        // themeColor is later given to Color.parseColor four times. It must be a form that method
        // accepts, such as "#RRGGBB" or "#AARRGGBB", or the builder chain throws
        // IllegalArgumentException.
        String themeColor = GBUtils.getString(mActivity, "themecolor");
        Log.e("themeColor",themeColor);

        // A non-integer "theme" string throws NumberFormatException. A missing one keeps theme at
        // 0, and any integer outside 0–4 selects the orange assets.
        if(mTheme!=null)
            theme = Integer.valueOf(mTheme);

        Resources res = mContext.getResources();
        // The close icon is decoded once and wrapped as a drawable for setNavReturnImgDrawable.
        Bitmap backBtnBmp = BitmapFactory.decodeResource(res, R.drawable.icon_onekey_login_close);
        BitmapDrawable drawable = new BitmapDrawable(res, backBtnBmp);
        // Example: a stored theme of "3" selects icon_onekey_login_checked_black here and
        // shape_dialog_button_right_bg_black for the login button.
        String checkedImg = "";
        // Every branch tests the local theme parsed from the "theme" preference, as the login
        // button background below does, so the checkbox image follows the same theme.
        if (theme == 0)
            checkedImg = "icon_onekey_login_checked_blue";
        else if (theme == 1)
            checkedImg = "icon_onekey_login_checked_purple";
        else if (theme == 2)
            checkedImg = "icon_onekey_login_checked_green";
        else if (theme == 3)
            checkedImg = "icon_onekey_login_checked_black";
        else if (theme == 4)
            checkedImg = "icon_onekey_login_checked_red";
        else
            checkedImg = "icon_onekey_login_checked_orange";

        // The two agreement links point to Constant.PRIVACE_USER followed by "1" and "2". The
        // privacy line is gray with theme-colored links, and image and background assets are named
        // by resource path strings.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPrivacyBefore("阅读同意")
                .setAppPrivacyOne("《用户协议》", Constant.PRIVACE_USER + "1")
                .setAppPrivacyTwo("《隐私协议》", Constant.PRIVACE_USER + "2")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor(themeColor))
                .setPrivacyTextSizeDp(14)
                .setPrivacyMargin(12)
                .setUncheckedImgPath("icon_onekey_login_privacy_uncheck")
                .setCheckedImgPath(checkedImg)
                .setSwitchAccHidden(true)

                .setLogBtnToastHidden(true)

                .setPrivacyOneColor(Color.parseColor(themeColor))
                .setPrivacyTwoColor(Color.parseColor(themeColor))
                .setNavText("")
                .setSloganTextSizeDp(12)
                .setSloganTextColor(Color.parseColor("#d0d0d0"))
                .setSloganOffsetY(235)
                .setNavReturnHidden(false)

                .setNavReturnImgDrawable(drawable)
                .setNavColor(Color.parseColor("#FFFFFFFF"))
                .setStatusBarColor(Color.parseColor("#FFFFFFFF"))
                .setWebViewStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebNavColor(Color.parseColor("#FFFFFF"))

                .setSwitchAccHidden(true)
                .setNumberSizeDp(24)
                .setLightColor(false)
                .setBottomNavColor(0)
                .setWebNavTextSizeDp(20)
                .setWebNavTextColor(Color.parseColor("#000000"))

                .setAuthPageActIn("window_alpha_in", "window_alpha_out")
                .setAuthPageActOut("window_alpha_in", "window_alpha_out")
                .setProtocolShakePath("protocol_shake")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")
                .setLogoImgPath("brand_logo")
                .setLogoHeight(72)
                .setLogoWidth(72)
                .setLogoOffsetY(56)
                .setLogBtnHeight(50)
                .setLogBtnBackgroundPath(
                        theme == 0 ? "shape_dialog_button_right_bg_blue" :
                        theme == 1?"shape_dialog_button_right_bg_purple":
                        theme == 2?"shape_dialog_button_right_bg_green":
                        theme == 3?"shape_dialog_button_right_bg_black":
                        theme == 4?"shape_dialog_button_right_bg_red":
                        "shape_dialog_button_right_bg_orange"
                )
                .setLogBtnText("本机号码一键登录")
                .setLogBtnMarginLeftAndRight(27)
                .setLogBtnTextSizeDp(16)
                .setLogBtnOffsetY(355)
                .setNavReturnImgWidth(31)
                .setNavReturnImgHeight(31)
                .setNavReturnHidden(true)
                .setScreenOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                .setNavReturnScaleType(ImageView.ScaleType.FIT_XY)
                .setNavReturnImgPath("R.drawable.qk_cs_back")
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .create());
    }

    /**
     * Builds a 31dp square close icon pinned to the left of a RelativeLayout parent. The margins
     * use COMPLEX_UNIT_PX, for which applyDimension returns its input unchanged. The icon
     * therefore sits exactly 15 px from the left and 6 px from the top, whatever the density.
     */
    private ImageView initBackBtn() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.icon_onekey_login_close);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DpTools.dp2px(mContext, 31), DpTools.dp2px(mContext, 31));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15, mContext.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 6, mContext.getResources().getDisplayMetrics()), 0, 0);
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }


    /**
     * Builds a 30.5dp close icon stretched with FIT_XY, with LinearLayout params, so it only fits
     * a LinearLayout parent.
     */
    private ImageView initBackBtn1() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.icon_onekey_login_close);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = GBUtils.dp2px(mContext,30.5f);
        layoutParams.height = GBUtils.dp2px(mContext,30.5f);

        // The dimension reads below run after ScreenHelper.restoreDensity, so they see whatever
        // display metrics it leaves on mContext.
        ScreenHelper.restoreDensity(mContext);
        // getDimension already returns pixels, and applyDimension with DIP scales them by density
        // again. For example, 12 px at density 3.0 gives size 36.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getDimension(R.dimen.dp_4),
                mContext.getResources().getDisplayMetrics());
        int addSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getDimension(R.dimen.dp_1),
                mContext.getResources().getDisplayMetrics());
        int marginTop = mContext.getResources().getDimensionPixelSize(R.dimen.dp_50);
        float density = mContext.getResources().getDisplayMetrics().density;
        int ruler = mContext.getResources().getDimensionPixelSize(R.dimen.dp_8);
        float scaledDensity = mContext.getResources().getDisplayMetrics().density;

        // Logs the pixel size of dp_1 next to the current DisplayMetrics, so density-dependent
        // layouts can be compared across devices.
        Log.e("屏幕密度", mContext.getResources().getDimensionPixelSize(R.dimen.dp_1) + "/" + mContext.getResources().getDisplayMetrics());
        // The left and top margins come from GBUtils.dp2px applied to the pixel values of dp_4 and
        // dp_1; right and bottom stay 0.
        layoutParams.setMargins(GBUtils.dp2px(mContext,mContext.getResources().getDimension(R.dimen.dp_4)),
                GBUtils.dp2px(mContext,mContext.getResources().getDimension(R.dimen.dp_1)),
                0,
                0);
        int size2 = (int) mContext.getResources().getDimension(R.dimen.dp_5_5);
        int size3 = (int) mContext.getResources().getDimension(R.dimen.dp_1);
        // The params are attached only after the margins are set, so the icon takes the final
        // values.
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }
}
