/*
 * Shares one Handler bound to the main looper for posting work.
 */
package app.os.mainthread;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

}
