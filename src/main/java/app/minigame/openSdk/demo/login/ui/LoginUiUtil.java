package app.minigame.openSdk.demo.login.ui;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import app.os.mainthread.MainHandler;

/**
 * Login screen helpers of the mini-game open SDK demo.
 */
public class LoginUiUtil {

    /** Shows a short toast; from another thread it is posted to the main thread. */
    public static void showToast(final Context context, final String text) {
        // Toast must be shown from a looper thread. On the main thread it is shown at once; any
        // other thread posts it to the main handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MainHandler.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
