/*
 * Hosts an OpenSdkLoginDialog in a DialogFragment and, on each resume, schedules a main-thread
 * check 1200 ms later. If the dialog still has isWxLogining set when the check runs, it reports
 * result code 3 and clears the flag. Pausing removes the pending check, and destroy clears every
 * queued message, so the check fires only if the fragment stays resumed for the full delay. Set
 * args before the dialog is created, because onCreateDialog passes it to the dialog constructor.
 */
package app.login.openSdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * mini program authorization pop-up window
 *
 */
public class LoginDialogFragment extends DialogFragment implements Handler.Callback {
    public OpenSdkLoginDialog dialog = null;
    public Bundle args = null;
    public Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 若仍处于微信登录中，则按取消处理
                if (dialog != null) {
                    if (dialog.isWxLogining) {
                        Log.d("OpenSdkLoginDialog", "handleMessage isWxLogining");
                        dialog.onLoginResult(null, 3, null);
                        dialog.isWxLogining = false;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new OpenSdkLoginDialog(getActivity(), args);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("OpenSdkLoginDialog", "fragment onDestroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OpenSdkLoginDialog", "fragment onPause");
        // The handler is created only in onResume, and the lifecycle always resumes before it
        // pauses, so it is non-null here.
        handler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OpenSdkLoginDialog", "fragment onResume");
        if (handler == null) {
            // Created once on the main looper so handleMessage touches the dialog on the UI
            // thread, then reused across later resumes.
            handler = new Handler(Looper.getMainLooper(), this);
        }
        // Removing first keeps at most one pending check when the fragment resumes repeatedly.
        handler.removeMessages(1);
        // 延时检查微信登录标志
        handler.sendEmptyMessageDelayed(1, 1200);
    }
}
