/*
 * Receives QQ SDK login callbacks and turns each one into a dialog.onLoginResult code: 0 with an
 * OpenSdkLoginInfo on a parsed success, 3 on cancel, and 4 on error or an unusable result. A JSON
 * result is parsed on the main thread through MainThreadRunner. Toasts are shown only while
 * activityRef still resolves to an activity.
 */
package app.login.openSdk;

import android.app.Activity;
import android.util.Log;

import app.login.thread.MainThreadRunner;
import app.login.util.LoginUiUtil;

import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QqLoginListener implements IUiListener {

    public final OpenSdkLoginDialog dialog;

    public final Activity activity;
    public final String appId;
    public final WeakReference<Activity> activityRef;

    public QqLoginListener(OpenSdkLoginDialog dialog, Activity activity, final String appId) {
        this.dialog = dialog;
        this.activity = activity;
        this.appId = appId;
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onComplete(Object o) {
        // the result carries access and pay tokens, so it is not logged
        QMLog.i("OpenSdkLoginDialog", "qq login onComplete");

        // Any payload that is not a JSONObject, including null, is reported as code 4 right away.
        if (o instanceof JSONObject) {
            final JSONObject data = (JSONObject) o;
            // Parsing and result delivery run later on the main thread, not inside this callback.
            MainThreadRunner.runOnMainThread(() -> handleLoginResult(appId, data));
            return;
        }
        this.dialog.onLoginResult(null, 4, null);
        QMLog.e("OpenSdkLoginDialog", "qq login callback invalid");
    }

    @Override
    public void onError(UiError e) {
        // The error toast uses the application context, while the success toast uses the activity
        // itself.
        Activity activity = activityRef.get();
        if (activity != null) {
            LoginUiUtil.showToast(activity.getApplicationContext(), "QQ登录失败");
        }
        // msg stays null when no UiError is supplied and is only logged.
        final String msg = e != null ? e.toString() : null;
        this.dialog.onLoginResult(null, 4, null);
        QMLog.i("OpenSdkLoginDialog", "qq login onError msg:" + msg + ", uiError:" + e);
    }

    @Override
    public void onCancel() {
        // Unlike onError, cancel also calls setWxLogining(false) before it reports code 3.
        this.dialog.setWxLogining(false);
        this.dialog.onLoginResult(null, 3, null);
        QMLog.i("OpenSdkLoginDialog", "qq login onCancel");
    }

    @Override
    public void onWarning(int i) {
        QMLog.i("OpenSdkLoginDialog", "qq login onWarning:" + i);
    }

    /**
     * Any missing or mistyped field aborts parsing; the dialog then receives failure code 4 and no
     * success toast is shown.
     */
    private void handleLoginResult(final String appId, JSONObject data) {
        OpenSdkLoginInfo openSdkLoginInfo;
        try {
            openSdkLoginInfo = new OpenSdkLoginInfo();
            openSdkLoginInfo.setAppId(appId);
            // Every result built here carries login type 2.
            openSdkLoginInfo.setLoginType(2);
            // For example, if the result has no "pay_token", getString throws at the next line and
            // control jumps to the catch.
            openSdkLoginInfo.setPayOpenId(data.getString("openid"));
            openSdkLoginInfo.setPayOpenKey(data.getString("pay_token"));
            openSdkLoginInfo.setPayAccessToken(data.getString("access_token"));
            // JSONObject.getLong also accepts a numeric string, so "7776000" and 7776000 both
            // parse.
            openSdkLoginInfo.setExpiresTime(data.getLong("expires_time"));
        } catch (Exception e) {
            Log.e("OpenSdkLoginDialog", "qqJsonToOpenSdkLoginInfo: failed.", e);
            openSdkLoginInfo = null;
            this.dialog.onLoginResult(null, 4, null);
            return;
        }
        // The success result is delivered before the toast, so it is delivered even if the
        // activity is gone.
        this.dialog.onLoginResult(openSdkLoginInfo, 0, null);
        Activity activity = this.activityRef.get();
        if (activity != null) {
            LoginUiUtil.showToast(activity, "QQ登录成功");
        }
    }
}
