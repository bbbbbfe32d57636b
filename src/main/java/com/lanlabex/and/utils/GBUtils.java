package com.lanlabex.and.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanlabex.and.Constant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The box's shared helpers: preferences, resources by name, device and channel info, the page
 * callback (javascript:onNativeCallback) and the load-error timer of the main page.
 */
public class GBUtils {

    /**
     * Every preference of the box shares this file, including "authToken", "deviceUniqueId" and
     * "oaidCertFile".
     */
    private static final String PREFS_NAME = "gamebox";

    private static GBUtils instance;

    // 当前页面的webview，callJsFunc(JSONObject)发往这里
    private static WebView mWebView;

    // 页面加载超时计时
    private static Timer erroTimer;

    // 打开其他应用前交给它的token信息（QuickJsInterface openApp / logout 设置）
    private String authToken = "";
    private IWXAPI mWXAPI;
    private String WXappID;
    private String WXappKEY;

    /**
     * Bound to the main looper, so the toasts show on the UI thread whichever thread calls
     * handMessage.
     */
    private Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Uses the current page's context when a page is set, otherwise the application
            // context. With neither, nothing is shown.
            Context context = mWebView != null ? mWebView.getContext() : getAppContext();
            if (context == null) {
                return;
            }
            // A non-empty string in obj replaces the default toast text.
            String text = msg.obj instanceof String ? (String) msg.obj : null;
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, TextUtils.isEmpty(text) ? "支付成功" : text, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, TextUtils.isEmpty(text) ? "支付失败" : text, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    public static GBUtils getInstance() {
        // Created lazily. The second null check inside the lock keeps two threads that both saw
        // null from each making an instance.
        if (instance == null) {
            synchronized (GBUtils.class) {
                if (instance == null) {
                    instance = new GBUtils();
                }
            }
        }
        return instance;
    }

    // ---------------- SharedPreferences ----------------

    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key gives "", not null.
        return sp.getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes to disk before it returns, unlike apply().
        sp.edit().putString(key, value).commit();
    }

    /**
     * The application context, also when only a service of the app runs (TokenService).
     */
    private static Context getAppContext() {
        try {
            // ActivityThread.currentApplication is hidden API, reached by reflection. This returns
            // null on failure, and the callers here check for that.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.e("gamebox", "getAppContext: " + e.toString());
            return null;
        }
    }

    // ---------------- 资源 ----------------

    /**
     * @param name "R.type.name"，如 "R.layout.activity_main"
     */
    public static int getResId(Context context, String name) {
        // Example: "R.layout.activity_main" gives type "layout" and name "activity_main". Parts
        // after the third are ignored. Fewer than three parts gives 0, and so does an unknown
        // name.
        String[] parts = name.split("\\.");
        if (parts.length < 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values of any type, numbers too, come back as text. Missing metaData or a missing
            // key gives "".
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * assets下某个目录里的文件名
     */
    public static String[] getFileNamesArray(Context context, String folder) {
        try {
            String[] names = context.getAssets().list(folder);
            // Never null: a missing folder or an IOException gives an empty array.
            return names != null ? names : new String[0];
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    // ---------------- 设备与渠道 ----------------

    public static String deviceUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID and this one fixed value are both treated as unusable.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        // 取不到ANDROID_ID时，生成一个并保存，之后一直使用它
        String saved = getString(context, "deviceUniqueId");
        if (TextUtils.isEmpty(saved)) {
            // 32 hex digits once the four dashes are removed. It lives in the preferences, so
            // clearing app data produces a new one.
            saved = UUID.randomUUID().toString().replace("-", "");
            saveString(context, "deviceUniqueId", saved);
        }
        return saved;
    }

    /**
     * 包内没有别的渠道信息时使用的渠道号
     */
    public static String initChannelID(Context context) {
        return Constant.CHANNEL_ID;
    }

    public static boolean hasNotchScreen(Context context) {
        // Cutout insets exist from API 28 (P) on and need a window that is attached. Before that,
        // or for a context that is not an Activity, the answer is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            View decorView = ((Activity) context).getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    /**
     * 状态栏高度（dp），页面用它留出顶部空间
     */
    public static int getNotchHeigth(Context context) {
        int height = 0;
        // Looked up by name in the android package. 0 means not found, and the height then stays
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Pixels back to dp, rounded to the nearest whole number: 72 px at density 3 gives 24.
        return (int) (height / density + 0.5f);
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives false.
        return info != null && info.isConnected();
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // From Android 11 on, another package must be visible to this app, or this lookup
            // fails and false is returned.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---------------- 页面加载超时 ----------------

    /**
     * 页面在delay毫秒内没有加载完成（stopErroTimeCount未被调用）时，隐藏启动图，显示错误页
     */
    public static void startErroTimeCount(final Activity activity, final View splashView, final View erroLayout, int delay) {
        // Any earlier timer is cancelled first, so only the newest page load can bring up the
        // error page.
        stopErroTimeCount();
        erroTimer = new Timer();
        erroTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread. Once it has fired there is nothing left to
                // cancel, and the view changes are posted to the UI thread.
                erroTimer = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Either view may be null; only the views that were passed in are changed.
                        if (splashView != null) {
                            splashView.setVisibility(View.GONE);
                        }
                        if (erroLayout != null) {
                            erroLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, delay);
    }

    public static void startErroTimeCount(Activity activity, View splashView, View erroLayout) {
        // Default wait of 6000 ms, that is 6 seconds.
        startErroTimeCount(activity, splashView, erroLayout, 6000);
    }

    public static void stopErroTimeCount() {
        if (erroTimer != null) {
            erroTimer.cancel();
            erroTimer = null;
        }
    }

    // ---------------- 页面回调 ----------------

    public void setWebviewObject(WebView webView) {
        // The field is static, so the page set last here is the target of every
        // callJsFunc(JSONObject), whichever instance set it.
        mWebView = webView;
    }

    public static void callJsFunc(JSONObject jsonObject) {
        callJsFunc(jsonObject, mWebView);
    }

    /**
     * 页面收到 javascript:onNativeCallback('base64(JSON)')
     */
    public static void callJsFunc(final JSONObject jsonObject, final WebView webView) {
        // Without a page the message is only logged and then dropped.
        if (webView == null) {
            Log.e("gamebox", "callJsFunc: no webview, " + jsonObject);
            return;
        }
        // post() runs the call on the view's UI thread, which loadUrl requires, so callers may be
        // on any thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The base64 alphabet has no quotes, backslashes or line breaks, so the JSON
                // cannot break out of the JS string literal; the page decodes it. getBytes() uses
                // the platform charset, which is UTF-8 on Android.
                String encode = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
                webView.loadUrl("javascript:onNativeCallback('" + encode + "')");
            }
        });
    }

    // ---------------- 账号 ----------------

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * 盒子登录的authToken（JS returnUid 保存，logout 清空）
     */
    public static String getAuthToken() {
        // Reads the saved "authToken" preference, not the field that setAuthToken sets. Without an
        // application context it returns "".
        Context context = getAppContext();
        if (context == null) {
            return "";
        }
        return getString(context, "authToken");
    }

    /**
     * QQ登录结果，成功时把 accessToken/openid 交给页面
     */
    public IUiListener initIUListener() {
        // Only a JSONObject result that carries access_token and openid reaches the page. Every
        // other outcome, including errors, cancel and warnings, is only logged.
        return new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (!(o instanceof JSONObject)) {
                    Log.e("gamebox", "QQ login: invalid result");
                    return;
                }
                try {
                    JSONObject response = (JSONObject) o;
                    JSONObject params = new JSONObject();
                    // getString throws when a key is missing, and the catch below then logs it
                    // instead of calling the page.
                    params.put("accessToken", response.getString("access_token"));
                    params.put("userOpenId", response.getString("openid"));
                    // The page receives openType 3 from this QQ path.
                    params.put("openType", 3);
                    JSONObject param = new JSONObject();
                    param.put("action", "snsLoginBack");
                    param.put("params", params);
                    callJsFunc(param);
                } catch (Exception e) {
                    Log.e("gamebox", "QQ login result: " + e.toString());
                }
            }

            @Override
            public void onError(UiError uiError) {
                Log.e("gamebox", "QQ login onError");
            }

            @Override
            public void onCancel() {
                Log.e("gamebox", "QQ login onCancel");
            }

            @Override
            public void onWarning(int code) {
                Log.e("gamebox", "QQ login onWarning: " + code);
            }
        };
    }

    public void uploadImagePath(Activity activity, List selectList, String quality, String type, WebView webView) {
        // quality ("50") is the JPEG quality of the uploaded images; type is the
        // page's type, sent back with the stored URLs.
        NetUtil.uploadImagePath(activity, selectList, quality, type, webView);
    }

    // ---------------- 支付结果 ----------------

    /**
     * what 1 支付成功，2 支付失败
     */
    public void handMessage(Message msg) {
        // The message is handed to payHandler. A what other than 1 or 2 shows nothing.
        payHandler.sendMessage(msg);
    }

    // ---------------- 微信 ----------------

    public IWXAPI getmWXAPI() {
        return mWXAPI;
    }

    public void setmWXAPI(IWXAPI mWXAPI) {
        this.mWXAPI = mWXAPI;
    }

    public String getWXappID() {
        return WXappID;
    }

    public void setWXappID(String WXappID) {
        this.WXappID = WXappID;
    }

    public String getWXappKEY() {
        return WXappKEY;
    }

    public void setWXappKEY(String WXappKEY) {
        this.WXappKEY = WXappKEY;
    }

    // ---------------- 其他 ----------------

    public String getMD5Str(String str) {
        try {
            // Each byte becomes two lowercase hex digits with the leading zero kept, 0x0a as "0a",
            // so a successful result is always 32 characters.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result is "" rather than a digest.
            return "";
        }
    }

    /**
     * app缓存大小（内部与外部cache目录），如 "1.25MB"
     */
    public String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        // The external cache counts only while external storage is mounted. getExternalCacheDir()
        // may still return null, which getFolderSize treats as 0.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles() returns null for a plain file or an unreadable dir, and then that entry's
        // own length is used.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are added recursively.
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        // Example: 1310720 bytes is 1280 KB, that is 1.25 MB, shown as "1.25MB". Under 1024 bytes
        // shows "0K".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString comes first so that BigDecimal rounds the printed decimal, not the
            // binary fraction, half up to two places.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
