// Stand-in for the QQ connect SDK (not served): QQ login and share for a user on this device, no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login() opens {@link QQLoginActivity} for result with request code 11101; the activity answers
 * at once for this device's QQ user, and the caller hands the result to onActivityResultData,
 * which calls the listener. shareToQQ hands the link to the QQ app when it is installed.
 */
public class Tencent {

    private static final String TAG = "Tencent";
    static final int REQUEST_LOGIN = 11101;
    static final String KEY_RESPONSE = "key_response";
    static final String KEY_APP_ID = "key_app_id";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static boolean sPermissionGranted;
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The user's consent to the SDK's privacy terms. */
    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Log.i(TAG, "login appId=" + mAppId + " scope=" + scope);
        Intent intent = new Intent(activity, QQLoginActivity.class);
        intent.putExtra(KEY_APP_ID, mAppId);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQQ " + params);
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(QQ_PACKAGE);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        send.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"));
        activity.startActivity(send);
        listener.onComplete(new JSONObject());
    }

    /** Hands a login result (request code 11101) to the listener; other codes are not ours. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "invalid login response", response));
        }
        return true;
    }
}
