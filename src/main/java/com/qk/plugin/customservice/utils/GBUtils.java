package com.qk.plugin.customservice.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;


/**
 * The chat plugin's helpers for its page (the app has its own com.lanlabex.and.utils.GBUtils).
 */
public class GBUtils {

    private static GBUtils instance;

    private GBUtils() {
    }

    /**
     * The instance is created on the first call. It holds no state.
     */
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
        // loadUrl has to run on the UI thread, so this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Base64 keeps quotes and line breaks in the JSON from ending the quoted
                // JavaScript argument.
                String encode = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
                webView.loadUrl("javascript:onNativeCallback('" + encode + "')");
            }
        });
    }

    /**
     * The size of the app's cache directories (internal, and external when mounted), such as
     * "0K", "512.00KB" or "1.25MB": the app's own measure.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // Delegates to the app's own measure.
        return com.lanlabex.and.utils.GBUtils.getInstance().getTotalCacheSize(context);
    }
}
