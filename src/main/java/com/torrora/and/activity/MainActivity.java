/*
 * Hosts the box's web front end in WebViews and links it to native features. onCreate shows a
 * consent dialog until the user agrees, and the agreement is stored as "showPrivace". After
 * agreeing, the analytics, device-ID and mini-game SDKs start and phone-state and storage
 * permissions are requested. initMainWebview then builds both WebViews, either straight away or
 * from onRequestPermissionsResult. The main view loads the box URL with device and channel
 * parameters and exposes a QuickJsInterface as "JObject", while the second view carries payment
 * pages. Results from QQ login, QR scanning and the picture picker are passed back into page
 * JavaScript through GBUtils.
 */
package com.torrora.and.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.lanlabex.and.Constant;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.TokenService;
import com.lanlabex.and.privace.PrivaceDialog;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.MiitHelper1;
import com.luck.picture.lib.config.PictureConfig;
import com.quickgamesdk.aidl.GetToken;
import com.quicksdkzxing.activity.CaptureActivity;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity that owns both WebViews, the JS bridge, and the SDK and service setup that runs
 * around them.
 */
public class MainActivity extends Activity {

    /**
     * Main view holding the box UI and the JObject bridge; it stays null until initMainWebview
     * runs, and onActivityResult pushes results into it.
     */
    private WebView mainWebview;
    /**
     * Second view used for WeChat H5 payment pages; MyH5WebviewClient routes tenpay URLs here.
     */
    private WebView otherWebview;
    /**
     * Bridge created in initMainWebview and given both views and this activity; onBackPressed
     * hands every back press to it.
     */
    private QuickJsInterface jsInfter;
    private RelativeLayout erroLayout;
    private Button qg_web_load_erro_retry;
    private ImageView splashImage;
    /**
     * Path of the launching intent's data URI, or "" when there is none; a non-empty path adds
     * callAuth=1 to the box URL and skips the splash error timer.
     */
    private String path = "";
    /**
     * Nothing in this class changes it, so initMiniGameSDK takes the branch that sets the QQ and
     * WX app IDs.
     */
    private boolean loginUseOauth = false; //是否使用 OAuth 登录

    /**
     * Maps remote stylesheet URLs (keys include BOX_HOST) to local www/ paths; initCachedFiles
     * fills it and the JS map below.
     */
    private HashMap<String, String> cachedFilesJs = new HashMap<>();
    private HashMap<String, String> cachedFilesCss = new HashMap<>();
    /**
     * AIDL proxy for TokenService; it stays null until onServiceConnected in bindTokenService
     * fires.
     */
    private GetToken getToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 only, the requested orientation is cleared by reflection before
        // super.onCreate, and the setRequestedOrientation override ignores calls on that same
        // version, so the activity keeps an unspecified orientation there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation();
        }

        super.onCreate(savedInstanceState);
        // Remote WebView debugging follows the manifest debuggable flag: on for debuggable builds,
        // off otherwise.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        setContentView(GBUtils.getResId(this, "R.layout.activity_main"));
        reSetStatusBar();

        // A deep link fills path; launches without data leave it "".
        Uri uri = getIntent().getData();
        if (uri != null) {
            path = uri.getPath();
            Log.i("gamebox", "host = " + uri.getHost() + " path = " + uri.getPath() + " query = " + uri.getQuery());
        }

        try {
            // Any stored value other than "1", including nothing on first launch, shows the
            // consent dialog, and no SDK is started before the user agrees.
            if (!GBUtils.getString(this, "showPrivace").equals("1")) {
                PrivaceDialog privaceDialog = new PrivaceDialog.Builder(this)
                        .setTitle("用户协议和隐私政策")
                        .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The flag is stored first, so later launches go to the else
                                // branch and skip the dialog.
                                GBUtils.saveString(MainActivity.this, "showPrivace", "1");
                                initMsa(getApplication());
                                initMiniGameSDK();
                                InitConfig config = new InitConfig(Constant.TOUTIAO_APPID, GBUtils.initChannelID(MainActivity.this));
                                config.setUriConfig(0);
                                config.setEnablePlay(true);
                                config.setAbEnable(true);
                                config.setAutoStart(true);
                                AppLog.init(MainActivity.this, config);
                                UMConfigure.setLogEnabled(false);
                                UMConfigure.init(MainActivity.this, UMConfigure.DEVICE_TYPE_PHONE, null);

                                // Both permissions already granted means the WebView loads now;
                                // otherwise it is requested only if "requestPermissions" is empty,
                                // and onRequestPermissionsResult then loads the WebView.
                                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    initMainWebview();
                                } else {
                                    String requestPermissions = GBUtils.getString(MainActivity.this, "requestPermissions");
                                    // "requestPermissions" is written as "0" after a denial, so a
                                    // non-empty value means the user has already been asked once.
                                    if (TextUtils.isEmpty(requestPermissions) || "".equals(requestPermissions)) {
                                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    }
                                }
                            }
                        }).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Refusing consent finishes the activity and ends the whole
                                // process.
                                dialog.dismiss();
                                finish();
                                System.exit(0);
                            }
                        }).create();
                // Not cancelable, so the dialog can only be closed by one of its two buttons.
                privaceDialog.setCancelable(false);
                privaceDialog.show();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    initMainWebview();
                } else {
                    String requestPermissions = GBUtils.getString(MainActivity.this, "requestPermissions");
                    // The user was asked before and refused, so the page loads without asking
                    // again; only a never-asked user sees the system prompt.
                    if (!TextUtils.isEmpty(requestPermissions) && !"".equals(requestPermissions)) {
                        initMainWebview();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown in the consent or permission block above ends up loading the
            // WebView directly.
            initMainWebview();
        }
        // These two run whichever branch was taken, so the token service is bound even while the
        // consent dialog is still on screen.
        initCachedFiles();
        bindTokenService();
    }

    /**
     * Called only from the consent button, so the QQ mini-game SDK starts only after agreement.
     */
    public void initMiniGameSDK() {
        MiniSDK.init(this);
        //QQ小游戏SDK初始化
        if (loginUseOauth) {
            OpenSdkLoginManager.init(new OpenSdkConfig.Builder().setUseOauth(true).setIsDebugEnv(true).build());
        } else {
            OpenSdkLoginManager.init(new OpenSdkConfig.Builder()
                    .setUseOauth(false)
                    .setQqOpenAppId("YOUR_QQ_OPEN_APP_ID")
                    .setWxOpenAppId("YOUR_WX_OPEN_APP_ID")
                    .setIsDebugEnv(true).build());
        }
    }

    /**
     * Loads the MSA library and asks MiitHelper1 for device IDs; the callback stores the OAID in
     * Constant.OAID. Exceptions are logged, so a failure here does not stop the consent handler
     * that calls it.
     */
    public static void initMsa(Application application) {
        try {
            JLibrary.InitEntry(application);
            MiitHelper1 appIdsHelper = new MiitHelper1(new MiitHelper1.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid, String vaid, String aaid) {
                    Log.d("gamebox", "oaid: " + oaid + "   vaid: " + vaid + "   aaid:" + aaid);
                    Constant.OAID = oaid;
                }
            });
            appIdsHelper.getDeviceIds(application);
        } catch (Exception exception) {
            Log.e("gamebox", "init MSA  Erro: " + exception.toString());
            exception.printStackTrace();
        }
    }

    /**
     * The request code is not checked, and the request is told apart by permission names. A first
     * entry naming CAMERA opens the QR scanner; otherwise it is the phone-plus-storage request
     * from onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Example: phone granted and storage denied gives grantResults [GRANTED, DENIED], so the
        // storage branch stores "0" and still loads the WebView.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].contains(Manifest.permission.CAMERA)) {
                callQRCamera(this);
            } else if (permissions[1].contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    GBUtils.saveString(MainActivity.this, "requestPermissions", "0");
                    initMainWebview();
                } else {
                    initMainWebview();
                }
            } else {
                initMainWebview();
            }
        } else {
            // A denied first permission stores "0" so onCreate stops asking, and it loads the
            // WebView unless the request was for the camera, in which case nothing happens.
            GBUtils.saveString(MainActivity.this, "requestPermissions", "0");
            if (permissions.length > 0 && permissions[0].contains(Manifest.permission.CAMERA)) {

            } else {
                initMainWebview();
            }
        }
    }

    /**
     * The request code 10009 is the one onActivityResult matches to send the scan result back to
     * the page.
     */
    public void callQRCamera(Activity activity) {
        Intent it = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(it, 10009);
    }

    /**
     * Clears FLAG_FULLSCREEN so the status bar shows, then draws the layout under a transparent
     * status bar with the navigation bar hidden.
     */
    public void reSetStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags = (attrs.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN));
        getWindow().setAttributes(attrs);
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));

        Window window = getWindow();
        View decorView = window.getDecorView();
        // Lay the content out behind the status bar and hide the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(uiOptions);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.TRANSPARENT);

        // On API 28+ the content also extends into the display cutout on the short edges, which
        // matches the notch height sent to the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Each key is BOX_HOST plus a path, and some keys keep their query string (layer.css?2.0), so
     * a lookup has to use the exact full URL.
     */
    public void initCachedFiles() {
        /**
         * 远程 css、js 地址与本地文件的对应关系
         */
        cachedFilesCss.put(Constant.BOX_HOST + "static/framework7/dist/css/framework7.min.css", "www/css/framework7.min.css");
        cachedFilesCss.put(Constant.BOX_HOST + "static/js/layerMobile/need/layer.css?2.0", "www/css/layer.css");
        cachedFilesJs.put(Constant.BOX_HOST + "static/js/zepto.min.js", "www/js/zepto.min.js");
        cachedFilesJs.put(Constant.BOX_HOST + "static/js/layerMobile/layer.js", "www/js/layer.js");
        cachedFilesJs.put(Constant.BOX_HOST + "static/framework7/dist/js/framework7.min.js", "www/js/framework7.min.js");

    }

    /**
     * Builds and wires both WebViews, then loads the box page; it runs from onCreate, from the
     * consent handler, or from the permission result.
     */
    private void initMainWebview() {
        String uniqueId = GBUtils.deviceUniqueId(this);
        Log.e("gameBox", "deviceId: " + uniqueId);
        mainWebview = findViewById(GBUtils.getResId(this, "R.id.mainWebview"));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebview, true);
        }
        // statusBarHeight is left empty on purpose so the next line can append the value. Without
        // a notch the URL ends "...statusBarHeight=20&deviceId=<id>"; with a notch,
        // GBUtils.getNotchHeigth supplies the number.
        String mainBaseUrl = Constant.BOX_HOST + "/app/index?manageUid=1&productCode=" + Constant.PRODUCT_ID + "&channelCode="
                + GBUtils.initChannelID(this) + "&theme=pointRecommand&statusBarHeight=";
        String mainUrl = GBUtils.getInstance().hasNotchScreen(this) ? (mainBaseUrl + GBUtils.getNotchHeigth(this) + "&deviceId=" + uniqueId) : (mainBaseUrl + 20 + "&deviceId=" + uniqueId);
        if (!path.equals("")) {
            mainUrl += "&callAuth=1";
        }
        // cps_id is the UMENG_CHANNEL manifest meta-data value, appended last after the optional
        // callAuth flag.
        mainUrl += "&cps_id=" + GBUtils.getMetaData(this, "UMENG_CHANNEL");
        Log.e("gameBox", "mainURL: " + mainUrl);
        // Appends ",QuickBrowserAndroid" to the default user agent, so requests from this view
        // carry that marker.
        mainWebview.getSettings().setUserAgentString(mainWebview.getSettings().getUserAgentString() + ",QuickBrowserAndroid");
        mainWebview.getSettings().setJavaScriptEnabled(true);
        mainWebview.getSettings().setSupportZoom(false);  //不支持缩放
        mainWebview.getSettings().setBuiltInZoomControls(false);//不使用内置缩放控件

        mainWebview.getSettings().setDomStorageEnabled(true);
        // Both WebViews share this "webcache" folder under the external cache dir as their app
        // cache path; it is created if absent.
        String cacheDirPath = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/webcache";
        File file = new File(cacheDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        mainWebview.getSettings().setAppCachePath(cacheDirPath);
        mainWebview.getSettings().setDatabaseEnabled(true);
        mainWebview.getSettings().setAllowFileAccess(true);
        mainWebview.getSettings().setAppCacheEnabled(true);
        mainWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebview.setHorizontalScrollBarEnabled(false);// 水平滚动条不可用
        mainWebview.setVerticalScrollBarEnabled(false);  // 垂直滚动条不可用
        mainWebview.setWebChromeClient(new MyH5WebviewChromeClient());
        mainWebview.setWebViewClient(new MyH5WebviewClient());

        // Payment view: zoom is enabled, unlike the main view, there is no chrome client, and
        // navigation goes through MyWebviewClient.
        otherWebview = findViewById(GBUtils.getResId(this, "R.id.otherWebview"));
        otherWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        otherWebview.getSettings().setJavaScriptEnabled(true);
        otherWebview.getSettings().setDomStorageEnabled(true);
        otherWebview.getSettings().setDatabaseEnabled(true);
        otherWebview.getSettings().setAllowFileAccess(true);
        otherWebview.getSettings().setAppCacheEnabled(true);
        otherWebview.getSettings().setSupportZoom(true);
        otherWebview.getSettings().setAppCachePath(cacheDirPath);
        otherWebview.getSettings().setBuiltInZoomControls(true);
        otherWebview.setWebViewClient(new MyWebviewClient());

        // The bridge gets both views and this activity so page calls can drive the payment view
        // and the activity.
        jsInfter = new QuickJsInterface();
        jsInfter.setWebviewObject(mainWebview);
        jsInfter.setOtherWebview(otherWebview);
        jsInfter.setMainActivity(this);

        // Registered as "JObject" for the first page; MyH5WebviewClient later adds or removes it
        // on each navigation by host.
        mainWebview.addJavascriptInterface(jsInfter, "JObject");
        // GBUtils keeps the main view so its helpers can reach the page outside this class.
        GBUtils.getInstance().setWebviewObject(mainWebview);

        erroLayout = findViewById(GBUtils.getResId(this, "R.id.qg_web_load_erro_layout"));
        qg_web_load_erro_retry = findViewById(GBUtils.getResId(this, "R.id.qg_web_load_erro_retry"));
        splashImage = findViewById(GBUtils.getResId(this, "R.id.splashImage"));
        // The splash error timer runs only on normal launches; deep-linked launches skip it.
        if (path.equals("")) {
            GBUtils.startErroTimeCount(this, splashImage, erroLayout);
        }
        // Retry reloads and hides the error layout only when the network is up; otherwise it shows
        // a toast and the layout stays.
        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GBUtils.isNetAvailable(MainActivity.this)) {
                    mainWebview.reload();
                    erroLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(MainActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_LONG).show();
                }
            }
        });
        mainWebview.loadUrl(mainUrl);
    }

    /**
     * super is never called, so back never closes the activity here; the page gets notified
     * through the bridge and decides what to do.
     */
    @Override
    public void onBackPressed() {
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
        Log.d("gamebox", "onStop");
    }

    /**
     * Ignored on API 26 to match fixOrientation, so nothing can set a fixed orientation again on
     * that version.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the private Activity field mActivityInfo by reflection and sets its screenOrientation
     * to unspecified. It returns false if the field cannot be read, which onCreate ignores.
     */
    private boolean fixOrientation() {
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
        super.finish();
        // Runs after super.finish() so the fade-in animation applies to the activity that shows
        // next, with no exit animation.
        overridePendingTransition(GBUtils.getResId(this, "R.anim.activity_fade_in"), 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11101 results go to the Tencent SDK together with GBUtils's listener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, GBUtils.getInstance().initIUListener());
        }
        if (requestCode == 10009) {
            // 处理扫描结果并回传给网页
            String result = "";
            // result_type 1 sends the scanned text and 2 sends "QR Fail". Other types or null data
            // leave result "" and nothing is sent, and missing extras return at once.
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    result = bundle.getString("result_string");
                } else if (bundle.getInt("result_type") == 2) {
                    result = "QR Fail";
                }
            }
            try {
                if (!result.equals("")) {
                    // Example payload: {"action":"callQRCamera","params":{"data":"<scanned
                    // text>"}}, passed to the page through GBUtils.callJsFunc.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    params.put("data", result);
                    jsonObject.put("action", "callQRCamera");
                    jsonObject.put("params", params);
                    Log.e("gamebox", "callQRCamera jsonObject: " + jsonObject.toString());
                    GBUtils.getInstance().callJsFunc(jsonObject, mainWebview);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Images from the picture picker are passed to GBUtils.uploadImagePath along with the main
        // view, so it can report back to the page.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            Log.d("gamebox.onActivityRe: ", data.toString());
            List mSelected = (List) data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            String[] pathList = new String[mSelected.size()];

            GBUtils.getInstance().uploadImagePath(MainActivity.this, mSelected, "50", "writeThread", mainWebview);
        }
    }

    /**
     * Binds to TokenService by explicit class with BIND_AUTO_CREATE, which starts the service if
     * it is not running; the connection then fills getToken.
     */
    public void bindTokenService() {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                getToken = GetToken.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent();
        intent.setAction("com.gamebox.getToken");
        String packageName = getPackageName();
        intent.setPackage(packageName);
        // The bind uses this class-based intent, not the action intent built just above.
        Intent serviceIntent = new Intent(this, TokenService.class);
        bindService(serviceIntent, connection, BIND_AUTO_CREATE);
    }

    /**
     * Pause and resume are passed to both AppLog and MobclickAgent as a matched pair.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("gamebox", "onResume");
        AppLog.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("gamebox", "onResume");
        AppLog.onResume(this);
        MobclickAgent.onResume(this);
    }

    /**
     * Navigation handler for the payment view. Returning true on every path means the WebView
     * never also loads the URL by itself.
     */
    private class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading22:  " + url);
            // A WeChat pay link launches the WeChat app. If that fails, a toast appears and the
            // view is left as it is. On success the view is cleared and hidden, and the page is
            // told through callJsWXOpend.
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
                otherWebview.loadUrl("");
                otherWebview.setVisibility(View.INVISIBLE);
                jsInfter.callJsWXOpend(url);
                return true;
            } else {
                // Any other URL reloads in the same view with BOX_HOST as the Referer header.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", Constant.BOX_HOST);
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }

    }

    /**
     * Sends page console messages to logcat with their level, source and line.
     */
    private class MyH5WebviewChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i("Console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "("
                    + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }
    }


    /**
     * Navigation handler for the main view: it sends payment schemes to outside apps or to the
     * payment view, and loads everything else itself with a Referer.
     */
    private class MyH5WebviewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading:  " + url);
            // Unlike the payment view's handler, a WeChat link here only launches the app and does
            // not notify the page.
            if (url.startsWith("weixin://wap/pay?")) {
                // 处理微信支付逻辑
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.") || url.startsWith("https://myclient.alipay")) {
                Log.e("gamebox", "启动支付宝");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null).
                            show();
                }
                return true;
            } else if (url.startsWith("https://wx.tenpay")) {
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", Constant.DEFAULT_REFERER);
                Log.d("gamebox", "Refr:  " + extraHeaders.get("Referer").toString());
                mainWebview.getSettings().setJavaScriptEnabled(true);
                otherWebview.loadUrl(url, extraHeaders);
                return true;
            } else {
                // the page's bridge only for the box's own hosts
                if (com.lanlabex.and.activity.MainActivity.isAppHostUrl(url)) {
                    view.addJavascriptInterface(jsInfter, "JObject");
                } else {
                    view.removeJavascriptInterface("JObject");
                }
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", Constant.BOX_HOST);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (!url.contains(Constant.BOX_HOST)) {
                if (url.contains(".png")) {
                }
            }
            // Every loaded resource is logged under the "Console" tag.
            Log.i("Console", "onLoadResource url=" + url);
            super.onLoadResource(view, url);
        }

        /**
         * Serves a request from assets when its last URL segment matches a file in "localsource"
         * (case ignored). The file's name picks the MIME type (png, css, js, gif), and anything
         * else falls back to the network.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            try {
                String[] files = GBUtils.getFileNamesArray(MainActivity.this, "localsource");
                // Example: ".../static/js/zepto.min.js" has last segment "zepto.min.js" and is
                // served from localsource/ if listed. "layer.css?2.0" keeps its query, so it does
                // not match "layer.css".
                String[] urlArry = url.split("/");
                String resource = null;
                if (files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (urlArry[urlArry.length - 1].equalsIgnoreCase(files[i])) {
                            resource = files[i];
                            if (resource.contains(".png")) {
                                InputStream is = MainActivity.this.getBaseContext()
                                        .getAssets().open("localsource/" + files[i]);
                                return new WebResourceResponse("image/png", "utf-8", is);
                            } else if (resource.contains(".css")) {
                                InputStream is = MainActivity.this.getBaseContext()
                                        .getAssets().open("localsource/" + files[i]);
                                return new WebResourceResponse("text/css", "utf-8", is);
                            } else if (resource.contains(".js")) {
                                InputStream is = MainActivity.this.getBaseContext()
                                        .getAssets().open("localsource/" + files[i]);
                                return new WebResourceResponse("application/x-javascript", "utf-8", is);
                            } else if (resource.contains(".gif")) {
                                InputStream is = MainActivity.this.getBaseContext()
                                        .getAssets().open("localsource/" + files[i]);
                                return new WebResourceResponse("image/gif", "utf-8", is);
                            }
                        }
                    }
                } else {
                    Log.e("gamebox", "未导入assets资源");
                }
            } catch (Exception e) {

            }
            // An empty asset list, no match, or any exception while listing or opening an asset
            // leaves the request to the WebView's normal loading.
            return super.shouldInterceptRequest(view, url);
        }
    }

}
