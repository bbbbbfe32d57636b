/*
 * Runs the app's main screen: a full-screen activity whose main WebView loads the home page from
 * Constant.BOX_HOST and exchanges JSON actions with it through the QuickJsInterface bridge,
 * registered as JObject, while a second WebView shows payment pages. Startup waits for the consent
 * flag "agreenProvince" to read "1". After that, initSdk sets up the device-id helper, the
 * mini-game SDK and the WebView, then initUrl fetches remote data that sets the theme, the OAID
 * certificate and the update state. The page signals readiness through isLoaded(), which hides the
 * splash, may show the update dialog and broadcasts "LoadFinish"; several one-shot 2-second timers
 * test the isLoaded flag to defer work until then. Update APKs are downloaded either silently on
 * Wi-Fi or with a progress notification that ends in the system installer.
 */
package com.lanlabex.and.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.hjq.permissions.Permission;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;
import com.lanlabex.and.AppConfig;
import com.lanlabex.and.Constant;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.TokenService;
import com.lanlabex.and.dialog.BaseDialog;
import com.lanlabex.and.dialog.MenuDialog;
import com.lanlabex.and.dialog.UpdateDialog;
import com.lanlabex.and.privace.PrivaceDialog_New;
import com.lanlabex.and.utils.CheckUtils;
import com.lanlabex.and.utils.FixDexUtils;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.MiitHelper;
import com.lanlabex.and.utils.NetUtil;
import com.lanlabex.and.utils.PermissionsDescriptionDialog;
import com.lanlabex.and.utils.PermissionsUtlis;
import com.lanlabex.and.utils.PermissisonsListener;
import com.lanlabex.and.utils.QGSdkUtils;
import com.lanlabex.app.R;
import com.luck.picture.lib.config.PictureConfig;
import com.quickgamesdk.aidl.GetToken;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;
import com.quicksdkzxing.activity.CaptureActivity;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.launcher.model.ExtParams;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain Activity that implements LifecycleOwner by hand: it pushes events into mLifecycle from
 * its own callbacks. Clicks on the overlay buttons come through onClick.
 */
public class MainActivity extends Activity implements View.OnClickListener, LifecycleOwner {

    private TextView tvCancel, tvConfirm, tvConfirm1;
    private LinearLayout llWxLogin, llWxLogin1, llWxConfirm;
    private RelativeLayout mainLayout, rlCheckConfirm;
    private BaseDialog mWaitDialog;
    private RelativeLayout rl_splash, erroLayout, rlSplash;
    private ImageView splashImage;
    private ProgressBar wifiListLoading;
    private PrivaceDialog_New.Builder privanceDialog;
    private GetToken getToken;
    /**
     * The most recent instance, set at the very start of onCreate and returned by getActivity().
     * Nothing in this class resets it.
     */
    public static MainActivity activity;
    private WebView mainWebview, otherWebview;
    /**
     * Path of the launching intent's data URI. It stays "" when the activity starts without data,
     * and initMainWebview tests it to decide on the splash error timers and the callAuth URL flag.
     */
    private String path = "";
    /**
     * Intent extra checked after each page load and in onNewIntent: "fromShortCut" runs
     * checkLogined() in the page and "checkRealName" runs checkRealName(). executeJs sets it to
     * null after it starts a mini app.
     */
    private String jumpLogin;
    /**
     * loginData is JSON text read from the "LoginData" setting. After a page finishes it is sent
     * to the page and the setting is emptied, but this field keeps its text until onNewIntent
     * reads the setting again.
     */
    private String subUid, loginData, appId, appId1;
    private boolean loginUseOauth = false;
    /**
     * Created only by countDownTimer(). loadError cancels it and sets it to null, so a pending
     * 7-second timeout cannot call loadError a second time.
     */
    private CountDownTimer countDownTimer;
    /**
     * Resolved in initMainWebview. It feeds the page URL and the AppLog InitConfig, so initRange
     * must run after it is set.
     */
    private String channelCode;
    private QuickJsInterface jsInfter;
    /**
     * Filled by initCachedFiles: each key is a full remote URL under BOX_HOST, including any query
     * such as "?2.0", and each value is an asset path under www/.
     */
    private HashMap<String, String> cachedFilesJs = new HashMap<>();
    private HashMap<String, String> cachedFilesCss = new HashMap<>();
    private boolean isFristin = true;
    /**
     * Registered in onCreate for the "agreenProvince" action and unregistered in onDestroy. The
     * two calls must stay paired, or unregisterReceiver throws for a receiver that was never
     * registered.
     */
    private ApkRecive aRecive;
    private TextView tvDialogMsg, tvTitle;
    /**
     * Set by initUpdate to a per-version file in the external cache directory. downloadApk,
     * downloadApkBackground and getInstallIntent all read it, so initUpdate must run before any of
     * them.
     */
    private File mApkFile;
    /**
     * The current update dialog builder. initUpdate checks its isShowing() so dialogs do not
     * stack, and startDownload1 reuses it, so it is null until the first dialog is built.
     */
    private UpdateDialog.Builder builder;
    /**
     * These fields are copied from the newest version info in initUrl. isFocus "1" marks a forced
     * update. isLoaded() reuses these values when it shows the dialog after the page has loaded.
     */
    private String isFocus, remark, versionName, appLink, size;
    /**
     * Lifecycle state for LifecycleOwner observers, driven by hand from onCreate, onResume, onStop
     * and onDestroy.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private Button qg_web_load_erro_retry, bt_float;
    /**
     * Set to true only inside isLoaded(). The splash error delay, the deferred update dialog, the
     * deferred initUrl calls and ApkRecive's delay all branch on it.
     */
    private boolean isLoaded = false;
    /**
     * Set from onReceivedError: true only for an ERR_INTERNET_DISCONNECTED failure, false for any
     * other error.
     */
    private boolean isNetError = false;

    /**
     * Builds the window, the overlay views and the consent receiver. Then it either shows the
     * privacy dialog or, when consent was already saved, starts analytics and initSdk. The version
     * code is stored before initSdk, so that initUrl compares the server version against the
     * installed one.
     */
    @SuppressLint("IntentFilter")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 the orientation lock is cleared by reflection before super.onCreate, because
        // on that version Activity.onCreate throws when a translucent activity requests a fixed
        // orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation();
        }
        // Assigned before super.onCreate, so code reached during creation can already use
        // getActivity().
        activity = this;
        super.onCreate(savedInstanceState);
        // The registry moves straight to STARTED here. onResume, onStop and onDestroy send the
        // later events.
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // WebView remote debugging follows the manifest's debuggable flag, so only debuggable
        // builds turn it on.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // The layout is looked up by its resource name through GBUtils.getResId instead of an R
        // constant.
        setContentView(GBUtils.getResId(this, "R.layout.activity_main"));
        bt_float = findViewById(R.id.bt_float);
        // The floating button sends the whole task to the background without finishing the
        // activity, so the page state survives.
        bt_float.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTaskToBack(true);
            }
        });

        reSetStatusBar();
        Intent intent = getIntent();
        Uri data = intent.getData();
        aRecive = new ApkRecive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("agreenProvince");
        // ApkRecive answers an "agreenProvince" broadcast by sending "LoadFinish" after a delay.
        registerReceiver(aRecive, filter);
        // With a deep link, the path is kept for initMainWebview. If the URI has no path, the
        // floating button is hidden.
        if (data != null) {
            path = data.getPath();
            Log.i("gamebox", "host = " + data.getHost() + " path = " + data.getPath() + " query = " + data.getQuery());
            if (path != null) {
                if (path.contains("details")) {
                }
            } else {
                bt_float.setVisibility(View.GONE);
            }
        }
        // Extras are read once here. onNewIntent reads them again when the running activity
        // receives a new intent.
        jumpLogin = getIntent().getStringExtra("jumpLogin");
        loginData = GBUtils.getString(this, "LoginData");
        subUid = getIntent().getStringExtra("subUid");
        appId = getIntent().getStringExtra("appId");
        if (!TextUtils.isEmpty(appId)) {
            Log.d("mainappId", appId);
        }
        mainLayout = findViewById(R.id.mainLayout);
        llWxLogin = findViewById(R.id.ll_wx_login);
        llWxLogin.setVisibility(View.GONE);
        llWxConfirm = findViewById(R.id.ll_wx_confirm);
        rlCheckConfirm = findViewById(R.id.rl_check_confirm);
        tvTitle = findViewById(com.qk.custom.R.id.tv_title);
        tvDialogMsg = findViewById(R.id.tv_dialog_msg);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm1 = findViewById(R.id.tv_confirm1);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvConfirm1.setOnClickListener(this);
        // 隐私协议
        if (!GBUtils.getString(this, "agreenProvince").equals("1")) {
            // When consent is missing, the dialog's confirm handler runs initSdk later, so the SDK
            // start below is skipped on this launch.
            showProviceDialogNew();
        }
        try {
            // Both Constant fields get the installed versionCode. initUrl compares the server's
            // version number against VERSION_CODE_UPDATE.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Constant.VERSION_CODE = packageInfo.versionCode;
            Constant.VERSION_CODE_UPDATE = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VersionInfo", "Failed to get package info", e);
        }

        // Consent was saved on an earlier launch: analytics starts first, then initSdk builds the
        // page and checks for updates.
        if (GBUtils.getString(this, "agreenProvince").equals("1")) {
            UMConfigure.setLogEnabled(false);
            UMConfigure.init(MainActivity.this, UMConfigure.DEVICE_TYPE_PHONE, null);
            //初始化SDK、主页面并检测更新
            initSdk();
            hotFix();
        }
        // Runs after initSdk, so the keys use whatever Constant.BOX_HOST holds at this moment.
        initCachedFiles();
    }

    public void DialogOne() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(com.qk.custom.R.drawable.ic_launcher);
        builder.setTitle("这是一个普通Dialog");
        builder.setMessage("你要点击哪一个按钮呢?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    private void initHostUrl() {
        // Picks the three API hosts from Constant.DEBUG. It must run before anything reads those
        // hosts, such as initCachedFiles or initMainWebview, for them to see these values.
        if (Constant.DEBUG) {
            Constant.BOX_HOST = "http://localapi.dev-host.example";
            Constant.GET_HOST = "http://localapi.dev-host.example";
            Constant.QQ_GAMR_HOST = "http://qq.game.dev-host.example";
        } else {
            Constant.BOX_HOST = "http://api.app-host.example";
            Constant.GET_HOST = "http://api.app-host.example";
            Constant.QQ_GAMR_HOST = "http://qq.game.app-host.example/";
        }
    }

    /**
     * Fetches the remote init data and applies it: login flags, share domain, theme, OAID
     * certificate and update state. Pass from = "checkUpdate" for a check the user asked for: a
     * newer version shows the dialog at once, otherwise a "latest version" toast appears. Any
     * other value shows the dialog only once the page has loaded. The "hasUpdate" setting written
     * here ("1" or "0") is read later by isLoaded().
     */
    public void initUrl(String from) {
        //设置默认主体颜色
        setTheme("07C160");
        NetUtil.getUrl(this, new QGCallBack() {
            @Override
            public void onSuccess(InitData data) {
                int accountLgStatus = data.getAccountLgStatus();
                // Stored as text, e.g. 2 becomes "2".
                GBUtils.saveString(MainActivity.this, "accountLgStatus", accountLgStatus + "");

                QGSdkUtils.saveString(MainActivity.this, "shareDomain", data.getShareDomain());

                GBUtils.saveString(MainActivity.this, "showAliPhoneLogin", "" + data.isShowAliPhoneLogin());
                // When one-key phone login is enabled, its "isLimited" and "oneKeyLoginTime"
                // settings are reset to "".
                if (data.isShowAliPhoneLogin()) {
                    GBUtils.saveString(MainActivity.this, "isLimited", "");
                    GBUtils.saveString(MainActivity.this, "oneKeyLoginTime", "");
                }
                setTheme(data.getAppAuthInfo().getTheme());
                // Certificate handling is skipped on emulators and when the response carries no
                // certificate.
                if (data.getOaidCert() != null && !QGSdkUtils.getIsEumlator(MainActivity.this)) {
                    String cache = GBUtils.getString(MainActivity.this, "certVersionNo");
                    String oaidCertFile = GBUtils.getString(MainActivity.this, "oaidCertFile");
                    if (!TextUtils.isEmpty(oaidCertFile)) {
                        // The file name is the text after the last '/' of the download URL, e.g.
                        // ".../cert/abc.pem" gives "abc.pem". A download starts only when no name
                        // is stored or the stored name differs.
                        String fileName = data.getOaidCert().getDownloadUrl().substring(data.getOaidCert().getDownloadUrl().lastIndexOf("/") + 1);
                        if (!oaidCertFile.equals(fileName)) {
                            getOaidCert(data.getOaidCert().getDownloadUrl());
                        }
                    } else {
                        getOaidCert(data.getOaidCert().getDownloadUrl());
                    }

                }
                // Missing version info, or an empty version number, records "hasUpdate" as "0".
                // The return on an empty number leaves the whole callback.
                if (data.getMaxVersionInfo() != null) {
                    if (TextUtils.isEmpty(data.getMaxVersionInfo().getAppVersionNo())) {
                        GBUtils.saveString(MainActivity.this, "hasUpdate", "0");
                        return;
                    }
                    // Integer.valueOf throws NumberFormatException if the server version is not an
                    // integer. Example: server "120" against installed 118 takes the update path;
                    // "118" takes the "already latest" path.
                    if (Integer.valueOf(data.getMaxVersionInfo().getAppVersionNo()) > Constant.VERSION_CODE_UPDATE) {
                        // The version fields and the dialog are handled on the UI thread because
                        // the dialog and the toast are UI work.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                versionName = data.getMaxVersionInfo().getAppVersionName();
                                appLink = data.getMaxVersionInfo().getAppLink();
                                Constant.appDownloadUrl = appLink;
                                size = data.getMaxVersionInfo().getSize();
                                GBUtils.saveString(MainActivity.this, "apkSize", size);
                                isFocus = data.getMaxVersionInfo().getIsFocus();
                                remark = data.getMaxVersionInfo().getRemark();
                                GBUtils.saveString(MainActivity.this, "hasUpdate", "1");
                                if (from.equals("checkUpdate")) {
                                    initUpdate(isFocus.equals("1") ? true : false, remark, appLink, versionName, size, from);
                                } else {
                                    // For an automatic check the dialog appears now if the page is
                                    // ready; otherwise one delayed check is scheduled.
                                    if (isLoaded) {
                                        if (!TextUtils.isEmpty(isFocus)) {
                                            initUpdate(isFocus.equals("1") ? true : false, remark, appLink, versionName, size, "");
                                        }
                                    } else {
                                        // The timer first fires after 2 s, and that first run
                                        // cancels the timer, so the 1 s period never repeats. If
                                        // the page is still not loaded by then, this path shows
                                        // nothing; isLoaded() can show the dialog later because
                                        // "hasUpdate" is already "1".
                                        Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        timer.cancel();
                                                        if (isLoaded) {
                                                            if (!TextUtils.isEmpty(isFocus)) {
                                                                initUpdate(isFocus.equals("1") ? true : false, remark, appLink, versionName, size, "");
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }, 2000, 1000);
                                    }
                                }
                            }
                        });
                    } else {
                        // When there is no newer version, only a manual check shows the toast; the
                        // automatic check stays silent.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (from.equals("checkUpdate")) {
                                    Toast.makeText(MainActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        GBUtils.saveString(MainActivity.this, "hasUpdate", "0");
                    }
                } else {
                    GBUtils.saveString(MainActivity.this, "hasUpdate", "0");
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e("initdataFailed", error);
            }

            @Override
            public void onSuccess(String data) {

            }
        });
    }

    /**
     * Downloads the OAID certificate from the given URL. On success it runs MiitHelper again and
     * stores the reported OAID in Constant.OAID; a failure is ignored.
     */
    private void getOaidCert(String cert) {
        NetUtil.getOaidCert(MainActivity.this, cert, new QGCallBack() {
            @Override
            public void onSuccess(String data) {
                MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                    @Override
                    public void onIdsValid(String oaid, String vaid, String aaid) {
                        Log.d("gamebox", "oaid: " + oaid + "   vaid: " + vaid + "   aaid:" + aaid);
                        Constant.OAID = oaid;
                    }
                });
                miitHelper.getDeviceIds(MainActivity.this);
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onSuccess(InitData data) {

            }
        });
    }

    // 设置theme
    private void setTheme(String colortheme) {
        // Turns a hex color without '#' into a theme index 0-5, stores the index and the
        // "#"-prefixed color in Constant and in settings, then picks the dialog button drawable.
        // Example: "6633CC" gives theme 1, "#6633CC" and the purple drawable. An unknown string
        // leaves Constant untouched, so the drawable follows the theme already set. A null
        // argument makes the string switch throw NullPointerException.
        int i = -1;
        switch (colortheme) {
            case "1CC1FA":
                i = 0;
                break;
            case "6633CC":
                i = 1;
                break;
            case "07C160":
                i = 2;
                break;
            case "404A4C":
                i = 3;
                break;
            case "FC4C29":
                i = 4;
                break;
            case "FF7E0C":
                i = 5;
                break;
            default:
                i = -1;
        }
        switch (i) {
            case 0:
                Constant.theme = 0;
                Constant.themecolor = "#1CC1FA";
                saveTheme("0", "#1CC1FA");
                break;
            case 1:
                Constant.theme = 1;
                Constant.themecolor = "#6633CC";
                saveTheme("1", "#6633CC");
                break;
            case 2:
                Constant.theme = 2;
                Constant.themecolor = "#07C160";
                saveTheme("2", "#07C160");
                break;
            case 3:
                Constant.theme = 3;
                Constant.themecolor = "#404A4C";
                saveTheme("3", "#404A4C");
                break;
            case 4:
                Constant.theme = 4;
                Constant.themecolor = "#FC4C29";
                saveTheme("4", "#FC4C29");
                break;
            case 5:
                Constant.theme = 5;
                Constant.themecolor = "#FF7E0C";
                saveTheme("5", "#FF7E0C");
                break;
        }
        // Any index outside 0-4, index 5 included, falls through to the orange drawable.
        int resId = R.drawable.shape_dialog_button_right_bg_blue;
        if (Constant.theme == 0) {
            resId = R.drawable.shape_dialog_button_right_bg_blue;
        } else if (Constant.theme == 1) {
            resId = R.drawable.shape_dialog_button_right_bg_purple;
        } else if (Constant.theme == 2) {
            resId = R.drawable.shape_dialog_button_right_bg_green;
        } else if (Constant.theme == 3) {
            resId = R.drawable.shape_dialog_button_right_bg_black;
        } else if (Constant.theme == 4) {
            resId = R.drawable.shape_dialog_button_right_bg_red;
        } else {
            resId = R.drawable.shape_dialog_button_right_bg_orange;
        }
        tvConfirm1.setBackgroundResource(resId);
        tvConfirm.setBackgroundResource(resId);
    }

    /**
     * Saves under the keys "theme" and "themecolor", next to the Constant fields that setTheme
     * sets.
     */
    private void saveTheme(String theme, String themeColor) {
        GBUtils.saveString(MainActivity.this, "theme", theme);
        GBUtils.saveString(MainActivity.this, "themecolor", themeColor);
    }


    public String getVersionName() {
        return versionName;
    }

    /**
     * Shows the update dialog. A non-forced prompt with from = "" appears at most once per
     * calendar day, and no second dialog opens while one is showing. An optional update also
     * starts a silent Wi-Fi pre-download. The dialog size depends on device type and orientation.
     */
    private void initUpdate(boolean forced, String remark, String link, String versionName, String size, String from) {
        if (!forced && "".equals(from)) {
            String updatetime = GBUtils.getString(MainActivity.this, "updateShowTime");
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the +1: March 7 gives "3-7". Today's date is
            // saved before the comparison, so the first call of a day passes and later calls that
            // day return. A forced update, or from = "checkUpdate", skips this check.
            String time = calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DATE);
            GBUtils.saveString(MainActivity.this, "updateShowTime", time);
            if (time.equals(updatetime)) {
                return;
            }
        }
        if (builder != null && builder.isShowing()) {
            return;
        }
        // One file per version, e.g. versionName "2.3.1" gives "lanlabex_v2.3.1.apk", so an
        // earlier complete download of that version passes downloadApk's size check and is not
        // fetched again.
        mApkFile = new File(getExternalCacheDir(), "lanlabex_v" + versionName + ".apk");
        // Optional updates are fetched quietly while the dialog is shown. Forced ones wait for the
        // user to start the download.
        if (!forced) {
            downloadApk(size);
        }
        builder = new UpdateDialog.Builder(MainActivity.this);
        final BaseDialog dialog = builder.create();
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Tablets get 50%×45% of the screen (80%×60% on an emulator), landscape phones 33%×51%,
        // portrait phones 80%×51%. Example: a 1080×2340 portrait phone gets 864×1193 px.
        if (CheckUtils.isPad() || CheckUtils.isTablet(MainActivity.this) || CheckUtils.isPad(MainActivity.this)) {
            if (QGSdkUtils.getIsEumlator(MainActivity.this)) {
                dialog.setWidth((int) (width * 0.8));
                dialog.setHeight((int) (height * 0.6));
            } else {
                dialog.setWidth((int) (width * 0.5));
                dialog.setHeight((int) (height * 0.45));
            }
        } else {
            if (width > height) {
                dialog.setWidth((int) (width * 0.33));
                dialog.setHeight((int) (height * 0.51));
            } else {
                dialog.setWidth((int) (width * 0.80));
                dialog.setHeight((int) (height * 0.51));
            }
        }

        builder.setForceUpdate(forced)
                .setVersionName("大小:" + size)
                .setVersion(versionName)
                .setUpdateLog(remark)
                .setUpdateVersion("版本" + versionName + "更新日志")
                .setDownloadUrl(link)
                .setSize(size)
                .show();
    }

    /**
     * Asks the current update dialog to start its download. builder must already have been set by
     * initUpdate.
     */
    public void startDownload1() {
        builder.setStartDownload();
    }

    public void showUpdateDialog() {
        new MenuDialog.Builder(this)
                .setAutoDismiss(true)
                .show();
    }

    /**
     * The visible download path: it posts a progress notification and launches the installer when
     * done.
     */
    public void startDownload() {
        downloadApkBackground(true);
    }

    /**
     * Silent pre-download, done only on Wi-Fi (getNetWorkState returns 2). If the file already
     * exists, it is kept when its size reaches the size the server announced.
     */
    public void downloadApk(String size) {
        if (MainActivity.getNetWorkState(this) != 2) {
            return;
        }
        String apkSize = GBUtils.getString(this, "apkSize");
        if (mApkFile.exists()) {
            // apkSize must look like "<number><one char>Mb": "12.5 Mb" has "Mb" at index 5,
            // substring(0, 4) is "12.5", and a 13,107,200-byte file is 12.5 MB, so nothing is
            // downloaded. Text without "Mb" makes substring throw.
            int unitIndex = apkSize.indexOf("Mb");
            double sizeMb = Double.parseDouble(apkSize.substring(0, unitIndex - 1));
            double fileMb = (double) mApkFile.length() / 1024 / 1024;
            Log.e("apksize", fileMb + "");
            if (fileMb >= sizeMb) {
                return;
            }
        }
        // The URL comes from the appLink field, not from the size parameter. A failed download
        // deletes the partial file, so the next attempt starts fresh.
        EasyHttp.download(MainActivity.this).method(HttpMethod.GET).file(mApkFile).url(appLink)
                .listener(new OnDownloadListener() {
                    @Override
                    public void onDownloadStart(File file) {
                    }

                    @Override
                    public void onDownloadProgressChange(File file, int progress) {
                        Log.e("onDownloadProgress", progress + "%");
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        GBUtils.saveString(MainActivity.this, "update", "1");
                        Log.e("onDownloadSuccess", "success");
                    }

                    @Override
                    public void onDownloadFail(File file, Throwable throwable) {
                        Log.e("onDownloadFail", "failed");
                        file.delete();
                    }

                    @Override
                    public void onDownloadEnd(File file) {
                    }
                }).start();
    }

    public void requestPermission() {
        // From API 26 on, opens the "install unknown apps" settings page for this package with
        // request code 206; on older versions it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            startActivityForResult(intent, 206);
        }
    }

    /**
     * Downloads mApkFile from appLink while updating one notification, then opens the package
     * installer. The install argument is not read.
     */
    private void downloadApkBackground(boolean install) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // The notification id is the app's uid, so every progress and success update replaces the
        // same notification.
        int notifyId = getApplicationInfo().uid;
        // 设置通知渠道
        String channelId = "";
        // API 26 and later require a channel. It is created with low importance and with lights,
        // vibration and sound turned off. Below 26, channelId stays "" and NotificationCompat does
        // not use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            String id = getString(R.string.update_notification_channel_id);
            // 用户可以看到的通知渠道的名字
            String name = getString(R.string.update_notification_channel_name);
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            // 关闭通知出现时的闪光灯
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            channelId = channel.getId();
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setWhen(System.currentTimeMillis())  // 设置显示的时间
                .setContentTitle(getString(com.qq.e.R.string.app_name)) // 设置标题
                .setSmallIcon(com.qk.custom.R.drawable.ic_launcher) // 设置通知小 ICON
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), com.qk.custom.R.drawable.ic_launcher))
                .setDefaults(8)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setPriority(Notification.PRIORITY_DEFAULT);
        EasyHttp.download(MainActivity.this).method(HttpMethod.GET).file(mApkFile).url(appLink)
                .listener(new OnDownloadListener() {
                    @Override
                    public void onDownloadStart(File file) {
                    }

                    @Override
                    public void onDownloadProgressChange(File file, int progress) {
                        Log.e("onDownloadProgress", progress + "%");
                        // Example: progress 42 shows the "running" text formatted with 42 and a
                        // 42/100 bar. The notification is ongoing, so it cannot be swiped away
                        // mid-download.
                        notificationManager.notify(
                                notifyId,
                                notificationBuilder
                                        .setContentText(String.format(getString(R.string.update_status_running), progress))
                                        .setProgress(100, progress, false)
                                        .setAutoCancel(false)
                                        .setOngoing(true)
                                        .build()
                        );
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        GBUtils.saveString(MainActivity.this, "update", "1");
                        Log.e("onDownloadSuccess", "success");
                        // On success, the bar is shown full, tapping opens the installer, and the
                        // notification is no longer ongoing. The installer is also launched at
                        // once.
                        notificationManager.notify(
                                notifyId,
                                notificationBuilder
                                        .setContentText(String.format(getString(R.string.update_status_successful), 100))
                                        .setProgress(100, 100, false)
                                        .setContentIntent(PendingIntent.getActivity(MainActivity.this, 1, getInstallIntent(), 1))
                                        .setAutoCancel(true)
                                        .setOngoing(false)
                                        .build()
                        );
                        startActivity(getInstallIntent());

                    }

                    @Override
                    public void onDownloadFail(File file, Throwable throwable) {
                        Log.e("onDownloadFail", "failed");
                        file.delete();
                    }

                    @Override
                    public void onDownloadEnd(File file) {
                    }
                }).start();
    }

    private Intent getInstallIntent() {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 增加动态文件访问权限，解析apk
            uri = FileProvider.getUriForFile(this, AppConfig.getPackageName() + ".fileprovider", mApkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mApkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate; see aRecive.
        super.onDestroy();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        unregisterReceiver(aRecive);
    }

    public void exitApp() {
        // Sends {"action":"exitApp"} to the bridge. jsInfter is created in initMainWebview, so
        // before initSdk has run this call throws NullPointerException.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "exitApp");
            jsInfter.callAndroidFunction(jsonObject.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //初始化小游戏服务
    public void initMiniGameSDK() {
        // Initialises the mini-game SDK, then configures its login manager. loginUseOauth picks
        // either OAuth login or an explicit open app id.
        MiniSDK.init(this);
        if (loginUseOauth) {
            OpenSdkLoginManager.init(new OpenSdkConfig.Builder()
                    .setUseOauth(true)
                    .build(this));
        } else {
            OpenSdkLoginManager.init(new OpenSdkConfig.Builder()
                    .setUseOauth(false)
                    .setWxOpenAppId("YOUR_WX_OPEN_APP_ID")
                    .build(this));
        }

    }


    //初始化移动安全联盟,获取OAID
    public void initMsa(Application application) {
        // Starts MiitHelper for the given application; its onIdsValid callback stores the OAID in
        // Constant.OAID. Any exception is logged and not rethrown, so startup goes on without an
        // OAID.
        try {
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {

                @Override
                public void onIdsValid(String oaid, String vaid, String aaid) {
                    Log.d("gamebox", "oaid: " + oaid + "   vaid: " + vaid + "   aaid:" + aaid);
                    Constant.OAID = oaid;
                }

            });
            miitHelper.getDeviceIds(application);
        } catch (Exception e) {
            Log.e("gamebox", "init MSA  Erro: " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Handles permission results for the QR camera and storage requests. A camera grant opens the
     * scanner. Any denial is recorded by saving "requestPermissions" as "0", and an empty result
     * array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        //调用视频
        if (grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].contains(Manifest.permission.CAMERA)) {
                    callQRCamera(this);
                } else if (permissions[1].contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                        GBUtils.saveString(MainActivity.this, "requestPermissions", "0");
                    }
                }
            } else {
                //权限拒绝
                GBUtils.saveString(MainActivity.this, "requestPermissions", "0");
                if (permissions[0].contains(Manifest.permission.CAMERA)) {

                }
            }
        } else {
            //权限拒绝
            GBUtils.saveString(MainActivity.this, "requestPermissions", "0");
        }
    }

    public void callQRCamera(Activity activity) {
        // Opens the scanner with request code 10009; onActivityResult passes its result on to the
        // page.
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 10009);
    }

    /**
     * 重新设置状态栏
     */
    public void reSetStatusBar() {
        //设置窗口flags
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Lays content behind the status and navigation bars, hides the navigation bar, makes the
        // status bar transparent and, on API 28 and later, lets content extend into the display
        // cutout along the short edges.
        attributes.flags = attributes.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attributes);

        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        View decorView = window.getDecorView();
        //让应用的主体内容占用系统状态栏和导航栏的空间，并隐藏导航栏
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
        //状态栏设置为透明
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the page draw under a notch. The page learns the notch height from
            // the statusBarHeight URL parameter set in initMainWebview.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

    }

    public void initCachedFiles() {
        // Keys repeat the exact remote URL, including query strings such as "?2.0", so a lookup
        // has to use the full URL as the page requests it.
        cachedFilesCss.put(Constant.BOX_HOST + "static/framework7/dist/css/framework7.min.css", "www/css/framework7.min.css");
        cachedFilesCss.put(Constant.BOX_HOST + "static/js/layerMobile/need/layer.css?2.0", "www/css/layer.css");
        cachedFilesJs.put(Constant.BOX_HOST + "static/js/zepto.min.js", "www/js/zepto.min.js");
        cachedFilesJs.put(Constant.BOX_HOST + "static/js/layerMobile/layer.js", "www/js/layer.js");
        cachedFilesJs.put(Constant.BOX_HOST + "static/framework7/dist/js/framework7.min.js", "www/js/framework7.min.js");
    }

    /**
     * Resolves the channel code, starts AppLog, builds the home page URL, configures both WebViews
     * and the bridge, arms the splash error timer and loads the page. It runs from initSdk, and
     * the bridge it creates is what exitApp, showLoginPopWindow and the other JS helpers rely on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initMainWebview() {
        String deviceId = GBUtils.deviceUniqueId(this);
        Log.e("gameBox", "deviceId: " + deviceId);

        mainWebview = findViewById(GBUtils.getResId(MainActivity.this, "R.id.mainWebview"));
        wifiListLoading = findViewById(GBUtils.getResId(MainActivity.this, "R.id.wifi_list_loading_icon"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebview, true);
        }
        // Channel priority: the HumeSDK channel first, then the channel block read from this APK
        // file, then GBUtils.initChannelID as the fallback.
        String channelId = HumeSDK.getChannel(MainActivity.this);
        ChannelInfo channelInfo = ChannelReader.get(new File(getPackageCodePath()));
        String pageUrl;
        channelCode = GBUtils.initChannelID(MainActivity.this);
        if (!TextUtils.isEmpty(channelId)) {
            Log.e("channelInfo", channelId);
            channelCode = channelId;
            Constant.CHANNEL_ID = channelId;
        } else {
            if (channelInfo != null) {
                try {
                    String channel = channelInfo.getChannel();
                    if (TextUtils.isEmpty(channel)) {
                        Map extraInfo = channelInfo.getExtraInfo();
                        Gson gson = new Gson();
                        String extraInfoJson = gson.toJson(extraInfo);
                        if (!TextUtils.isEmpty(extraInfoJson)) {
                            Log.e("channelInfoBytes", extraInfoJson);
                        } else {
                            Log.e("channelInfoBytes", "extraInfo信息为空");
                        }
                        // The extra entry "c" holds encrypted JSON. Spaces are turned back into
                        // '+' before decryption, and the decrypted JSON must contain
                        // "channelCode". Any failure in this block is rethrown as
                        // RuntimeException, which stops the activity.
                        String cInfo = (String) extraInfo.get("c");
                        if (!TextUtils.isEmpty(cInfo)) {
                            Log.e("channelInfoBytes", cInfo);
                            cInfo = cInfo.replace(" ", "+");
                            cInfo = QGSdkUtils.decryptAES(cInfo, "YOUR_CHANNEL_AES_KEY");
                            Log.e("channelInfoBytes", cInfo);
                            JSONObject jsonObject = new JSONObject(cInfo);
                            Constant.CHANNEL_ID = jsonObject.getString("channelCode");
                            channelCode = jsonObject.getString("channelCode");
                        } else {
                            Log.e("channelInfoBytes", "c信息为空");
                        }

                    } else {
                        channel = channel.replace(" ", "+");
                        // Keeps the text between the first '=' and the last character, e.g.
                        // "x=ABCD;" gives "ABCD". That text is decrypted and parsed for
                        // "channelCode" in the same way as the extra entry.
                        String substring = channel.substring(channel.indexOf("=") + 1, channel.length() - 1);
                        substring = QGSdkUtils.decryptAES(substring, "YOUR_CHANNEL_AES_KEY");
                        JSONObject jsonObject = new JSONObject(substring);
                        Constant.CHANNEL_ID = jsonObject.getString("channelCode");
                        channelCode = jsonObject.getString("channelCode");
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                // With no channel block in the APK, the code from GBUtils.initChannelID is used
                // for both channelCode and Constant.CHANNEL_ID.
                channelCode = GBUtils.initChannelID(MainActivity.this);
                Constant.CHANNEL_ID = GBUtils.initChannelID(MainActivity.this);
            }
        }
        Log.e("channelCode", channelCode);
        //抖音统计
        initRange();
        String pageEnd = "";
        // Example result: BOX_HOST +
        // "/app/index?manageUid=1&productCode=P&channelCode=C&theme=pointRecommand&statusBarHeight=H&deviceId=D".
        // Below, "&callAuth=1", "&cps_id=..." and "&playQQGame=..." may be appended.
        pageUrl = Constant.BOX_HOST + "/app/index?manageUid=1&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + channelCode + "&theme=" + "pointRecommand" + "&statusBarHeight=";
        if (GBUtils.hasNotchScreen(MainActivity.this)) {
            pageUrl += GBUtils.getInstance(). getNotchHeigth(MainActivity.this) + pageEnd + "&deviceId=" + deviceId;
        } else {
            pageUrl += GBUtils.getInstance(). getNotchHeigth(MainActivity.this) + pageEnd + "&deviceId=" + deviceId;

        }
        if (!path.equals("")) {
            // A deep-link path containing "authlogin" asks the page to start authorisation by
            // adding callAuth=1.
            if (path.contains("authlogin")) {
                pageUrl += "&callAuth=1";
            }
        }
        pageUrl += "&cps_id=" + GBUtils.getMetaData(this, "UMENG_CHANNEL");
        // When an appId arrived in the intent, the page is asked to launch that mini game, and the
        // "shorCutAppId" setting is emptied.
        if (!TextUtils.isEmpty(appId)) {
            //唤醒小游戏参数
            pageUrl += "&playQQGame=" + appId;

            //清除appId
            GBUtils.saveString(MainActivity.this, "shorCutAppId", "");
        }
        Log.e("gameBox", "mainURL: " + pageUrl);
        // Adds a ",QuickBrowserAndroid" token to the default user agent for every request from the
        // main WebView.
        mainWebview.getSettings().setUserAgentString(mainWebview.getSettings().getUserAgentString() + ",QuickBrowserAndroid");
        mainWebview.getSettings().setJavaScriptEnabled(true);
        mainWebview.getSettings().setSupportZoom(false);
        mainWebview.getSettings().setBuiltInZoomControls(false);
        mainWebview.getSettings().setDomStorageEnabled(true);
        // Both WebViews share a "webcache" folder inside the external cache directory, created
        // here if it does not exist.
        String cacheDirPath = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/webcache";
        File cacheFile = new File(cacheDirPath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();

        }
        mainWebview.getSettings().setAppCachePath(cacheDirPath);
        mainWebview.getSettings().setDatabaseEnabled(true);
        mainWebview.getSettings().setAllowFileAccess(true);
        mainWebview.getSettings().setAppCacheEnabled(true);
        mainWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebview.setHorizontalScrollBarEnabled(false);
        mainWebview.setVerticalScrollBarEnabled(false);
        mainWebview.getSettings().setTextZoom(100);
        mainWebview.setWebChromeClient(new MyH5WebviewChromeClient());
        mainWebview.setWebViewClient(new MyH5WebviewClient());
        mainWebview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The secondary WebView, which has zoom turned on, handles payment pages through
        // MyWebviewClient.
        otherWebview = findViewById(GBUtils.getResId(MainActivity.this, "R.id.otherWebview"));
        otherWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        otherWebview.getSettings().setJavaScriptEnabled(true);
        otherWebview.getSettings().setDomStorageEnabled(true);
        otherWebview.getSettings().setDatabaseEnabled(true);
        otherWebview.getSettings().setAllowFileAccess(true);
        otherWebview.getSettings().setAppCacheEnabled(true);
        otherWebview.getSettings().setSupportZoom(true);
        otherWebview.getSettings().setAppCachePath(cacheDirPath);  //设置  Application Caches 缓存目录
        otherWebview.getSettings().setBuiltInZoomControls(true);
        otherWebview.setWebViewClient(new MyWebviewClient());
        // One bridge instance knows both WebViews and this activity. It is registered as "JObject"
        // only on the main WebView, and MyH5WebviewClient later adds or removes it per URL.
        jsInfter = new QuickJsInterface();
        jsInfter.setWebviewObject(mainWebview);
        jsInfter.setOtherWebview(otherWebview);
        //传入Activity
        jsInfter.setMainActivity(MainActivity.this);
        //注册
        mainWebview.addJavascriptInterface(jsInfter, "JObject");

        //注册全局webview
        GBUtils.getInstance().setWebviewObject(mainWebview);
        erroLayout = findViewById(GBUtils.getResId(MainActivity.this, "R.id.qg_web_load_erro_layout"));
        qg_web_load_erro_retry = findViewById(GBUtils.getResId(MainActivity.this, "R.id.qg_web_load_erro_retry"));

        splashImage = findViewById(GBUtils.getResId(MainActivity.this, "R.id.splashImage"));
        rl_splash = findViewById(GBUtils.getResId(MainActivity.this, "R.id.rl_splash"));
        // The error timer is armed only for a plain launch with consent saved. Delays: 0 if the
        // page has already loaded, 6000 ms on a validated network, 3000 ms when the network is
        // connected but not validated or not connected at all.
        if (path.equals("") && GBUtils.getString(this, "agreenProvince").equals("1")) {
            if (isConnected(this)) {
                if (isNetworkOnline(this)) {
                    if (isLoaded) {
                        GBUtils.startErroTimeCount(this, rl_splash, erroLayout, 0);
                    } else {
                        GBUtils.startErroTimeCount(this, rl_splash, erroLayout, 6000);
                    }

                } else {
                    GBUtils.startErroTimeCount(this, rl_splash, erroLayout, 3000);
                }
            } else {
                GBUtils.startErroTimeCount(this, rl_splash, erroLayout, 3000);
            }
        }

        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the current page when the network is available; otherwise it keeps
                // the error layout and shows a toast.
                if (GBUtils.isNetAvailable(MainActivity.this)) {
                    mainWebview.reload();
                    wifiListLoading.setVisibility(View.VISIBLE);
                } else {
                    wifiListLoading.setVisibility(View.GONE);
                    erroLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(MainActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_LONG).show();
                }
            }
        });
        mainWebview.loadUrl(pageUrl);
    }

    private void initRange() {
        //抖音范围统计
        InitConfig config = new InitConfig(Constant.TOUTIAO_APPID, channelCode);
        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        AppLog.setEncryptAndCompress(true);
        AppLog.init(this, config);
        AppLog.start();
    }


    /**
     * Shows the privacy dialog. Cancel finishes the activity; exitApp is called only when the
     * bridge exists, and it does not exist before consent, so on a first launch cancel simply
     * finishes.
     */
    private void showProviceDialogNew() {
        privanceDialog = new PrivaceDialog_New.Builder(this);
        privanceDialog.setOnClickListener(new PrivaceDialog_New.Builder.OnClick() {
            @Override
            public void onCancelClick() {
                finish();
                if (jsInfter != null) {
                    exitApp();
                }
            }

            @Override
            public void onConfirmClick(String data) {
                // Confirm starts analytics, saves "agreenProvince" as "1" so later launches skip
                // the dialog, and then runs initSdk. Every API-level branch does the same thing.
                UMConfigure.setLogEnabled(false);
                UMConfigure.init(MainActivity.this, UMConfigure.DEVICE_TYPE_PHONE, null);
                GBUtils.saveString(MainActivity.this, "agreenProvince", "1");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    initSdk();

                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    initSdk();
                } else {
                    initSdk();
                }

            }
        });
        privanceDialog.show();
    }

    /**
     * With empty data, asks for phone-state permission if it is missing, then for storage. After
     * the storage callback it runs initSdk and, once the page has loaded, hides the splash and
     * runs initUrl("autoCheck"). Non-empty data does nothing.
     */
    private void requestPermission1(String data) {
        if (TextUtils.isEmpty(data) || "".equals(data)) {
            int READ_PHONE_STATE = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
            //判断是否获取权限 -1为没获取 0为获取
            if (READ_PHONE_STATE == PackageManager.PERMISSION_DENIED) {
                PermissionsUtlis.phoneStatePermissisons(MainActivity.this, Manifest.permission.READ_PHONE_STATE, new PermissisonsListener() {
                    @Override
                    public void Permissisons(boolean Permissison) {
                        // Above API 29, MANAGE_EXTERNAL_STORAGE is requested; on older versions
                        // the storage group is requested. The callback continues whether or not
                        // the permission was granted.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            PermissionsUtlis.cunChuPermissisons(MainActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE, new PermissisonsListener() {
                                @Override
                                public void Permissisons(boolean Permissison) {
                                    initSdk();
                                    if (isLoaded) {
                                        rl_splash.setVisibility(View.GONE);
                                        initUrl("autoCheck");
                                    } else {
                                        // Same one-shot check as in initUrl: it runs once after 2
                                        // s, and if the page still has not loaded, initUrl is not
                                        // called from here.
                                        Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isLoaded) {
                                                            rl_splash.setVisibility(View.GONE);
                                                            erroLayout.setVisibility(View.GONE);
                                                            initUrl("autoCheck");
                                                        }
                                                        timer.cancel();
                                                    }
                                                });
                                            }
                                        }, 2000, 1000);
                                    }
                                }
                            });
                        } else {
                            PermissionsUtlis.cunChuPermissisons(MainActivity.this, Permission.Group.STORAGE, new PermissisonsListener() {
                                @Override
                                public void Permissisons(boolean Permissison) {
                                    initSdk();
                                    if (isLoaded) {
                                        rl_splash.setVisibility(View.GONE);
                                        initUrl("autoCheck");
                                    } else {
                                        Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isLoaded) {
                                                            rl_splash.setVisibility(View.GONE);
                                                            erroLayout.setVisibility(View.GONE);
                                                            initUrl("autoCheck");
                                                        }
                                                        timer.cancel();
                                                    }
                                                });
                                            }
                                        }, 2000, 1000);
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Phone state is already granted, so the flow goes straight to the storage
                // request, with the same follow-up steps.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    PermissionsUtlis.cunChuPermissisons(MainActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE, new PermissisonsListener() {
                        @Override
                        public void Permissisons(boolean Permissison) {
                            //权限回调
                            initSdk();
                            if (isLoaded) {
                                rl_splash.setVisibility(View.GONE);
                                initUrl("autoCheck");
                            } else {
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isLoaded) {
                                                    rl_splash.setVisibility(View.GONE);
                                                    erroLayout.setVisibility(View.GONE);
                                                    initUrl("autoCheck");
                                                }
                                                timer.cancel();
                                            }
                                        });
                                    }
                                }, 2000, 1000);
                            }

                        }
                    });
                } else {
                    PermissionsUtlis.cunChuPermissisons(MainActivity.this, Permission.Group.STORAGE, new PermissisonsListener() {
                        @Override
                        public void Permissisons(boolean Permissison) {
                            //权限回调
                            initSdk();
                            if (isLoaded) {
                                rl_splash.setVisibility(View.GONE);
                                initUrl("autoCheck");
                            } else {
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isLoaded) {
                                                    rl_splash.setVisibility(View.GONE);
                                                    erroLayout.setVisibility(View.GONE);
                                                    initUrl("autoCheck");
                                                }
                                                timer.cancel();
                                            }
                                        });
                                    }
                                }, 2000, 1000);
                            }

                        }
                    });
                }

            }
        }
    }

    /**
     * Reacts to the "agreenProvince" broadcast by sending "LoadFinish" after a delay: 1 s and
     * hiding the error layout if the page has loaded, 5 s otherwise. onReceive runs on the main
     * thread, so each new Handler posts to the main looper.
     */
    class ApkRecive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLoaded) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("LoadFinish");
                        sendBroadcast(intent);
                        erroLayout.setVisibility(View.GONE);
                    }
                }, 1000);

            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("LoadFinish");
                        sendBroadcast(intent);
                    }
                }, 5000);
            }
        }
    }

    private class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading22:  " + url);
            //跳转到微信客户端支付
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // If no app handles the pay URL, a toast explains that and the secondary view is
                // left as it is.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // After a successful hand-off, the secondary view is blanked and hidden and the
                // page is told through callJsWXOpend with the same URL.
                otherWebview.loadUrl("");
                otherWebview.setVisibility(View.INVISIBLE);
                //调用js
                jsInfter.callJsWXOpend(url);
            } else if (url.contains("work.weixin.qq.com/kfid")) {
            } else {
                Map extraHeaders = new HashMap();
                extraHeaders.put("Referer", Constant.BOX_HOST);
                view.loadUrl(url, extraHeaders);

            }
            return true;
        }
    }

    private class MyH5WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading:  " + url);
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.") || url.startsWith("https://myclient.alipay")) {//支付宝支付
                Log.e("gamebox", "启动支付宝");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // If no app takes the alipay URL, a dialog offers to open the client download
                    // page in a browser.
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {// 添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {// 处理确定按钮点击事件

                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
            } else if (url.startsWith("https://wx.tenpay")) {

                Map extraHeaders = new HashMap();
                extraHeaders.put("Referer", Constant.DEFAULT_REFERER);
                Log.d("gamebox", "Refr:  " + extraHeaders.get("Referer").toString());
                mainWebview.getSettings().setJavaScriptEnabled(true);
                otherWebview.loadUrl(url, extraHeaders);

            } else {
                if (isAppHostUrl(url)) {
                    view.addJavascriptInterface(jsInfter, "JObject");
                } else {
                    view.removeJavascriptInterface("JObject");
                }
                Map extraHeaders = new HashMap();
                extraHeaders.put("Referer", Constant.BOX_HOST);
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (!url.contains(Constant.BOX_HOST)) {
                url.contains(".png");
            }
            Log.i("Console", "onLoadResource url=" + url);
            super.onLoadResource(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // If there is no validated internet connection when a page starts, the error layout is
            // shown at once.
            if (isNetworkOnline(MainActivity.this)) {
                // 判断是否含有网络

            } else {
                // 判断不含网络
                erroLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * After each page finishes: sends the channel code to the page, replays saved login JSON
         * and clears the "LoginData" setting, then runs the JS function that jumpLogin asks for.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setChannelCode();

            Log.e("loadUrl", url);
            if (!TextUtils.isEmpty(loginData)) {
                try {
                    JSONObject jsonObject = new JSONObject(loginData);
                    callJsFunc(jsonObject);
                    GBUtils.saveString(MainActivity.this, "LoginData", "");
                } catch (JSONException e) {
                    // Login text that is not valid JSON is rethrown as RuntimeException.
                    throw new RuntimeException(e);
                }
            }
            if (!TextUtils.isEmpty(jumpLogin)) {
                if (jumpLogin != null) {
                    if (jumpLogin.equals("fromShortCut")) {
                        executeJs("checkLogined()");
                    }
                    if (jumpLogin.equals("checkRealName")) {
                        executeJs("checkRealName()");
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Only ERR_INTERNET_DISCONNECTED shows the error layout and broadcasts "LoadFinish"; other
         * errors just reset isNetError and are logged.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 这里进行无网络或错误处理
                int errorCode = error.getErrorCode();
                String errorMessage = error.getDescription().toString();
                if (errorMessage.contains("ERR_INTERNET_DISCONNECTED")) {
                    isNetError = true;
                    erroLayout.setVisibility(View.VISIBLE);
                    Intent intent = new Intent("LoadFinish");
                    sendBroadcast(intent);
                } else {
                    isNetError = false;
                }
                Log.i("CustomWebViewClient", "onReceivedError  errorCode : " + errorCode + " errorMessage : " + errorMessage);
            }
        }

        /**
         * Serves files from assets/localsource instead of the network when the last URL segment
         * matches an asset name, ignoring case. Example: ".../js/layer.js" matches "layer.js" and
         * is returned as application/x-javascript, while "layer.css?2.0" does not match because
         * the query stays in the segment. The MIME type is chosen by the asset name containing
         * .png, .css, .js or .gif. Any exception falls back to a normal network load.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            try {
                // 用assets/localsource下的同名文件替换网络资源
                String localsource = "localsource";

                String[] fileNamesArray = GBUtils.getFileNamesArray(MainActivity.this, localsource);
                if (fileNamesArray.length != 0) {
                    String[] name = url.split("/");
                    for (int i = 0; i < fileNamesArray.length; i++) {
                        if (name[name.length - 1].equalsIgnoreCase(fileNamesArray[i])) {

                            if (fileNamesArray[i].contains(".png")) {//替换
                                return new WebResourceResponse("image/png", "utf-8", getBaseContext().getAssets().open(localsource + "/" + fileNamesArray[i]));
                            } else if (fileNamesArray[i].contains(".css")) {//替换
                                return new WebResourceResponse("text/css", "utf-8", getBaseContext().getAssets().open(localsource + "/" + fileNamesArray[i]));
                            } else if (fileNamesArray[i].contains(".js")) {//替换
                                return new WebResourceResponse("application/x-javascript", "utf-8", getBaseContext().getAssets().open(localsource + "/" + fileNamesArray[i]));
                            } else if (fileNamesArray[i].contains(".gif")) {//替换
                                return new WebResourceResponse("image/gif", "utf-8", getBaseContext().getAssets().open(localsource + "/" + fileNamesArray[i]));
                            }
                        }
                    }
                } else {
                    Log.e("gamebox", "未导入assets资源");
                }
            } catch (Exception e) {
            }
            return super.shouldInterceptRequest(view, url);
        }
    }
    /**
     * True when the URL's host equals the host of BOX_HOST or GET_HOST, ignoring case. A URL
     * without a host, such as "about:blank", returns false.
     */
    public static boolean isAppHostUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(String.valueOf(Constant.BOX_HOST)).getHost())
                || host.equalsIgnoreCase(Uri.parse(String.valueOf(Constant.GET_HOST)).getHost());
    }

    /**
     * Runs a JS expression in the main WebView. For "checkRealName()" the callback receives the
     * JSON form of the JS result, so a null or undefined result arrives as the text "null". Any
     * result other than "2" or "null" sets mini-SDK login from saved settings, starts
     * Constant.appId with Constant.scene, saves "lastLoginUid" and clears jumpLogin so the launch
     * is not repeated.
     */
    public void executeJs(String func) {
        mainWebview.evaluateJavascript("javascript:" + func, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                //此处为 js 返回的结果
                if (func.equals("checkRealName()")) {
                    if (!s.equals("2") && !s.equals("null")) {
                        MiniSDK.setLoginInfo(MainActivity.this, new AccountInfo(subUid, GBUtils.getString(MainActivity.this, "nickName"), GBUtils.getString(MainActivity.this.getApplicationContext(), "authToken").getBytes()), OpenSdkLoginManager.getOpenSdkLoginInfo(MainActivity.this));
                        ExtParams extParams = new ExtParams() {
                            @Override
                            public ResultReceiver getResultReceiver() {
                                return super.getResultReceiver();
                            }
                        };
                        extParams.setScene(Constant.scene);
                        MiniSDK.startMiniAppById(MainActivity.this, Constant.appId, extParams);
                        //记录登录用户的uid
                        GBUtils.saveString(MainActivity.this, "lastLoginUid", subUid);
                        jumpLogin = null;
                    }
                }
            }
        });

    }

    private void initSdk() {
        // Order matters here: the native msaoaidsec library is loaded before MiitHelper runs
        // (skipped on emulators), the mini-game SDK is set up, then the WebView and bridge, then
        // the update check. Methods that call jsInfter fail before this has run.
        if (!QGSdkUtils.getIsEumlator(MainActivity.this)) {
            System.loadLibrary("msaoaidsec");
            initMsa(getApplication());
        }
        initMiniGameSDK();
        initMainWebview();
        initUrl("autoCheck");
    }

    /**
     * js调起注册/登录界面
     */
    public void showLoginPopWindow() {
        // Sends {"action":"showLoginPopup","params":{"ignoreMainLoginType":"1"}} to the page
        // through the bridge.
        JSONObject jsonObject = new JSONObject();
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("ignoreMainLoginType", "1");
            jsonObject.put("action", "showLoginPopup");
            jsonObject.put("params", paramsObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        jsInfter.callJsFunc(jsonObject);
    }

    /**
     * js关闭注册/登录界面
     */
    public void closeLoginPopWindow() {
        // Sends {"action":"closeLoginPopup","params":{}} to the page.
        JSONObject jsonObject = new JSONObject();
        JSONObject paramsObject = new JSONObject();
        try {
            jsonObject.put("action", "closeLoginPopup");
            jsonObject.put("params", paramsObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        jsInfter.callJsFunc(jsonObject);
    }

    /**
     * 向js传递渠道号
     */
    public void setChannelCode() {
        // Sends {"action":"getChannelId","params":{"channelId":Constant.CHANNEL_ID}};
        // onPageFinished calls it after every page load.
        JSONObject jsonObject = new JSONObject();
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("channelId", Constant.CHANNEL_ID);
            jsonObject.put("action", "getChannelId");
            jsonObject.put("params", paramsObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        jsInfter.callJsFunc(jsonObject);
    }

    public void callJsFunc(JSONObject jsonObject) {
        // Null-guarded version of the bridge call, for code that may run before initMainWebview
        // has created jsInfter.
        if (jsInfter != null) jsInfter.callJsFunc(jsonObject);
    }

    @Override
    public void onClick(View v) {
        // Only tv_cancel and tv_confirm are handled here, and both just hide the overlay.
        // showWxDialog later replaces these listeners with its own.
        switch (v.getId()) {
            case R.id.tv_cancel:
                llWxLogin.setVisibility(View.GONE);
                break;
            case R.id.tv_confirm:
                llWxLogin.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    public static boolean isConnected(Context context) {
        // Older connectivity check: true only when the active network reports the CONNECTED state.
        // It does not test whether the internet is actually reachable; isNetworkOnline does that.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when the page reports it has loaded. It sets isLoaded, hides the spinner and, unless
     * the privacy or permission dialog is showing, hides the splash and shows the pending update
     * dialog when "hasUpdate" is "1". It always broadcasts "LoadFinish" and hides the error
     * layout.
     */
    public void isLoaded() {
        isLoaded = true;
        wifiListLoading.setVisibility(View.GONE);
        String hasUpdate = GBUtils.getString(MainActivity.this, "hasUpdate");
        if (privanceDialog != null) {
            // While a privacy or permission dialog is open, the splash and the update dialog stay
            // as they are; only the broadcast and the error-layout change below still happen.
            if (!privanceDialog.isShowing() && !PermissionsDescriptionDialog.getInstance().isShowing()) {
                rl_splash.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(hasUpdate)) {
                    if (hasUpdate.equals("1")) {
                        if (!TextUtils.isEmpty(isFocus)) {
                            initUpdate(isFocus.equals("1") ? true : false, remark, appLink, versionName, size, "");
                        }
                    }
                }
            }
        } else {
            rl_splash.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(hasUpdate)) {
                if (hasUpdate.equals("1")) {
                    if (!TextUtils.isEmpty(isFocus)) {
                        initUpdate(isFocus.equals("1") ? true : false, remark, appLink, versionName, size, "");
                    }
                }
            }
        }
        Intent intent = new Intent("LoadFinish");
        sendBroadcast(intent);
        erroLayout.setVisibility(View.GONE);
    }

    public void loadError() {
        // Stops any pending 7-second timeout, broadcasts "LoadFinish", and shows the error layout
        // only if the page never finished loading.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        Intent intent = new Intent("LoadFinish");
        sendBroadcast(intent);
        if (isLoaded) {
            erroLayout.setVisibility(View.GONE);
        } else {
            if (erroLayout != null) {
                erroLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public static boolean isNetworkOnline(Context context) {
        // True only when the active network has both INTERNET and VALIDATED capabilities. Below
        // API 23, nc stays null and the result is always false; any exception also gives false.
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            }
            if (nc != null) {
                if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    public static MainActivity getActivity() {
        return activity;
    }

    /**
     * Fills and shows the overlay dialog. Title "温馨提示" shows the single-button layout and "登录授权"
     * shows the confirm/cancel pair; any other title leaves both layouts as they were. The WebView
     * ignores touches until a button closes the overlay. Each call replaces all three button
     * listeners.
     */
    public void showWxDialog(String title, String msg) {
        tvDialogMsg.setText(msg);
        tvTitle.setText(title);
        if (title.equals("温馨提示")) {
            llWxConfirm.setVisibility(View.GONE);
            rlCheckConfirm.setVisibility(View.VISIBLE);
        } else if (title.equals("登录授权")) {
            llWxConfirm.setVisibility(View.VISIBLE);
            rlCheckConfirm.setVisibility(View.GONE);
        }
        llWxLogin1 = findViewById(R.id.ll_wx_login);
        if (llWxLogin1.getVisibility() == View.GONE) {
            llWxLogin1.setVisibility(View.VISIBLE);
        }
        enableWebview(false);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llWxLogin1.setVisibility(View.GONE);
                enableWebview(true);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llWxLogin1.setVisibility(View.GONE);
                OpenSdkLoginInfo loginInfo = OpenSdkLoginManager.getOpenSdkLoginInfo(MainActivity.this);
                // Mini-SDK login starts only when there is no stored login info or its type is 0.
                // The result receiver just logs the reply.
                if (loginInfo == null || loginInfo.getLoginType() == 0) {
                    Bundle loginExtInfo = new Bundle();
                    loginExtInfo.putString("", "");
                    ResultReceiver resultReceiver = new ResultReceiver(new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            //登录回调
                            Log.e("login", msg.toString());
                            return false;
                        }
                    }));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OpenSdkLoginManager.login(MainActivity.activity, false, loginExtInfo, resultReceiver);
                        }
                    });
                }
                enableWebview(true);
            }
        });
        tvConfirm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llWxLogin1.setVisibility(View.GONE);
                enableWebview(true);
            }
        });
    }

    /**
     * Blocks or restores input to the main WebView. The touch listener returns true, consuming the
     * event, when enable is false, and focusability is switched to match.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void enableWebview(boolean enable) {
        mainWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
        if (enable) {
            mainWebview.setFocusableInTouchMode(true);
            mainWebview.setFocusable(true);
        } else {
            mainWebview.setFocusableInTouchMode(false);
            mainWebview.setFocusable(false);
        }

    }

    private class MyH5WebviewChromeClient extends WebChromeClient {
        /**
         * Copies page console messages to logcat as "[LEVEL] message(source:line)".
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i("Console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }
    }

    //跳转小游戏
    public void goToMiniGame(String s) {
        // Hands the raw action string to the bridge; jsInfter must already exist.
        jsInfter.callAndroidFunction(s);
    }

    @Override
    public void onBackPressed() {
        if (llWxLogin1 != null) {
            if (llWxLogin1.getVisibility() == View.VISIBLE) {
                llWxLogin1.setVisibility(View.GONE);
                enableWebview(true);
                return;
            }
        }

        jsInfter.notifyWhithBackButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("gamebox", "onConfigurationChanged");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Log.d("gamebox", "onStop");
    }

    /**
     * 适配 android 8.0 Only translucent activities can request orientation
     * 报错直接 return
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    private boolean fixOrientation() {
        // Sets the private mActivityInfo.screenOrientation field to UNSPECIFIED by reflection so
        // the API 26 orientation check in super.onCreate passes. Returns false and logs the error
        // if the field cannot be reached.
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void finish() {
        // Applies a fade-in animation by resource name after finishing.
        super.finish();
        overridePendingTransition(GBUtils.getResId(MainActivity.this, "R.anim.activity_fade_in"), 0);
    }

    /**
     * Routes results by request code: 11101 goes to the QQ SDK listener, 10009 carries scanner
     * output to the page, and the picture picker's CHOOSE_REQUEST with RESULT_OK uploads the
     * chosen images.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //QQ回调
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, GBUtils.getInstance().initIUListener());
        }

        if (requestCode == 10009) {
            String result = "";
            //处理扫描结果
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type 1 passes the decoded text, 2 passes "QR Fail", and any other type
                // sends nothing because result stays "".
                if (bundle.getInt("result_type") == 1) {
                    result = bundle.getString("result_string");
                } else if (bundle.getInt("result_type") == 2) {
                    result = "QR Fail";
                }
            }
            //向js传递扫描所得数据
            try {
                if (!result.equals("")) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    params.put("data", result);
                    jsonObject.put("action", "callQRCamera");
                    jsonObject.put("params", params);
                    Log.e("gamebox", "callQRCamera jsonObject: " + jsonObject.toString());
                    GBUtils.callJsFunc(jsonObject, mainWebview);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The selected images are uploaded with the argument "50" and the bridge's current type,
        // and the outcome is reported to the main WebView.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            Log.d("gamebox.onActivityRe: ", data.toString());
            List selectList = (List) data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            String imagePath[] = new String[selectList.size()];
            GBUtils.getInstance().uploadImagePath(this, selectList, "50", jsInfter.type, mainWebview);
        }
    }

    /**
     * Binds TokenService with BIND_AUTO_CREATE; getToken is set only after onServiceConnected
     * runs, so it is null until then.
     */
    public void bindTokenService() {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                getToken = GetToken.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        Intent service = new Intent();
        service.setAction("com.gamebox.getToken");
        service.setPackage(this.getPackageName());
        Intent intent = new Intent(this, TokenService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("gamebox", "onPause");
        // Analytics pause calls are paired with the resume calls in onResume.
        AppLog.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 注意下面这句代码的缺失会导致 getIntent()方法始终返回是第一次创建该Activity时的 Intent 对象
        setIntent(intent);
        // singleTask: a running MainActivity gets Jump1Activity's checkRealName request here
        jumpLogin = intent.getStringExtra("jumpLogin");
        subUid = intent.getStringExtra("subUid");
        // The login JSON is read again from settings, so data saved by another screen before this
        // intent arrived reaches the page without a reload.
        loginData = GBUtils.getString(this, "LoginData");
        appId = intent.getStringExtra("appId");
        //通知 js
        if (!TextUtils.isEmpty(loginData)) {
            try {
                callJsFunc(new JSONObject(loginData));
                GBUtils.saveString(MainActivity.this, "LoginData", "");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        if (!TextUtils.isEmpty(jumpLogin)) {
            if (jumpLogin != null) {
                if (jumpLogin.equals("fromShortCut")) {
                    executeJs("checkLogined()");
                }
                if (jumpLogin.equals("checkRealName")) {
                    executeJs("checkRealName()");
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Re-applies the deep-link rule from onCreate (hide the floating button when the data URI has
     * no path), moves the registry to RESUMED and resumes both analytics SDKs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GBUtils.getInstance().setWebviewObject(mainWebview); // 从 H5 游戏（SecondActivity）回来后，页面回调重新发往盒子页面
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String path = data.getPath();
            if (!TextUtils.isEmpty(path)) {
                if (path.contains("details")) {
                }

            } else {
                if (bt_float != null) {
                    bt_float.setVisibility(View.GONE);
                }
            }
        }
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        Log.d("gamebox", "onResume_main");
        AppLog.onResume(this);
        MobclickAgent.onResume(this);
    }


    public boolean isForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            ComponentName toptask = runningTasks.get(0).topActivity;
            return !getPackageName().equalsIgnoreCase(toptask.getPackageName());
        }
        return false;
    }

    private void countDownTimer() {
        // Arms a 7-second timeout that calls loadError when it finishes; loadError cancels any
        // earlier timer first.
        countDownTimer = new CountDownTimer(7000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadError();
            }
        };
        countDownTimer.start();
    }

    /**
     * 获取网络状态
     *
     * @param context
     * @return -1：没有网络  1：移动网络  2：WIFI网络
     */
    public static int getNetWorkState(Context context) {
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();

        // Only Wi-Fi and mobile types are mapped; any other connected type, such as Ethernet,
        // returns -1, just like no network.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            }
        }
        return -1;
    }

    private void hook() {
    }

    private void hotFix() {
    }

    /**
     * Copies files/update.dex into the private "odex" directory, replacing an older copy, and then
     * asks FixDexUtils to load it. If the source file is missing, the IOException is logged and
     * loadDex is not called; both streams are closed in the finally block.
     */
    private void hotFix1() {
        File file = getDir("odex", MODE_PRIVATE);
        String dexPath = new File(file, "update.dex").getAbsolutePath();
        File dexFile = new File(dexPath);
        if (dexFile.exists()) {
            dexFile.delete();
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(new File(this.getFilesDir().getPath(), "update.dex"));
            out = new FileOutputStream(dexPath);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            FixDexUtils.loadDex(this);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
