package com.lanlabex.and.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.lanlabex.and.activity.Jump1Activity;
import com.lanlabex.and.activity.LoginActivity;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

/**
 * The one-key login page's look, set on the shared auth helper by configAuthPage. init picks the
 * config for the screen that shows the page; the subclasses build on the screen size and the
 * custom views made here.
 */
public abstract class BaseUIConfig {

    /**
     * Full-screen portrait page with the privacy agreement: the one kind of page the app shows.
     */
    public static final int FULL_PORT_PRIVACY = 10;

    protected Activity mActivity;
    protected Context mContext;
    protected PhoneNumberAuthHelper mAuthHelper;
    /**
     * The screen in dp as the auth page will stand, set by updateScreenSize.
     */
    protected int mScreenWidthDp;
    protected int mScreenHeightDp;

    /**
     * The activity also serves as the context for the views and sizes built here.
     */
    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mContext = activity;
        mAuthHelper = authHelper;
    }

    /**
     * The config for a page of this type. LoginActivity and Jump1Activity (entered with a game's
     * appId) get FullPortPrivacyConfig1, which hands over to SMS login and finishes them; any
     * other screen, the box page through the JS bridge among them, gets FullPortPrivacyConfig,
     * which closes the page's login popup. null for another type.
     */
    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper, String appId) {
        // Only FULL_PORT_PRIVACY is handled. Callers must expect null for any other type.
        switch (type) {
            case FULL_PORT_PRIVACY:
                // Only these two screens hand over to SMS login and finish. Every other screen
                // just closes its popup.
                if (activity instanceof LoginActivity || activity instanceof Jump1Activity) {
                    return new FullPortPrivacyConfig1(activity, authHelper, appId);
                }
                return new FullPortPrivacyConfig(activity, authHelper);
            default:
                return null;
        }
    }

    /**
     * Each subclass sets its own page on mAuthHelper.
     */
    public abstract void configAuthPage();

    /**
     * Sets mScreenWidthDp and mScreenHeightDp for a page shown in this orientation: a portrait
     * page has the shorter side as its width, a landscape page the longer; any other value
     * (SCREEN_ORIENTATION_BEHIND follows the screen below) keeps the display as it stands.
     */
    protected void updateScreenSize(int authPageScreenOrientation) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // For example, 1080 × 2340 px at density 2.75 gives 392 × 850 dp, with fractions dropped.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        int heightDp = (int) (metrics.heightPixels / metrics.density);
        // The display metrics follow the current rotation, not the page's. So a fixed orientation
        // reorders the sides with min and max.
        switch (authPageScreenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                mScreenWidthDp = Math.min(widthDp, heightDp);
                mScreenHeightDp = Math.max(widthDp, heightDp);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                mScreenWidthDp = Math.max(widthDp, heightDp);
                mScreenHeightDp = Math.min(widthDp, heightDp);
                break;
            default:
                // Other orientations keep the sides exactly as the display reports them now.
                mScreenWidthDp = widthDp;
                mScreenHeightDp = heightDp;
                break;
        }
    }

    /**
     * The "new numbers are registered" note, centred, marginTop dp from the top of the page body.
     */
    protected View initAutoRegisterView(int marginTop) {
        TextView textView = new TextView(mContext);
        textView.setText(R.string.screens_onekey_auto_register);
        // The note is grey and 13 sp, smaller than the 14 sp switch link.
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setGravity(Gravity.CENTER);
        // The margin is counted in dp from the top of the page body.
        textView.setLayoutParams(bodyParams(marginTop));
        return textView;
    }

    /**
     * The "log in another way" link, centred, marginTop dp from the top of the page body; the
     * subclass gives it its click.
     */
    protected View initSwitchView(int marginTop) {
        TextView textView = new TextView(mContext);
        textView.setText(R.string.screens_onekey_switch);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(bodyParams(marginTop));
        return textView;
    }

    /**
     * The close button for the page's title bar: the close icon, 30 dp, 15 dp from the left.
     */
    protected View initBackButton() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.icon_onekey_login_close);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 30 dp square, converted to px for this screen's density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                GBUtils.dp2px(mContext, 30), GBUtils.dp2px(mContext, 30));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // Vertically centred in the title bar and pinned to its left edge.
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.leftMargin = GBUtils.dp2px(mContext, 15);
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Full width with centred gravity keeps the text centred. The top margin is converted from dp
     * to px.
     */
    private RelativeLayout.LayoutParams bodyParams(int marginTop) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = GBUtils.dp2px(mContext, marginTop);
        return params;
    }
}
