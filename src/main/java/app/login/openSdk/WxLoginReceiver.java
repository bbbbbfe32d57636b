/*
 * Handles the broadcast that ends a WeChat login. It clears the dialog's in-progress flag, reads
 * the login-info, cancel and message extras, and reports code 1 with the info, or code 3 on cancel
 * and code 4 otherwise. If the activity can still be reached, it compares the class of the first
 * app task's base component with the activity's class. When they differ, or the check cannot run,
 * it moves the activity's task to the front.
 */
package app.login.openSdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 监听微信登录状态
 */
public class WxLoginReceiver extends BroadcastReceiver {

    public final OpenSdkLoginDialog dialog;
    public final Activity activity;
    public final WeakReference<Activity> activityRef;

    public WxLoginReceiver(OpenSdkLoginDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is cleared before any result is reported.
        OpenSdkLoginDialog.updateWxLogining(this.dialog, false);
        OpenSdkLoginInfo info = null;
        boolean isCancel = false;
        String msg = null;
        // A null intent falls through with null info and isCancel false, so the dialog gets code 4
        // with a null message.
        if (intent != null) {
            info = (OpenSdkLoginInfo) intent.getParcelableExtra("intent_key_wx_login_info");
            isCancel = intent.getBooleanExtra("intent_key_wx_login_is_cancel", false);
            msg = intent.getStringExtra("intent_key_wx_login_msg");
        }

        Log.i("OpenSdkLoginDialog", "wx login onComplete: callReceiver");
        // The info extra decides the outcome: with info present it reports code 1 even if the
        // cancel extra is true. With no info, cancel true gives 3 and cancel false gives 4.
        if (info == null) {
            this.dialog.onLoginResult(null, isCancel ? 3 : 4, msg);
        } else {
            this.dialog.onLoginResult(info, 1, null);
        }
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        boolean isTaskInForeground = false;
        try {
            // Below Lollipop the check is skipped and isTaskInForeground stays false, so the task
            // is always moved to front.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                if (am == null) {
                    // A missing ActivityManager counts as foreground, so no move is attempted.
                    isTaskInForeground = true;
                } else {
                    List<ActivityManager.AppTask> tasks = am.getAppTasks();
                    if (tasks != null && !tasks.isEmpty()) {
                        // Only the first entry of getAppTasks is compared, by class name of its
                        // base intent component.
                        final ComponentName cn = tasks.get(0).getTaskInfo().baseIntent.getComponent();
                        if (cn != null && cn.getClassName().equals(activity.getComponentName().getClassName())) {
                            isTaskInForeground = true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any throw during the check leaves the flag false, which forces the move below.
            QMLog.e("OpenSdkLoginDialog", "isTaskInForeground throw t:", t);
        }

        if (!isTaskInForeground) {
            try {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    // MOVE_TASK_WITH_HOME puts the home screen behind the task. A failure here,
                    // such as a SecurityException, is logged and ignored.
                    am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                }
            } catch (Exception e) {
                QMLog.w("OpenSdkLoginDialog", "Failed to moveTaskToFront", e);
            }
        }
    }
}
