// Stand-in for the QQ mini-game SDK (not served): receives activity results the SDK forwards.
package com.tencent.qqmini.sdk.launcher.shell;

import android.content.Intent;

public interface IActivityResultListener {
    /**
     * @return true if the result was consumed
     */
    boolean doOnActivityResult(int requestCode, int resultCode, Intent data);
}
