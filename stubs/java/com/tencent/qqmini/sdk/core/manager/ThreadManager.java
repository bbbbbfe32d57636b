// Stand-in for the QQ mini-game SDK's thread manager (the SDK is not served): real threads and the main looper.
package com.tencent.qqmini.sdk.core.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static Handler uiHandler;
    private static Handler subHandler;

    public static synchronized Handler getUIHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static synchronized Handler getSubThreadHandler() {
        if (subHandler == null) {
            HandlerThread thread = new HandlerThread("qqmini-sub");
            thread.start();
            subHandler = new Handler(thread.getLooper());
        }
        return subHandler;
    }

    public static void runIOTask(Runnable task) {
        IO.execute(task);
    }

    public static void runNetTask(Runnable task) {
        IO.execute(task);
    }
}
