/*
 * Forwards activity results with request code 11101 to the Tencent SDK, which reports the outcome
 * to the stored IUiListener.
 */
package app.login.openSdk;

import android.content.Intent;

import com.tencent.qqmini.sdk.launcher.shell.IActivityResultListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ActivityResultHandler implements IActivityResultListener {
    public final IUiListener listener;

    public ActivityResultHandler(OpenSdkLoginDialog dialog, IUiListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean doOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        // Returns false for every request code, including the one passed on to the SDK.
        return false;
    }
}
