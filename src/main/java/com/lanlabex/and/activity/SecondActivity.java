/*
 * Hosts a web page in a main WebView, with a second WebView for outside pages, and loads the page
 * named by the "url" intent extra. onCreate shows a consent dialog until the stored "showPrivace"
 * string is "1", then asks for phone-state and storage permissions. It calls initMainWebview
 * directly when both are held, or later from onRequestPermissionsResult. initMainWebview joins
 * both views to a QuickJsInterface exposed to page script as "JObject". MyH5WebviewClient sends
 * payment schemes to outside apps and serves matching asset files in place of network requests. QR
 * scans started by callQRCamera come back through onActivityResult and go to page script through
 * GBUtils.callJsFunc.
 */
package com.lanlabex.and.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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

import com.bytedance.applog.AppLog;
import com.lanlabex.and.Constant;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.TokenService;
import com.lanlabex.and.privace.PrivaceDialog;
import com.lanlabex.and.utils.GBUtils;
import com.quickgamesdk.aidl.GetToken;
import com.quicksdkzxing.activity.CaptureActivity;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondActivity extends Activity{

    /**
     * Main WebView, found and set up in initMainWebview; it stays null until then, so
     * onActivityResult and the retry button rely on that method having run.
     */
    private WebView mainWebview;
    private WebView otherWebview;
    /**
     * Bridge object given the activity and both WebViews, so page script can drive the second view
     * through it.
     */
    private QuickJsInterface jsInfter;
    /**
     * Set only in onServiceConnected, so it stays null until the TokenService binding connects.
     */
    private GetToken getToken;
    private RelativeLayout erroLayout;
    private ImageView splashImage;
    /**
     * Logo decoded on the background thread in returnBitMap and used for the task description; it
     * is null until that download ends.
     */
    Bitmap bitmap;
    private Button qg_web_load_erro_retry;
    /**
     * Both maps go from a remote address (Constant.BOX_HOST plus a path) to a relative asset path
     * under www/, and are filled by initCachedFiles.
     */
    private HashMap<String, String> cachedFilesJs = new HashMap<>();
    private HashMap<String, String> cachedFilesCss  = new HashMap<>();

    /**
     * Filled from the "url" extra in onCreate and loaded as the last step of initMainWebview.
     */
    private String url;
    /**
     * Filled from the "html" extra and only written to the log in initMainWebview.
     */
    private String html;
    /**
     * Starts empty and keeps that value unless the launching intent carries a data Uri.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 only, the manifest orientation is cleared before super.onCreate builds the
        // window; setRequestedOrientation below also ignores calls on that level, so no fixed
        // orientation is applied there.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){ //26 8.0
            fixOrientation();
        }
        super.onCreate(savedInstanceState);

        // The layout id is looked up by name at run time through GBUtils.getResId rather than
        // taken from an R constant.
        setContentView(GBUtils.getResId(this,"R.layout.activity_main"));
        reSetStatusBar();  //初始化状态栏显示状态

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            path = uri.getPath();
            Log.i("gamebox", "host = " + uri.getHost() + " path = " + uri.getPath() + " query = " + uri.getQuery());
        }

        if (uri != null) {
            Log.i("gamebox", "host = " + uri.getHost() + " path = " + uri.getPath() + " query = " + uri.getQuery());
        }

        url = getIntent().getStringExtra("url");
        html = getIntent().getStringExtra("html");
        String logoUrl = getIntent().getStringExtra("gameLogo");
        // Starts the logo download on its own thread and returns at once; a missing or malformed
        // address makes that thread stop without changing the task description.
        returnBitMap(logoUrl);

        try{
            // Any exception raised in this block, including one from reading the stored flag,
            // falls to the catch below, which loads the page with no dialog and no permission
            // check.
            if(!GBUtils.getString(this,"showPrivace").equals("1")){
                PrivaceDialog dialog = new PrivaceDialog.Builder(this)
                    .setTitle("用户协议和隐私政策")
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The flag is saved before the permission check, so the dialog is
                            // shown only until the first time the user agrees.
                            GBUtils.saveString(SecondActivity.this,"showPrivace","1");
                            // Request code 1; onRequestPermissionsResult loads the page whether or
                            // not the permissions are granted, so the page still opens after a
                            // refusal.
                            if(ContextCompat.checkSelfPermission(SecondActivity.this, Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(SecondActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED ){
                                // 需要权限
                                ActivityCompat.requestPermissions(SecondActivity.this, new String[]{ Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            }else {
                                initMainWebview();
                            }
                        }
                    })
                    .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SecondActivity.this.finish();
                            // Declining finishes the activity and then ends the whole process, so
                            // nothing keeps running behind the dialog.
                            System.exit(0);
                        }
                    })
                    .create();
                // Not cancelable, so the back key cannot close the dialog without a choice, and
                // one of the two buttons has to decide.
                dialog.setCancelable(false);
                dialog.show();
            }else{
                if(ContextCompat.checkSelfPermission(SecondActivity.this, Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(SecondActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED ){
                    // 需要权限请求
                    ActivityCompat.requestPermissions(SecondActivity.this, new String[]{ Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }else {
                    initMainWebview();
                }
            }

        }catch(Exception e) {  // 捕捉试用
            initMainWebview();
        }

        // Filled after the dialog branch returns; it touches only the two maps, so it does not
        // have to wait for the dialog or for initMainWebview.
        initCachedFiles();

        // 在onCreate()初始化后，绑定服务
        bindTokenService();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry decides the outcome: camera granted calls callQRCamera; any other
        // first permission, granted or not, calls initMainWebview; a refused camera does nothing.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(permissions[0].contains(Manifest.permission.CAMERA)){
                callQRCamera(SecondActivity.this);
            }else{
                initMainWebview();
            }
        }else{
            // An empty permissions array, as in an interrupted request, counts as a non-camera
            // request and still loads the page.
            if(permissions.length == 0 || !permissions[0].contains(Manifest.permission.CAMERA)){
                initMainWebview();
            }
        }
    }

    /**
     * Builds a plain dialog around a WebView from dialog_layout that shows a fixed page; both
     * buttons have null listeners, so either one only closes the dialog.
     */
    public void showPrivace(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(GBUtils.getResId(this,"R.layout.dialog_layout"), null);
        WebView dialogContent = layout.findViewById(GBUtils.getResId(this,"R.id.dialog_content"));
        dialogContent.setWebViewClient(new WebViewClient());
        dialogContent.loadUrl("https://www.quicksdk.com/");
        dialog.setView(layout);
        dialog.setCancelable(false);
        dialog.setPositiveButton("同意", null);      // 确定按钮
        dialog.setNegativeButton("退出", null);       // 取消按钮
        dialog.show();         // 显示对话框
    }

    /**
     * Runs the download on a new thread because Android does not allow network access on the main
     * thread. The decoded image and the "gameName" extra become the task description shown in the
     * recent-apps list.
     */
    public void returnBitMap(String url){
        new Thread(new Runnable(){
            @Override
            public void run() {
                URL logoUrl = null;
                try {
                    logoUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (logoUrl == null) {
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) logoUrl.
                            openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    Drawable.createFromStream (is, "image.jpg") ;
                    String gameName = getIntent().getStringExtra("gameName");
                    ActivityManager.TaskDescription description = null;
                    // Below API 21 description stays null and the guard below skips
                    // setTaskDescription, so older devices keep the default entry.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        description = new ActivityManager.TaskDescription(gameName,bitmap);
                    }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        description = new ActivityManager.TaskDescription(gameName,bitmap);
                    }

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        setTaskDescription(description);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Opens the image stream on the calling thread, so the call must stay off the main thread; it
     * returns null after an IOException and logs whether a drawable was made.
     */
    private Drawable loadImageFromNetwork(String imageUrl)
    {
        Drawable drawable = null;
        try {        // 可以在这里通过文件名来判断，是否本地有此图片
            drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
        } catch (IOException e) {
            Log.d("test", e.getMessage());
        }
        if (drawable == null) {
            Log.d("test", "null drawable");
        } else {
            Log.d("test", "not null drawable");
        }
        return drawable ;
    }

    /**
     * Request code 10009 is the one onActivityResult checks to hand the scan result to the page.
     */
    public void callQRCamera(Activity activity ){
        Intent intent = new Intent(activity ,CaptureActivity.class);
        activity.startActivityForResult(intent, 10009);
    }

    /**
     *  重新设置状态栏 显示及样式发生改变
     *  默认bar状态不显示
     * */
    public void reSetStatusBar(){
        // Only above API 31: this branch clears FLAG_FULLSCREEN, hides the navigation bar with
        // sticky immersive flags, makes the status bar transparent and lets content extend into
        // the display cutout.
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(option);
            //设置透明状态栏,这样才能让 ContentView 向上// 设置状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lpx = getWindow().getAttributes();
                lpx.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lpx);
            }
        }else {
            // On older levels only the system UI flags are set, which hide the status and
            // navigation bars until the user swipes them back.
            this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //hides navbar

        }

    }

    /**
     * Keys are Constant.BOX_HOST joined directly to each path, including the "?2.0" query on the
     * layer stylesheet. A lookup must therefore match that exact string to find the asset path.
     */
    public void initCachedFiles() {
        cachedFilesCss.put(Constant.BOX_HOST +"static/framework7/dist/css/framework7.min.css", "www/css/framework7.min.css");
        cachedFilesCss.put(Constant.BOX_HOST +"static/js/layerMobile/need/layer.css?2.0", "www/css/layer.css");
        cachedFilesJs.put(Constant.BOX_HOST +"static/js/zepto.min.js", "www/js/zepto.min.js");
        cachedFilesJs.put(Constant.BOX_HOST +"static/js/layerMobile/layer.js", "www/js/layer.js");
        cachedFilesJs.put(Constant.BOX_HOST +"static/framework7/dist/js/framework7.min.js", "www/js/framework7.min.js");

    }

    /**
     *  初始化主webview和外链webview，并加载传入的url
     * */
    private void initMainWebview(){
        // The device id goes into the query string built below and is also logged.
        String deviceID = GBUtils.deviceUniqueId(SecondActivity.this);
        Log.e("gameBox","deviceId: "+deviceID);
        /*mainwebview设置*/
        mainWebview=findViewById(GBUtils.getResId(this,"R.id.mainWebview"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebview, true);
        }
        // Example: on a screen without a notch the string ends with
        // "&statusBarHeight=25&deviceId=" followed by the id; with a notch, GBUtils.getNotchHeigth
        // takes the place of 25.
        String hostURL = Constant.BOX_HOST+"/app/index?"+"manageUid=1"+"&productCode="+Constant.PRODUCT_ID+"&channelCode="+GBUtils.initChannelID(this)+"&theme=pointRecommand"+"&statusBarHeight=";
        if(GBUtils.getInstance().hasNotchScreen(this)){
            hostURL += GBUtils.getNotchHeigth(this)+"&deviceId="+deviceID;   //部分屏
        }else{
            hostURL += "25"+"&deviceId="+deviceID;   //全屏
        }

        GBUtils.getMetaData(SecondActivity.this,"UMENG_CHANNEL");
        Log.e("gameBox","HostUrl: "+hostURL);
        mainWebview.getSettings().setJavaScriptEnabled(true);
        mainWebview.getSettings().setSupportZoom(false);  //不支持缩放
        mainWebview.getSettings().setBuiltInZoomControls(false);
        mainWebview.getSettings().setDomStorageEnabled(true);
        // Builds a "webcache" folder under the app's external cache directory and creates it if it
        // does not exist yet.
        String cacheDirPath = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/webcache";
        File file = new File(cacheDirPath);
        if(!file.exists()){
            file.mkdirs();
        }

        //5.0以上https页面中的http图片等可加载，http脚本不加载
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http content such as images while
            // blocking http scripts, as the comment above says.
            mainWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mainWebview.getSettings().setDatabaseEnabled(true);
        mainWebview.getSettings().setAllowFileAccess(true);
        mainWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebview.setHorizontalScrollBarEnabled(false);     //隐藏滚动条
        mainWebview.setVerticalScrollBarEnabled(false);
        // The chrome client only mirrors page console output to Logcat; the view client handles
        // payment schemes and local asset substitution.
        mainWebview.setWebChromeClient(new MyH5WebviewChromeClient());
        mainWebview.setWebViewClient(new MyH5WebviewClient());

        // The second view allows zoom and uses MyWebviewClient, which sends links back into the
        // view with a Referer header.
        otherWebview=findViewById(GBUtils.getResId(this,"R.id.otherWebview"));
        otherWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        otherWebview.getSettings().setJavaScriptEnabled(true);
        otherWebview.getSettings().setDomStorageEnabled(true);
        otherWebview.getSettings().setDatabaseEnabled(true);
        otherWebview.getSettings().setAllowFileAccess(true);
        otherWebview.getSettings().setSupportZoom(true); //设置此属性，可任意比例缩放。大视图模式
        otherWebview.getSettings().setBuiltInZoomControls(true); //设置显示缩放按钮
        //5.0以上https页面中的http图片等可加载，http脚本不加载
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            otherWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        otherWebview.setWebViewClient(new MyWebviewClient());

        jsInfter=new QuickJsInterface();
        jsInfter.setWebviewObject(mainWebview);
        jsInfter.setOtherWebview(otherWebview);
        jsInfter.setMainActivity(this);
        // Added before loadUrl at the end of this method, because an added interface becomes
        // visible to script only from the next page load on.
        mainWebview.addJavascriptInterface(jsInfter, "JObject");  //JObject是和H5交互的自定义的接口对象
        /**在java中执行js代码**/
        GBUtils.getInstance().setWebviewObject(mainWebview);

        erroLayout = findViewById(GBUtils.getResId(this,"R.id.qg_web_load_erro_layout"));
        qg_web_load_erro_retry = findViewById(GBUtils.getResId(this,"R.id.qg_web_load_erro_retry"));
        splashImage=findViewById(GBUtils.getResId(this,"R.id.splashImage"));
        // The splash image is hidden as soon as the views are wired, before the page has loaded.
        splashImage.setVisibility(View.GONE);
        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload runs only when GBUtils reports a network; otherwise a toast appears and
                // the error layout stays on screen.
                if(GBUtils.isNetAvailable(SecondActivity.this)){
                    mainWebview.reload();  //刷新当前页面
                    erroLayout.setVisibility(View.GONE);
                }else {
                    Toast.makeText(SecondActivity.this, "网络异常，请检查您的网络环境",Toast.LENGTH_LONG).show();
                }
            }
        });
        Log.e("secondurl",String.valueOf(html));
        mainWebview.loadUrl(url);
    }

    //控制系统返回键是否有效
    @Override
    public void onBackPressed() {
        // Finishes at once instead of stepping back through WebView history, so the back key
        // always leaves the activity.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("gamebox","onConfigurationChanged");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("gamebox","onStop");
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores orientation requests on API 26 to keep the cleared orientation from
        // fixOrientation in force.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){  //26 Android 8.0
            return;
        }else{
            super.setRequestedOrientation(requestedOrientation);
        }

    }

    /**
     * Reads Activity's private mActivityInfo by reflection and sets its screen orientation to
     * unspecified; it logs and returns false if the field cannot be reached, and onCreate ignores
     * the result.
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

    /**关闭时使用淡入动画*/
    @Override
    public void finish() {
        // The fade animation is looked up by name and applies to every finish, including the back
        // key and the decline button.
        super.finish();

        overridePendingTransition(GBUtils.getResId(this,"R.anim.activity_fade_in"), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 11101 go to Tencent.onActivityResultData with the listener
        // GBUtils supplies.
        if (requestCode == 11101 ) {
             Tencent.onActivityResultData(requestCode, resultCode, data, GBUtils.getInstance().initIUListener());
        }
        // A result_type of 1 sends the scanned text, 2 sends "QR Fail", and any other type or a
        // null Intent leaves the string empty, so nothing is sent. Example payload:
        // {"action":"callQRCamera","params":{"data":"<scanned text>"}}.
        if(requestCode == 10009){
            String cameraStr = "";
            if (data != null) {
                //data参数是开发者扫码成功后跳转返回的数据
                Bundle bundle = data.getExtras();
                // An Intent with no extras returns here, so the page is not called.
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    cameraStr = bundle.getString("result_string");
                } else if (bundle.getInt("result_type") == 2) {
                    cameraStr = "QR Fail";
                }
            }
            try {
                if(!cameraStr.equals("")){
                    JSONObject jsonObject = new JSONObject();
                    JSONObject paramsObject = new JSONObject();
                    paramsObject.put("data",cameraStr);
                    jsonObject.put("action","callQRCamera");
                    jsonObject.put("params",paramsObject);
                    Log.e("gamebox","callQRCamera jsonObject: "+ jsonObject.toString());
                    GBUtils.getInstance().callJsFunc(jsonObject,mainWebview);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void bindTokenService(){
        // The connection object exists only in this method; onServiceDisconnected does nothing, so
        // getToken keeps its last value after a disconnect.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                getToken = GetToken.Stub.asInterface(service);
            }
        };

        Intent intent = new Intent();
        intent.setAction("com.gamebox.getToken");   //服务的action
        intent.setPackage(getPackageName());        //包名
        // The binding uses an explicit TokenService intent, and BIND_AUTO_CREATE starts the
        // service if it is not running yet.
        bindService(new Intent(this, TokenService.class), conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("gamebox", "onResume");
        // AppLog and MobclickAgent get paired pause and resume calls so their session tracking
        // matches the activity's time in the foreground.
        AppLog.onPause(this);//用户统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("gamebox", "onResume");
        AppLog.onResume(this);//用户统计
        MobclickAgent.onResume(this);
    }

    //其他H5外链webview base
    private class MyWebviewClient extends WebViewClient{
        /**
         * Always returns true, so the WebView never follows a link on its own. Payment links go to
         * an outside app; all other links are loaded again in the same view with Constant.BOX_HOST
         * as the Referer.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("gamebox", "shouldOverrideUrlLoading22:  "+url);
            if(url.startsWith("weixin://wap/pay?")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(SecondActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // This runs only after the outside app has started: the second view is cleared and
                // hidden, and callJsWXOpend tells the page the app was opened.
                otherWebview.loadUrl("");
                otherWebview.setVisibility(View.INVISIBLE);
                jsInfter.callJsWXOpend(url);
            }else{
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", Constant.BOX_HOST);
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            Log.e("errorresponse", errorResponse.toString());

            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.e("errorresponse", error.toString());
            // The default handler cancels the load, so a page with a certificate error does not
            // show in this view.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e("sslerror", error.toString());

            super.onReceivedError(view, request, error);
        }

    }

    //H5游戏loader webview loading client
    private class MyH5WebviewClient extends WebViewClient {
        /**
         * Checks run in order: the weixin pay scheme, then the alipay prefixes, then the tenpay
         * host, then everything else. Every branch returns true, so the WebView never loads a link
         * by itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox","shouldOverrideUrlLoading:  "+url);
            if(url.startsWith("weixin://wap/pay?")){
                //解析微信的跳转方式：方式二：通过微信官方提供URI动态启动微信，和启动其他APP一样简单。
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(SecondActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    return true;
                }

                return true;
            }else if(url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.") || url.startsWith("https://myclient.alipay")){   //支付宝拦截

                Log.e("gamebox","启动支付宝");
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }catch (Exception e){
                    // If no app can take the link, a dialog offers to open the app's download page
                    // in the browser.
                    new AlertDialog.Builder(SecondActivity.this)
                        .setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消",null).show();
                }
                return true;
            }else
           if(url.startsWith("https://wx.tenpay")){

                HashMap<String, String> extraHeaders = new HashMap<String, String>();
               extraHeaders.put("Referer", Constant.DEFAULT_REFERER);
                Log.d("gamebox","Refr:  "+extraHeaders.get("Referer").toString());
                mainWebview.getSettings().setJavaScriptEnabled(true);
                otherWebview.loadUrl(url, extraHeaders);
                return true;
            }else{
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", Constant.BOX_HOST);
                view.loadUrl(url, extraHeaders);
                return true;
            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if(!url.contains(Constant.BOX_HOST) && url.contains(".png") ){

            }
            // Every resource the main view fetches is logged with its full address.
            Log.i("Console", "onLoadResource url=" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.e("sslerror", error.toString());
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e("sslerror", error.toString());

            super.onReceivedError(view, request, error);
        }

        /**
         * Serves an asset file in place of a network fetch when the last path segment of the
         * address equals, ignoring case, a file name under assets/localsource. Example:
         * ".../img/Logo.png" matches "logo.png" and is sent as image/png. ".../app.js?v=2" keeps
         * its query in the last segment, so it does not match "app.js" and is fetched from the
         * network.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            try{
                // The asset names are listed again on every request, because this method keeps no
                // cache between calls.
                String filenames[] = GBUtils.getFileNamesArray(SecondActivity.this,"localsource");
                String[] paths;
                paths = url.split("/");

                if (filenames.length != 0){
                    for(int i=0; i<filenames.length; i++){
                        if(paths[paths.length - 1].equalsIgnoreCase(filenames[i])) {
                            // The type is picked with contains, not by the file extension: a file
                            // named "data.json" contains ".js" and is sent as
                            // application/x-javascript, and a match with none of these four
                            // substrings falls through to the network.
                            if (filenames[i].contains(".png")){
                                return new WebResourceResponse("image/png","utf-8" ,getBaseContext().getAssets().open("localsource/"+filenames[i]));  //替换的本地资源
                            }else if(filenames[i].contains(".css")){
                                return new WebResourceResponse("text/css","utf-8" ,getBaseContext().getAssets().open("localsource/"+filenames[i]));  //替换的本地资源
                            }else if(filenames[i].contains(".js")){
                                return new WebResourceResponse("application/x-javascript","utf-8" ,getBaseContext().getAssets().open("localsource/"+filenames[i]));  //替换的本地资源

                            }else if(filenames[i].contains(".gif")){
                                return new WebResourceResponse("image/gif","utf-8" ,getBaseContext().getAssets().open("localsource/"+filenames[i]));  //替换的本地资源

                            }
                        }
                    }
                }else {
                    Log.e("gamebox","未导入assets资源");
                }

            }catch (Exception e){
            }

            // Reached when nothing matched or when an exception was silently caught above, so the
            // request then goes to the network as usual.
            return super.shouldInterceptRequest(view, url);

        }

    }


    /**
     * Logs the level, message, source and line of each console message and returns the default
     * result, so the WebView's own handling still runs.
     */
    private class MyH5WebviewChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            //consoleMessage message:line=26, error=Uncaught ReferenceError: abcd is not defined

            Log.i("Console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }
    }

}
