package com.lanlabex.and;

import android.util.Base64;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Map;
import java.util.Scanner;

import boxserver.BoxServer;

/** Test support: the box server as the app's http proxy, and the page's side of the JObject bridge. */
public final class BoxPage {
    private BoxPage() {
    }

    /**
     * Starts the box server's replacement (once), points the app at it and resets its data; also
     * drops FileProvider's static path cache, which would keep an earlier test's data dir.
     */
    public static void serve() {
        // Order matters: the app is pointed at the server before its data is reset.
        BoxServer.useAsProxy();
        BoxServer.reset();
        try {
            // sCache is a private static field of androidx FileProvider. If it cannot be found,
            // the test fails at once instead of running with another test's paths.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A form POST straight to the box server, as another client of it would make; its JSON reply. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.BOX_HOST + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With the "\\A" delimiter the whole body is one token. An empty body throws
            // NoSuchElementException, and getInputStream throws IOException on an error status.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Calls JObject.callAndroidFunction as the page does and runs the main looper. */
    public static String call(WebView webView, String json) {
        Object bridge = Shadows.shadowOf(webView).getJavascriptInterface("JObject");
        // Runs on the calling thread, not a bridge thread. idleMainLooper then runs whatever the
        // call posted to the main thread.
        String answer = ((QuickJsInterface) bridge).callAndroidFunction(json);
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /** The JSON the page last got through javascript:onNativeCallback(<base64>), or null. */
    public static JSONObject lastCallback(WebView webView) throws Exception {
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:onNativeCallback('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // Drops the prefix and the closing "')", the last 2 characters:
        // "javascript:onNativeCallback('ABCD')" gives "ABCD".
        String encoded = url.substring(prefix.length(), url.length() - 2);
        return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8"));
    }

    /** Waits (bounded) until the page's last callback is the given action, and returns it. */
    public static JSONObject awaitCallback(WebView webView, String action) throws Exception {
        await(() -> {
            try {
                JSONObject callback = lastCallback(webView);
                // A callback that fails to parse counts as "not yet", so the wait goes on.
                return callback != null && action.equals(callback.getString("action"));
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject callback = lastCallback(webView);
        // Checked again because await returns quietly on timeout.
        if (callback == null || !action.equals(callback.getString("action"))) {
            throw new AssertionError("the page did not get " + action + " but " + callback);
        }
        return callback;
    }

    /** Waits (bounded) for a background reply to reach the main looper until the condition holds. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. A condition already true returns before any
        // sleep.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Calls the page action with System.exit refused; returns the exit status it asked for. */
    public static int callExiting(WebView webView, String json) {
        // -1 stays when the action never asked to exit.
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            call(webView, json);
        } finally {
            // Restored even when the call throws, so later code can exit normally.
            System.setSecurityManager(before);
        }
        return exitStatus[0];
    }
}
