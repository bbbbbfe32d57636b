package com.qk.plugin.customservice.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;

/**
 * The chat plugin's helpers for its page (the app has its own com.lanlabex.and.utils.GBUtils).
 */
public class GBUtils {

    private static GBUtils instance;

    private GBUtils() {
    }

    public static GBUtils getInstance() {
        if (instance == null) {
            instance = new GBUtils();
        }
        return instance;
    }

    /**
     * Hands a message to the chat page: onNativeCallback gets the JSON as Base64 (no line breaks),
     * on the activity's UI thread.
     */
    public static void callJsFunc(final JSONObject jsonObject, final WebView webView, Activity activity) {
        Log.d("qk.cs", "callJsFunc " + jsonObject.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String encode = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
                webView.loadUrl("javascript:onNativeCallback('" + encode + "')");
            }
        });
    }

    /**
     * The size of the app's cache directories (internal, and external when mounted), such as
     * "0K", "512.00KB" or "1.25MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
