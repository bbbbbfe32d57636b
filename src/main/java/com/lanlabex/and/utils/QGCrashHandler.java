/*
 * Replaces the process-wide uncaught-exception handler with a singleton that, on a crash, tries to
 * upload a report and then passes the throwable to the handler that was installed before it.
 * initCrashHandler must run first, because it stores the Context and the earlier handler that
 * uncaughtException relies on. postCrash builds the report from device and account details plus
 * the trace text from getCrashString. It releases a latch shared with the crashing thread on every
 * outcome, so that thread can stop waiting and continue.
 */
package com.lanlabex.and.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanlabex.and.Constant;
import com.quicksdk.net.DataManager;
import com.quicksdk.net.HttpRequest;
import com.quicksdk.net.QGParameter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @Describe UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class QGCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "quickgame_crash";
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // 程序的Context对象
    private Context mContext;
    // 用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<String, String>();

    private static QGCrashHandler instance;

    private QGCrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static QGCrashHandler getInstance() {

        // Creates the single instance on the first call; every later call returns that same
        // object.
        if (instance == null )
            instance = new QGCrashHandler();
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void initCrashHandler(Context context) {
        mContext = context;
        // The earlier handler is read before this object is installed, so it still refers to
        // whatever handler was current before.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        Log.e(TAG, "uncaughtException ex " + ex.getMessage());
        if (ex != null) {
            // Count of one. postCrash releases it when the server succeeds, when it fails, or when
            // building the request throws.
            final CountDownLatch reported = new CountDownLatch(1);
            Runnable postRunnable = new Runnable() {
                @Override
                public void run() {
                    postCrash(mContext,ex,reported);
                }
            };
            // The report is posted on a separate thread; the default handler, which ends the
            // process, is called once the server's answer is in or after 3 seconds (the answer is
            // handed over on the main thread, so a crash there waits the whole time).
            new Thread(postRunnable).start();
            try {
                // The boolean result is ignored, so a timeout and a finished upload both lead to
                // the same hand-off below.
                reported.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }




    /**
     * 获取Crash的字符串形式
     *
     * @param crashExcaption
     * @return 字符串
     * @throws IOException
     */
    public String getCrashString(Throwable crashExcaption) throws IOException {
        // Prints the throwable, then walks its cause chain and prints each cause in turn into the
        // same writer.
        StringBuilder builder = new StringBuilder();
        StringWriter stacktrace = new StringWriter();
        PrintWriter printwriter = new PrintWriter(stacktrace);
        crashExcaption.printStackTrace(printwriter);
        Throwable cause = crashExcaption.getCause();
        while (cause != null) {
            cause.printStackTrace(printwriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        printwriter.close();
        builder.append(stacktrace.toString());

        return builder.toString();
    }


    private void postCrash(Context context,Throwable ex,final CountDownLatch reported){
        String uid = GBUtils.getString(context, "uid");
        try {
            Log.e(TAG, "start post ex ");
            Log.e(TAG, "osVersion " + Build.VERSION.SDK_INT);

            String tempString = "";
            // Traces over 3000 characters are cut to their first 2998. For example, a
            // 4500-character trace is sent as characters 0 to 2997, while one of exactly 3000 is
            // sent whole.
            if(getCrashString(ex).length() > 3000){
                tempString = getCrashString(ex).substring(0,2998);
            }else {
                tempString = getCrashString(ex);
            }
            // QGParameter.create joins everything into one request body. sdkVersion is the fixed
            // number 561, and crashName is the throwable's message, which can be null.
            String postData = new QGParameter(context).addParameter("sdkVersion", 561).addParameter("gameVersion", Constant.VERSION_CODE).addParameter("uid", uid)
                    .addParameter("netType", QGSdkUtils.getNetworkType(mContext)).addParameter("device_id", QGSdkUtils.getDeviceID(mContext)).addParameter("deviceName", Build.MODEL)
                    .addParameter("osVersion", Build.VERSION.SDK_INT).addParameter("crashName", ex.getMessage()).addParameter("crashTarce", tempString).create();
            // Both callbacks release the latch, so the crashing thread moves on as soon as any
            // answer arrives.
            HttpRequest<String> request = new HttpRequest<String>() {
                @Override
                public void onSuccess(String data) {
                    Log.d(TAG, " post cancle status: " + data);
                    reported.countDown();
                }

                @Override
                public void onFailed(int code, String message) {
                    Log.e(TAG, "post faailed message: " + message);
                    reported.countDown();
                }
            }.addParameter(postData).post().setUrl(Constant.BOX_HOST + "/v1/system/crashReport");
            DataManager.getInstance().requestHttp(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, " post exed" + e.toString());
            // An exception while building or submitting the request also releases the latch, so
            // the waiting thread is not held for the full timeout.
            reported.countDown();
        }
    }

}
