/*
 * Hosts the chat web page kept by QKCustomService and connects it to native features. When
 * created, it moves the shared web view into its own container, shows a loading overlay and starts
 * a 30-second check that shows the error page if the page has not reported loading. Page requests
 * arrive as EventBus EventCenter events keyed by result code: onMessage handles them on the main
 * thread (picker, keyboard, clipboard, cache, notification, media saving), and onMsg handles
 * picked media, colour, sound and overlay events on a background thread. Results go back to the
 * page through GBUtils.callJsFunc as JSON objects with an "action" and an optional "params"
 * object. Picked videos get a first-frame preview, are recompressed while larger than 20 MB, and
 * are then posted by multipart upload to the endpoint saved from an earlier code-175 request.
 */
package com.qk.plugin.customservice.view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.bumptech.glide.Glide;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qk.plugin.customservice.QKCustomService;
import com.qk.plugin.customservice.ResultWrapper;
import com.qk.plugin.customservice.customview.ScrollWebView;
import com.qk.plugin.customservice.utils.ClassUtil;
import com.qk.plugin.customservice.utils.CommonUtils;
import com.qk.plugin.customservice.utils.DpUtil;
import com.qk.plugin.customservice.utils.EventCenter;
import com.qk.plugin.customservice.utils.GBUtils;
import com.qk.plugin.customservice.utils.MD5Utils;
import com.qk.plugin.customservice.utils.PermissionUtils;
import com.qk.plugin.customservice.utils.QKResourceUtil;
import com.qk.plugin.customservice.utils.SoftKeyBoardListener;
import com.qk.plugin.customservice.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户打开的客服
 */
public class ChatActivity extends Activity implements View.OnClickListener, ScrollWebView.OnScrollChangeListener {

    //压缩规格
    public static final int[] ENCODING_BITRATE_LEVEL_ARRAY = new int[]{500 * 1000, 800 * 1000, 1000 * 1000, 1200 * 1000, 1600 * 1000, 2000 * 1000, 2500 * 1000, 4000 * 1000, 8 * 1000 * 1000};
    /**
     * Container the shared web view is moved into by initViews; the view itself belongs to
     * QKCustomService and outlives this activity.
     */
    private LinearLayout WetChatRL;//webview容器
    /**
     * Static, so one flag is shared by every instance of this activity. Result code 161 sets it
     * true, reload resets it to false, and loadContent and the 30-second handler read it to choose
     * between the overlay and the error page.
     */
    private static boolean isLoaded;//标志页面是否加载完毕
    private int curColorId;
    private ImageView qkimageClose, qkLoadMore, no_single;//关闭icon，加载icon图片
    private RelativeLayout loadPage, error_page, qkcloseContainer;//加载页面跟没有网络的错误页面，关闭icon所在的容器
    private TextView tvReconnect;
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private Timer timer;
    private InputMethodManager mInputManager;//软键盘管理类
    public int inputh = 0;//输入框距离底部的高度
    /**
     * Folder name under external storage that isExistDir creates and that saved media and decoded
     * base64 images are written into.
     */
    private String DIR = "customsdk";
    /**
     * Upload endpoint used as the URL for every video upload. It starts empty and is replaced only
     * when a code-175 request contains an "api" key; otherwise the previous value is kept.
     */
    private String mApi = "";
    /**
     * Pick type from the latest picker request, wrapped with the picker result so the page can
     * match the returned media to its request.
     */
    private String type;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; both calls are needed, or
     * the receiver leaks.
     */
    private NetworkChangeReceiver networkChangeReceiver;//网络变化监听者
    private boolean firstShowKeybord = true;
    /**
     * Sends keyboard changes to the page. Heights arrive in pixels and are converted to dp before
     * sending, e.g. 840 px on a 2.625-density screen becomes 320.
     */
    SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShow(final int height) {
            Log.e("keyBoardShow", "" + height);

            // Messages to the page have the shape {"action": name, "params": {...}}; here params
            // carries only the height.
            JSONObject json = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                DisplayMetrics metrics = DpUtil.getDisplayMetrics(ChatActivity.this);
                json.put("action", "setInputArea");
                // The cast truncates, so 841 px at density 2.625 (320.38) is also sent as 320.
                data.put("height", (int) (height / metrics.density));
                json.put("params", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "keyBoardShow " + json.toString());
            GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
        }

        @Override
        public void keyBoardHide(final int height) {
            Log.e("keyBoardHide", "" + height);
            // A hide event carries only the action; the page is not told the remaining height.
            JSONObject json = new JSONObject();
            try {
                json.put("action", "keyboardHide");
            } catch (Exception e) {
                e.printStackTrace();
            }
            GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
        }
    };

    /**
     * 超时后根据页面是否加载完成决定是否显示错误页
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // By now either code 161 has set isLoaded or the page is treated as failed and the
            // error page covers it.
            if (isLoaded) {
                error_page.setVisibility(View.GONE);
            } else {
                error_page.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("ChatActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Registered first, so events can arrive before the views exist; the code-185 handler
        // checks qkLoadMore for null for that reason.
        EventBus.getDefault().register(this);

        mInputManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        setContentView(QKResourceUtil.getLayoutId(this, "qk_cs_activity_chat"));
        initViews();

        reSetStatusBar();
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;
        // Close area of 60 x 45 dp converted to pixels, e.g. 180 x 135 px at density 3.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams((int) (60 * density), (int) (45 * density));
        // The status bar height from DpUtil is multiplied by density, so it is used as a dp value;
        // this keeps the close button below the transparent status bar set up in reSetStatusBar.
        containerParams.topMargin = (int) (DpUtil.getStatusBarHeight(ChatActivity.this) * density);
        qkcloseContainer.setLayoutParams(containerParams);

        // An 18 dp square icon, 16 dp from the left, centered vertically; at density 3 that is 54
        // px with a 48 px margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (18 * density), (int) (18 * density));
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.leftMargin = (int) (16 * density);
        qkimageClose.setLayoutParams(params);
        qkimageClose.setImageResource(QKResourceUtil.getDrawableId(this, "qk_image_close"));

        // Glide loads the loading image from its resource id so the drawable can animate, which a
        // plain setImageResource would not do.
        Glide.with(getApplication()).load(QKResourceUtil.getDrawableId(this, "qk_load_more")).into(qkLoadMore);

        // Needs error_page, loadPage and qkcloseContainer from initViews, so it must stay after
        // that call.
        loadContent();

        // Both values are only logged; neither changes what the activity does.
        boolean notificationEnabled = PermissionUtils.isNotificationEnabled(this);
        Log.e(TAG, "notificationEnabled " + notificationEnabled);

        SoftKeyBoardListener.setListener(this, onSoftKeyBoardChangeListener);

        String lang = CommonUtils.getLocalLang(this);
        Log.e(TAG, "localLang " + lang);

        IntentFilter filter = new IntentFilter();
        // Connectivity broadcasts drive NetworkChangeReceiver, which reports each change to the
        // page.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged ");
    }

    /**
     * Chooses what covers the web view and starts loading if needed. With no network the error
     * page shows at once; otherwise the URL is loaded only when QKCustomService says the page is
     * not loaded yet, so reopening the chat reuses the page already in the web view.
     */
    public void loadContent() {
        if (CommonUtils.isNetworkAvailable(this)) {
            error_page.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
            error_page.setVisibility(View.VISIBLE);
        }

        Log.e(TAG, "isLoaded " + isLoaded);
        // The overlay stays up while isLoaded is false; code 161 hides it.
        if (!isLoaded) {
            loadPage.setVisibility(View.VISIBLE);
        }

        Log.e("Chat URL", QKCustomService.URL);
        Log.e("Chat URL isLoad ", " " + QKCustomService.getInstance().isLoad);

        // When the page is already loaded, both the overlay and the close button are hidden, since
        // the page supplies its own controls.
        if (!QKCustomService.getInstance().isLoad) {
            QKCustomService.getInstance().getWebView().loadUrl(QKCustomService.URL);
            loadPage.setVisibility(View.VISIBLE);
            qkcloseContainer.setVisibility(View.VISIBLE);
        } else {
            loadPage.setVisibility(View.GONE);
            qkcloseContainer.setVisibility(View.GONE);
        }
        // Clearing pending messages first keeps repeated calls, such as each reload, from stacking
        // several 30-second checks; only the latest attempt's timeout fires.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 30 * 1000);
    }

    /**
     * Exits fullscreen but lays content out under a transparent status bar with dark icons.
     * setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * FLAG_TRANSLUCENT_STATUS cleared, which is why those flags are changed together.
     */
    public void reSetStatusBar() {
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Clears only the fullscreen bit and keeps every other window flag as it was.
        winParams.flags &= ~bits;
        getWindow().setAttributes(winParams);
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.parseColor("#EFEFF4"));
        window.setStatusBarColor(Color.TRANSPARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // layoutInDisplayCutoutMode exists from API 28 on, so older versions skip the cutout
        // setting.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 全屏显示，刘海屏使用空间
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Every view id is looked up by name through QKResourceUtil rather than a generated R class,
     * so the layout must define these exact names.
     */
    private void initViews() {
        qkLoadMore = findViewById(QKResourceUtil.getID(this, "img_load_more"));
        loadPage = findViewById(QKResourceUtil.getID(this, "load_page"));
        qkimageClose = findViewById(QKResourceUtil.getID(this, "image_close"));
        qkcloseContainer = findViewById(QKResourceUtil.getID(this, "close_container"));
        error_page = findViewById(QKResourceUtil.getID(this, "error_page"));
        no_single = findViewById(QKResourceUtil.getID(this, "no_single"));
        tvReconnect = findViewById(QKResourceUtil.getID(this, "tv_reconnect"));
        qkcloseContainer.setOnClickListener(this);
        tvReconnect.setOnClickListener(this);
        int screenWidth = DpUtil.getScreenWidth(this);
        // The no-signal image is a square of width / 2.5, e.g. 432 x 432 px on a 1080 px wide
        // screen, placed one sixth of the screen height from the top.
        double side = screenWidth / 2.5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) side, (int) side);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = DpUtil.getScreenHeight1(ChatActivity.this) / 6;
        no_single.setLayoutParams(params);

        WetChatRL = findViewById(QKResourceUtil.getID(this, "rl_wb_chat"));
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The same web view instance is reused by each chat activity. A view can have only one
        // parent, so it is detached from the container of an earlier activity before being added
        // here.
        ScrollWebView wb = QKCustomService.getInstance().getWebView();
        ViewParent parent = wb.getParent();
        if (parent != null && parent != WetChatRL) { //wb已经被添加过一次容器则先从容器中移除
            ((ViewGroup) parent).removeView(wb);
        }
        WetChatRL.addView(QKCustomService.getInstance().getWebView(), layoutP);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if (view.getId() == QKResourceUtil.getID(this, "tv_reconnect")) {
            reload();
        } else if (view.getId() == QKResourceUtil.getID(this, "close_container")) {
            finish();
        }
    }

    /**
     * 有网络异常情况下重连
     */
    private void reload() {
        // Hiding the error page and clearing isLoaded puts the screen back into its loading state,
        // so the new 30-second check from loadContent shows the error again unless code 161
        // arrives.
        error_page.setVisibility(View.GONE);
        isLoaded = false;
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadContent();
    }

    /**
     * 拉起选择图片，视频，拍摄能力
     *
     * @param isCamera 拍照 or 相册
     * @param maxNum   选择的最大数量
     * @param pickType 选择类型，结果回传时带回
     * @param rate     压缩比
     * @param fileType 文件类型 list
     */
    private void launchPhotoPicker(final boolean isCamera, String maxNum, String pickType, String rate, String fileType) {
        Log.e(TAG, "camera " + isCamera + "maxNum" + maxNum + "type = " + pickType + " rate " + rate);
        type = pickType;
        PictureSelector selector = PictureSelector.create(this);
        if (!isCamera) {
            // The JSON array text is searched as a string, so "[]" or "" matches nothing and
            // leaves image mode.
            boolean isJpg = fileType.contains("image");
            boolean isGif = fileType.contains("gif");
            boolean isMp4 = fileType.contains("video");
            int chooseModel = PictureMimeType.ofImage();
            if (isJpg && isMp4 && isGif) {
                chooseModel = PictureMimeType.ofAll();
            } else if (!isJpg && !isGif && isMp4) {
                chooseModel = PictureMimeType.ofVideo();
            } else if (!isMp4 && !isGif && isJpg) {
                chooseModel = PictureMimeType.ofImage();
            }
            selector.openGallery(chooseModel)
                    .isCamera(true)
                    .maxSelectNum(Integer.parseInt(maxNum))
                    .isGif(isGif)
                    .compress(true)
                    .compressMaxKB(1024 * 1024 * 10)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {//拍照或者摄像
            // An empty list means nothing is preselected, and the camera path allows exactly one
            // capture.
            List<LocalMedia> selectList = new ArrayList<>();
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofAll())
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .compressGrade(1)
                    .isCamera(false)
                    .compress(true)
                    .compressMode(1)
                    .selectionMedia(selectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
        // Applies the slide-in animation to the picker activity just started.
        overridePendingTransition(QKResourceUtil.getAnimId(this, "qk_cs_in_from_bottom"), QKResourceUtil.getAnimId(this, "qk_cs_out_from_right"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<LocalMedia> result;
        Log.e(TAG, "result size " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    result = PictureSelector.obtainMultipleResult(data);
                    Log.e(TAG, "result size " + result.size());
                    EventBus.getDefault().post(new EventCenter<>(new ResultWrapper(result, type), 179));
                    break;
                // Request 181 only shows a toast saying scanning is not available.
                case 181:
                    Toast.makeText(this, "插件内移除扫码功能", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * eventbus 接收回调
     *
     * @param eventCenter
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventCenter eventCenter) {
        int resultCode = eventCenter.getResultCode();
        if (resultCode == 174) {
            Log.e("root", isTaskRoot() + "");
            finish();
        }
        if (resultCode == 175) {
            JSONObject jsonObject = (JSONObject) eventCenter.getMsg();
            String pickType = jsonObject.optString("type");
            String rate = jsonObject.optString("rate");
            String maxNum = jsonObject.optString("maxSelectNum");

            // The endpoint is replaced only when the request includes "api"; an earlier value
            // otherwise stays in use for uploads.
            if (jsonObject.has("api")) {
                this.mApi = jsonObject.optString("api");
            }

            JSONArray fileType = jsonObject.optJSONArray("fileType");
            // A missing fileType array becomes "[]", which launchPhotoPicker treats as images
            // only.
            if (fileType == null) {
                fileType = new JSONArray();
            }
            launchPhotoPicker(false, maxNum, pickType, rate, fileType.toString());
        }
        if (resultCode == 162) {
            JSONObject jsonObject = (JSONObject) eventCenter.getMsg();
            String pickType = jsonObject.optString("type");
            String rate = jsonObject.optString("rate");
            String maxNum = jsonObject.optString("maxSelectNum");

            // Camera requests pass an empty fileType, since the camera branch ignores it.
            launchPhotoPicker(true, maxNum, pickType, rate, "");
        }
        // The page reports it has loaded: the overlay and close button are hidden, and setting
        // isLoaded makes the pending 30-second check hide the error page.
        if (resultCode == 161) {//网页加载完成
            Log.e(TAG, "qkLoadMore MSG_PAGE_LOADED");
            qkLoadMore.setVisibility(View.GONE);
            loadPage.setVisibility(View.GONE);
            qkcloseContainer.setVisibility(View.GONE);
            isLoaded = true;
        }
        if (resultCode == 163) {
            Log.e(TAG, "chat end ");
            finish();
        }
        if (resultCode == 164) {
            // Shows and hides the soft keyboard for the web view; hiding needs the view's window
            // token.
            mInputManager.showSoftInput(QKCustomService.getInstance().getWebView(), 0);
        }
        if (resultCode == 165) {
            mInputManager.hideSoftInputFromWindow(QKCustomService.getInstance().getWebView().getWindowToken(), 0);
        }
        if (resultCode == 168) {
            // Copies params.data.text to the clipboard as plain text with no label.
            JSONObject jsonObject = (JSONObject) eventCenter.getMsg();
            JSONObject data = jsonObject.optJSONObject("data");
            String text = data.optString("text");
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(clip);
        }
        // Clears the WebView databases plus the external "webcache" and internal "webviewCache"
        // folders, each deleted recursively by deleteFile.
        if (resultCode == 169) {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            File file = new File(getExternalCacheDir().getAbsolutePath() + "/webcache");

            File appCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
            if (appCacheDir.exists()) {
                deleteFile(appCacheDir);
            }
            if (file.exists()) {
                deleteFile(file);
            }
        }
        if (resultCode == 170) {
            JSONObject jsonObject = (JSONObject) eventCenter.getMsg();
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            String packageName = jsonObject.optString("package");
        }
        // Shows a system notification for a new message only when ClassUtil reports the app is not
        // in the foreground; in the foreground the page alone shows it.
        if (resultCode == 171) {
            JSONObject jsonObject = (JSONObject) eventCenter.getMsg();
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("msg");
            String icon = jsonObject.optString("icon");
            String ntfId = jsonObject.optString("id");
            Log.e("AABC ", "再来大哥1" + ClassUtil.isForeground(ChatActivity.this));
            if (!ClassUtil.isForeground(ChatActivity.this)) {
                QKNotification.notify(ChatActivity.this, getPackageName(), title, content, icon, ntfId);
            }
        }
        if (resultCode == 186) {
            // Saving runs only when storage permission is already granted; otherwise the request
            // is dropped without asking for permission or telling the page.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                String msg = (String) eventCenter.getMsg();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // type "2" is a video named from the URL's key parameter plus ".mp4"; type "1" is
                // an image, either an inline base64 PNG or a URL; other types do nothing.
                String type = jsonObject.optString("type");
                String src = jsonObject.optString("src");
                if ("2".equals(type)) {
                    String key = UrlUtils.getParam(src, "key") + ".mp4";
                    if (TextUtils.isEmpty(src)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "setMediaFail");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), this);
                        return;
                    }
                    saveMedia(src, key);
                } else if ("1".equals(type)) {
                    if (TextUtils.isEmpty(src)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "setMediaFail");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), this);
                    } else if (src.startsWith("data:image/png;base64")) {//base64 直接保存
                        try {
                            // split(",")[1] keeps the text between the first and second comma of
                            // the data URL, which is the base64 payload.
                            CommonUtils.base64_Image(src.split(",")[1], DIR, "qk_" + System.currentTimeMillis() + ".jpg");
                            JSONObject json = new JSONObject();
                            try {
                                json.put("action", "setMediaSuccess");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), this);
                        } catch (IOException e) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("action", "setMediaFail");
                            } catch (Exception e1) {
                                e.printStackTrace();
                            }
                            GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), this);
                        }
                    } else {
                        // Other image URLs are downloaded under the last name in their path.
                        String lastName = UrlUtils.getLastName(src);
                        if (TextUtils.isEmpty(src)) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("action", "setMediaFail");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), this);
                            return;
                        }
                        saveMedia(src, lastName);
                    }
                }

            }
        }

    }

    /**
     * 网络部分 进行文件下载
     *
     * @param src      下载的文件地址
     * @param fileName 保存的文件名
     */
    private void saveMedia(String src, String fileName) {
        // Downloads into DIR and relays progress, failure and success to the page. The callbacks
        // run on OkHttp's worker thread. Progress is the downloaded share as a whole number with
        // no percent sign, e.g. total 2,000,000 and remaining 500,000 gives "下载75".
        DecimalFormat df = new DecimalFormat("######0");
        download(src, DIR, fileName, new ProgressListener() {
            @Override
            public void onProgress(long total, long remaining, boolean done) {
                JSONObject json = new JSONObject();
                try {
                    json.put("action", "setMediaRate");
                    JSONObject data = new JSONObject();
                    data.put("rate", "下载" + df.format(100 - remaining * 100.0 / total));
                    json.put("params", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }

            @Override
            public void onFailure(Exception e) {
                JSONObject json = new JSONObject();
                try {
                    json.put("action", "setMediaFail");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }

            @Override
            public void onSuccess(String r) {
                JSONObject json = new JSONObject();
                try {
                    json.put("action", "setMediaSuccess");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 182 only shows the scanning-not-available toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 182) {
            Toast.makeText(this, "插件内移除扫码功能", Toast.LENGTH_SHORT).show();

        }
        if (requestCode == 186) {
            // For 186 only the first result is checked, and the user is told to enable storage
            // access in settings when it was denied.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "文件权限已被禁止,请在设置中打开", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 启动另外一个线程，专门用来接收需要后台线程才能执行的回调。例如selectImage是拉起视频或者照片库之后，对应的回调是设置的这个线程。
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsg(EventCenter msg) {
        // Runs on an EventBus background thread, which Glide's blocking submit().get() calls below
        // require.
        int resultCode = msg.getResultCode();
        if (resultCode == 179) {
            ResultWrapper wrapper = (ResultWrapper) msg.getMsg();
            List<LocalMedia> result = wrapper.result;
            if (result == null) {
                Log.e("aa =", "+result.size()");
            } else {
                int size = result.size();
                // Sized for every picked item, but only non-video items are stored, so i ends as
                // the image count.
                final String[] imagePaths = new String[size];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog must be shown and cancelled on the UI thread, hence
                        // runOnUiThread.
                        LoadDialog.showDialog(ChatActivity.this);
                    }
                });
                int i = 0;
                for (LocalMedia medias : result) {
                    String url = "";
                    // The compressed copy is preferred when the picker made one.
                    String localPath = medias.isCompressed() ? medias.getCompressPath() : medias.getPath();
                    try {
                        if (PictureMimeType.isGif(medias.getPictureType())) {
                            // For GIFs the file is fetched through Glide and base64-encoded before
                            // the checks below.
                            File tempFile = Glide.with(this).asFile().load(localPath).submit().get();
                            url = CommonUtils.file2Base64(tempFile);
                        }
                        if (PictureMimeType.isVideo(medias.getPictureType())) {//点击了视频 不转化base64
                            File videoFile = new File(localPath);
                            // Size in whole megabytes by integer division: a 20.9 MB video gives
                            // 20 and is uploaded as is, and a 21 MB video is compressed first.
                            long len = videoFile.length() / 1024 / 1024;
                            Log.e(TAG, "len is " + len);
                            String name = videoFile.getName();
                            // Drops the last four characters, the ".mp4" style extension, and
                            // hashes the rest into messageKey. The page uses that key to tie the
                            // first-frame preview, progress, and upload result to one message.
                            name = name.substring(0, name.length() - 4);
                            String messagekey = MD5Utils.md5String(name);

                            // The first frame is sent before any upload starts, so the page can
                            // show the message while compression and upload run.
                            upFistFrame(localPath, messagekey);
                            if (len > 20) {//压缩
                                // Compression starts at level 5 of the bitrate table, 2,000,000
                                // bps, and steps down from there.
                                compressVideo(this, localPath, 5, messagekey);
                            } else {
                                upLoadFile(this.mApi, localPath, videoFile, messagekey, false);
                            }
                            Log.e("CHAT", "len s" + videoFile.length() / 1024 / 1024);
                            // Videos get no slot in imagePaths: only the first i entries, the
                            // images, are sent below.
                            continue;
                        }
                        Bitmap bitmap = Glide.with(this).asBitmap().load(localPath).submit().get();
                        url = CommonUtils.bitmap2Base64(bitmap, result.size());
                    } catch (Exception e) {
                        // On an exception url stays "", but the slot is still filled, so the check
                        // below blocks the whole batch.
                        e.printStackTrace();
                    }
                    imagePaths[i++] = url;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialog.cancelDialog();
                    }
                });
                try {
                    JSONObject json = new JSONObject();
                    // Trims the array to the i filled slots, e.g. two images and one video give
                    // two entries.
                    JSONArray paths = new JSONArray(Arrays.copyOf(imagePaths, i));
                    boolean canSend = i > 0;
                    // The batch is sent only if it has images and every selected image produced
                    // non-empty data. One failure means nothing is sent.
                    for (int j = 0; j < i; j++) {
                        String path = (String) paths.get(j);
                        if (path == null || path.length() == 0) {
                            canSend = false;
                            break;
                        }
                    }

                    if (canSend) {
                        JSONObject params = new JSONObject();
                        params.put("type", wrapper.getType());
                        params.put("path", paths);
                        Log.e("gamebox params ", params.toString());
                        json.put("action", "selectImage");
                        json.put("params", params);

                        // The page call is posted to the UI thread because this method runs on a
                        // background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (msg.getResultCode() == 183) {
            String data = (String) msg.getMsg();
            try {
                JSONObject jsonObject = new JSONObject(data);
                int a = jsonObject.optInt("a");
                int r = jsonObject.optInt("r");
                int g = jsonObject.optInt("g");
                int b = jsonObject.optInt("b");
                int color = Color.argb(a, r, g, b);
                getWindow().setNavigationBarColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.getResultCode() == 184) {
            String data = (String) msg.getMsg();
            try {
                JSONObject jsonObject = new JSONObject(data);
                String voiceFile = jsonObject.optString("data");
                final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audioManager.getRingerMode();
                String stopVibration = jsonObject.optString("stopVibration");
                String stopVoice = jsonObject.optString("stopVoice");
                boolean stopVibrationb = "1".equals(stopVibration);
                boolean stopVoiceb = "1".equals(stopVoice);
                switch (ringerMode) {
                    case AudioManager.RINGER_MODE_SILENT:
                        //静音
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        //震动
                        //如果停止了震动则不震动
                        if (!stopVibrationb) {
                            Vibrator vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        //铃声响
                        if (!stopVibrationb) {
                            Vibrator vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }
                        if (!stopVoiceb) {
                            int rawId = QKResourceUtil.getRawId(this, voiceFile);
                            // Builds an android.resource URI from this package and the raw
                            // resource id that was looked up by name.
                            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + rawId);
                            Ringtone rt = RingtoneManager.getRingtone(this, soundUri);
                            rt.play();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.getResultCode() == 185) {
            // Shows the loading overlay again on the UI thread. The null check covers events that
            // arrive before initViews has run in onCreate.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (qkLoadMore != null) {
                        qkLoadMore.setVisibility(View.VISIBLE);
                        loadPage.setVisibility(View.VISIBLE);
                        qkcloseContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    //视频压缩
    public void compressVideo(Context context, String originalPath, int bit, String messagekey) {
        String dstPath = null;
        // Each pass through the transcoder writes to a new file name so it never overwrites its
        // own input. For example, "a.mp4" (or "a.MOV") becomes "a_quick_copy_1.mp4", and that file
        // becomes "a_quick_copy_2.mp4" on the next pass.
        if (!originalPath.contains("_quick_copy")) {
            dstPath = originalPath.substring(0, originalPath.length() - 4) + "_quick_copy_1.mp4";
        } else {
            int index = originalPath.indexOf("_quick_copy_");
            // "_quick_copy_" is 12 characters, so this takes the counter between it and the
            // extension, e.g. "a_quick_copy_2.mp4" yields "2" and the next name ends
            // "_quick_copy_3.mp4".
            String substring = originalPath.substring(index + 12, originalPath.length() - 4);
            Integer num = Integer.valueOf(substring);
            String suffix = "_quick_copy_" + (num + 1);
            dstPath = originalPath.substring(0, index) + suffix + ".mp4";
            Log.e(TAG, "substring " + substring);
            Log.e(TAG, "dest " + dstPath);
        }
        PLShortVideoTranscoder transcoder = new PLShortVideoTranscoder(context, originalPath, dstPath);
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        // Reads the video's own dimensions so the transcoder keeps the size and changes only the
        // bitrate.
        retr.setDataSource(originalPath);
        String h = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
        String w = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 视频宽度
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "destPath " + dstPath);
        transcoder.transcode(Integer.parseInt(w), Integer.parseInt(h), getEncodingBitrateLevel(bit), false, new PLVideoSaveListener() {
            // Time of the last progress report, used to send at most one update every 500 ms.
            long lastUpdate = 0;

            @Override
            public void onSaveVideoSuccess(String path) {
                Log.e(TAG, "plandroid " + path);
                File file = new File(path);
                Log.e(TAG, "len " + file.length() / 1024 / 1024);
                if (file.length() / 1024 / 1024 > 20) {
                    if (bit < 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "无法压缩到小于20M", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Returning here keeps the intermediate file from being uploaded; only the
                        // final pass reaches upLoadFile.
                        compressVideo(context, path, bit - 1, messagekey);
                        return;
                    }
                }
                // isCompressed is true, so upLoadFile deletes this transcoded copy once its upload
                // finishes.
                upLoadFile(ChatActivity.this.mApi, path, file, messagekey, true);
            }

            @Override
            public void onSaveVideoFailed(int errorCode) {
                Log.e(TAG, "save failed: " + errorCode);
            }

            @Override
            public void onSaveVideoCanceled() {
            }

            @Override
            public void onProgressUpdate(float percentage) {
                // Updates sooner than 500 ms after the last one are dropped unless percentage is
                // 100 or more.
                if (percentage < 100) {
                    if (System.currentTimeMillis() - lastUpdate < 500) {
                        return;
                    }
                }
                lastUpdate = System.currentTimeMillis();
                DecimalFormat df = new DecimalFormat("######0");
                JSONObject json = new JSONObject();
                try {
                    json.put("action", "uploadVideoRate");
                    JSONObject data = new JSONObject();
                    data.put("messageKey", messagekey);
                    // percentage is multiplied by 100, so a value of 0.42 is shown as "压缩中42%".
                    data.put("rate", "压缩中" + df.format(100 * percentage) + "%");
                    json.put("params", data);
                    Log.d("QKCustomService", "onProgressUpdate:压缩中" + df.format(100 * percentage) + "%");
                } catch (Exception e) {
                    Log.e("QKCustomService", "onProgressUpdate err");
                    e.printStackTrace();
                }
                GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }

        });
    }

    /**
     * Maps a level 0 to 8 to the bitrate table, e.g. 5 gives 2,000,000 and 0 gives 500,000; a
     * level outside that range throws ArrayIndexOutOfBoundsException.
     */
    private static int getEncodingBitrateLevel(int level) {
        return ENCODING_BITRATE_LEVEL_ARRAY[level];
    }

    /**
     * 上传第一帧截图到网页对应message 标志
     *
     * @param originalPath
     * @param messagekey
     */
    private void upFistFrame(String originalPath, String messagekey) {

        // getFrameAtTime() with no time returns a representative frame chosen by the retriever.
        // That frame is sent base64-encoded as a "sendVideo" message under messagekey.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(originalPath);
        Bitmap bitmap = retr.getFrameAtTime();
        JSONObject json = new JSONObject();
        try {
            retr.release();
            json.put("action", "sendVideo");
            JSONObject data = new JSONObject();
            data.put("messageKey", messagekey);
            data.put("type", "sendImage");
            data.put("fileType", "video");
            data.put("data", CommonUtils.bitmap2Base64(bitmap, 1));
            json.put("params", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), this);
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param file 要删除的根目录
     */
    public void deleteFile(File file) {
        // Deletes depth-first: a directory's children are removed before the directory itself,
        // since File.delete fails on a non-empty directory.
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            file.delete();//删除文件夹
        }
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.e("qk.cs", "1111");
            QKCustomService.getInstance().getWebView().loadUrl("javascript:onBackButtonClick()");
            QKCustomService.getInstance().getWebView().loadUrl("javascript:onBackButtonClick()");
        } else {
            Log.e("qk.cs", "2222");
            // The script's return value is ignored; evaluateJavascript is used only to run the
            // handler.
            QKCustomService.getInstance().getWebView().evaluateJavascript("onBackButtonClick()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops the 30-second check from touching views after
        // destruction, and unregistering from EventBus stops events reaching a finished activity.
        // The web view stays in WetChatRL until the next initViews detaches it.
        super.onDestroy();
        Log.e("qk.cs", "onDestroy");
        unregisterReceiver(networkChangeReceiver);//销毁网络监听广播
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Scroll callbacks required by ScrollWebView.OnScrollChangeListener; none of them does
     * anything.
     */
    @Override
    public void onPageEnd(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onPageTop(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
    }

    /**
     * isCompressed ：false 原始文件  true 压缩后的文件，上传完成后删除
     */
    private void upLoadFile(String api, String dest, File file, final String messagekey, final boolean isCompressed) {
        uploadFileHttp(api, dest, new ProgressListener() {
            long lastUpdate = 0;

            @Override
            public void onProgress(long total, long remaining, boolean done) {
                Log.d("QKCustomService", "upLoadFile onProgress total： " + total);
                if (!done) {
                    if (System.currentTimeMillis() - lastUpdate < 500) {
                        return;
                    }
                }
                lastUpdate = System.currentTimeMillis();
                DecimalFormat df = new DecimalFormat("######0");
                JSONObject json = new JSONObject();
                try {
                    json.put("action", "uploadVideoRate");
                    JSONObject data = new JSONObject();
                    data.put("messageKey", messagekey);
                    data.put("type", "sendImage");
                    data.put("rate", "上传中" + df.format(100 - remaining * 100.0 / total) + "%");
                    json.put("params", data);
                    Log.d("QKCustomService", "upLoadFile onProgress " + "上传中" + df.format(100 - remaining * 100.0 / total) + "%");
                } catch (Exception e) {
                    Log.e("QKCustomService", "upLoadFile onProgress err");
                    e.printStackTrace();
                }
                GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);

                // Only transcoded copies are deleted after the last chunk; a user's original file
                // is left in place.
                if (done) {
                    if (isCompressed) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                JSONObject json = new JSONObject();
                try {
                    // Failure covers only transport errors reported by OkHttp; an HTTP error
                    // status still reaches onSuccess.
                    json.put("action", "uploadVideoFail");
                    JSONObject data = new JSONObject();
                    data.put("messageKey", messagekey);
                    data.put("type", "sendImage");
                    json.put("params", data);

                } catch (Exception e1) {
                    Log.e("QKCustomService", "onProgress onFailure");
                    e1.printStackTrace();
                }
                GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }

            @Override
            public void onSuccess(String r) {
                Log.e(TAG, "sss" + r);
                JSONObject json = new JSONObject();
                try {
                    // The page receives the URL from data.url of the server's JSON response as
                    // "uploadVideoSuccess".
                    JSONObject jsonObject = new JSONObject(r);
                    JSONObject responseData = jsonObject.optJSONObject("data");
                    // If the response has no "data" object, responseData is null. The exception is
                    // caught, and a call with an empty action object is still made.
                    String url = responseData.optString("url");
                    json.put("action", "uploadVideoSuccess");
                    JSONObject data = new JSONObject();
                    data.put("messageKey", messagekey);
                    data.put("type", "sendImage");
                    data.put("url", url);
                    Log.e("QKCustomService", "onProgress onSuccess" + url);
                    json.put("params", data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }
        });
    }

    /**
     * Posts the file as a single-chunk multipart form (chunk 0 of 1) with fileType "video".
     * Removing "_quick_copy_" from the part name turns "a_quick_copy_1.mp4" into "a1.mp4", and the
     * fileName field adds "_" plus the current milliseconds.
     */
    private void uploadFileHttp(String url, String path, final ProgressListener listener) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("fileType", "video");
        builder.addFormDataPart("chunk", "0");
        builder.addFormDataPart("chunks", "1");
        final File file = new File(path);
        String name = file.getName().replace("_quick_copy_", "");
        builder.addFormDataPart("fileName", name + "_" + System.currentTimeMillis());
        // A custom body streams the file instead of loading it into memory, which also lets each
        // write report progress.
        builder.addFormDataPart("selectImage", name, new RequestBody() {
            @Override
            public MediaType contentType() {
                return MultipartBody.FORM;
            }

            @Override
            public long contentLength() throws IOException {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink shink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buffer = new Buffer();
                    long read;
                    Long readCount = contentLength();
                    // Reads up to 4096 bytes at a time. After each write remaining drops by that
                    // amount, and done is true exactly when it reaches 0.
                    while ((read = source.read(buffer, 4096)) != -1) {
                        shink.write(buffer, read);
                        readCount -= read;
                        // 实现上传进度监听的逻辑
                        listener.onProgress(contentLength(), readCount, readCount == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Request request = new Request.Builder().url(url)
                .post(builder.build())
                .build();
        // Runs asynchronously; both callbacks, and every listener call they make, run on an OkHttp
        // worker thread, not the UI thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure " + e.getMessage());
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read into bytes and then decoded as
                // UTF-8 for the log and for the listener.
                byte[] bytes = response.body().bytes();
                Log.e(TAG, new String(bytes, "UTF-8"));
                if (listener != null) {
                    listener.onSuccess(new String(bytes, "UTF-8"));
                }
            }
        });
    }


    /**
     * @param url      文件的全路径
     * @param dir      保存文件的目录名字
     * @param fileName 保存文件的文件名字
     */
    public void download(final String url, final String dir, final String fileName, final ProgressListener listener) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int len = 0;
                byte[] buf = new byte[2048];
                // Creates the target folder when needed, before the response body is read.
                String savePath = isExistDir(dir);
                Log.e(TAG, "savePath " + savePath);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File(savePath, fileName);
                    String basePath = new File(savePath).getCanonicalPath() + File.separator;
                    // Comparing canonical paths resolves ".." segments and links before the check,
                    // so the file must end up inside savePath.
                    if (!file.getCanonicalPath().startsWith(basePath)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    Log.e(TAG, "savePath " + savePath + "total" + total);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // done is true when the bytes read equal the declared length; remaining is
                        // total minus the bytes read so far.
                        listener.onProgress(total, total - sum, sum == total);
                    }
                    // Success is reported only after the whole stream has been copied and flushed.
                    fos.flush();
                    // 下载完成
                    listener.onSuccess("");
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e);
                } finally {
                    // Both streams are closed whether the copy succeeded or failed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 判断下载目录是否存在，返回目录路径
     *
     * @param saveDir
     * @return
     */
    private String isExistDir(String saveDir) {
        // mkdirs returns false when the folder already exists. createNewFile then does nothing,
        // because the path is taken, so an existing folder is reused as is.
        File downLoadDir = new File(Environment.getExternalStorageDirectory() + "/" + saveDir);
        if (!downLoadDir.mkdirs()) {
            try {
                downLoadDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return downLoadDir.getAbsolutePath();
    }

    /**
     * Progress contract shared by upload and download: total is the expected byte count, remaining
     * is what is left, and done marks the last report.
     */
    interface ProgressListener {
        void onFailure(Exception e);

        void onProgress(long total, long remaining, boolean done);

        void onSuccess(String r);
    }

    /**
     * On each connectivity broadcast, tells the page whether an active network is available, using
     * the actions "networdenable" and "networkdisable" exactly as spelled here.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            JSONObject json = new JSONObject();
            try {
                if (info != null && info.isAvailable()) {
                    json.put("action", "networdenable");
                } else {
                    json.put("action", "networkdisable");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GBUtils.callJsFunc(json, QKCustomService.getInstance().getWebView(), ChatActivity.this);
        }
    }

}
