/*
 * Shows a full-screen splash image with a logo and slogan while a hidden WebView preloads the box
 * web page, whose URL is built from product, channel, notch height and device id parameters.
 * onCreate builds the views, registers a receiver for the "LoadFinish" broadcast and then starts
 * the load. When the page reaches 100% progress, the chrome client hides the WebView and schedules
 * MainActivity to start three seconds later. The splash stays until the "LoadFinish" broadcast
 * finishes it, and onDestroy unregisters the receiver. Requests whose last path segment names a
 * file in the "localsource" assets are answered from those assets instead of the network.
 */
package com.lanlabex.and.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

import java.io.File;

public class SplashActivity1 extends Activity {

    /**
     * Uses the main looper so the delayed MainActivity launch runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView mainWebview;
    /**
     * Registered in onCreate and unregistered in onDestroy, and the two calls must stay paired:
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private ApkRecive aRecive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersiveFullScreen();
        initView();
        // the box page loads behind the splash; MainActivity's "LoadFinish" closes it
        aRecive = new ApkRecive();
        registerReceiver(aRecive, new IntentFilter("LoadFinish"));
        // The receiver is registered before the load starts, so it is already in place by the time
        // MainActivity can be launched and broadcast back.
        initWebView();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(aRecive);
        super.onDestroy();
    }

    private void immersiveFullScreen() {
        // The sticky immersive flags hide both system bars. The LAYOUT_ flags let content draw
        // where the bars were, so the layout does not jump when a bar is swiped in for a moment.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hide navigation bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                ;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);                                             // hide status&nav bar

        //crutch for notch devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

    }


    /**
     * Builds the view tree in code: a FrameLayout stacks a white background layer holding the
     * full-height splash image under a transparent content layer holding the logo and slogan. The
     * choice of images and their sizes depend on the current orientation and on the real display
     * size.
     */
    @SuppressLint("ResourceAsColor")
    private void initView(){
        FrameLayout mainLayout = new FrameLayout(this);
        LinearLayout backgroundLayout = new LinearLayout(this);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundLayout.setGravity(Gravity.CENTER);
        backgroundLayout.setBackgroundColor(Color.WHITE);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, which matches the immersive window that
        // draws over them.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
         if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape and portrait branches differ only in the drawable. Each bitmap is
            // scaled to exactly the screen height while keeping its aspect ratio; for example, a
            // 720x1600 bitmap on a 2400 px tall screen gets factor 1.5 and becomes 1080x2400, and
            // CENTER_CROP then trims anything wider than the view.
            Bitmap tempBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.nut_sdk_splash_background_landscape);
            // 计算图片的缩放比例
            float scaleFactor = (float) metrics.heightPixels / tempBitmap.getHeight();
            // 创建新的缩放后的Bitmap
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap,
                (int) (tempBitmap.getWidth() * scaleFactor), metrics.heightPixels, false);
            imageView.setImageBitmap(scaledBitmap);
        } else {
            Bitmap tempBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.nut_sdk_splash_background_portrait);
            // 计算图片的缩放比例
            float scaleFactor = (float) metrics.heightPixels / tempBitmap.getHeight();
            // 创建新的缩放后的Bitmap
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap,
                (int) (tempBitmap.getWidth() * scaleFactor), metrics.heightPixels, false);
            imageView.setImageBitmap(scaledBitmap);

         }

        backgroundLayout.addView(imageView);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout middleLayout = new LinearLayout(this);
        middleLayout.setOrientation(LinearLayout.VERTICAL);
        middleLayout.setGravity(Gravity.CENTER);
        middleLayout.setBackgroundColor(Color.TRANSPARENT);
        // Weight 1 makes the middle layout take all the height the slogan does not use, so the
        // logo is centred in the upper area and the slogan sits below it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f // 权重值为 1，占据剩余空间
        );
        middleLayout.setLayoutParams(layoutParams);

        ImageView logoImageView = new ImageView(this);
        logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageView sloganImageView = new ImageView(this);
        sloganImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        sloganImageView.setImageResource(R.drawable.nut_sdk_splash_slogan);

        LinearLayout.LayoutParams logoLayoutParams;
        LinearLayout.LayoutParams sloganLayoutParams;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logoImageView.setImageResource(R.drawable.nut_sdk_splash_logo_landscape);
            // Example for a 2400 px wide landscape screen: logo 857 px wide, slogan 666 px wide.
            int logoWidth = (int) (metrics.widthPixels / 2.8); // 约0.36的比例，向下取整
            int sloganWidth = (int) (metrics.widthPixels / 3.6); // 约0.28的比例，向下取整
            logoLayoutParams = new LinearLayout.LayoutParams(logoWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            sloganLayoutParams = new LinearLayout.LayoutParams(sloganWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            logoLayoutParams.setMargins(0, 0, 0, 80); // 设置底部间距
            sloganLayoutParams.setMargins(0, 0, 0, 24); // 设置底部间距
        } else {
            // Portrait example: a 1080 px wide screen gives a 450 px logo and a 600 px slogan. The
            // bottom margins are raw pixels, not dp, so their visible size varies with screen
            // density.
            logoImageView.setImageResource(R.drawable.nut_sdk_splash_logo_portrait);
            int logoWidth = (int) (metrics.widthPixels / 2.4); // 约0.42的比例，向下取整
            int sloganWidth = (int) (metrics.widthPixels / 1.8); // 约0.56的比例，向下取整
            logoLayoutParams = new LinearLayout.LayoutParams(logoWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            sloganLayoutParams = new LinearLayout.LayoutParams(sloganWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            logoLayoutParams.setMargins(0, 0, 0, 420); // 设置底部间距
            sloganLayoutParams.setMargins(0, 0, 0, 36); // 设置底部间距
        }
        logoImageView.setLayoutParams(logoLayoutParams);
        sloganImageView.setLayoutParams(sloganLayoutParams);

        // Only the logo goes inside the weighted middle layout; the slogan is a direct child of
        // the content layer, so it stays under the middle area.
        middleLayout.addView(logoImageView);
        contentLayout.addView(middleLayout);
        contentLayout.addView(sloganImageView);
        // The order of addView sets the drawing order: the background is drawn first and the
        // content layer on top of it.
        mainLayout.addView(backgroundLayout);
        mainLayout.addView(contentLayout);

        setContentView(mainLayout);
    }

    /**
     * Creates the WebView, builds the page URL from Constant and GBUtils values, applies settings
     * and clients, then starts loading. The WebView is never added to the content view, so the
     * page loads without being shown.
     */
    private void initWebView() {

        mainWebview = new WebView(this);

        String deviceId = GBUtils.deviceUniqueId(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // WebView blocks third-party cookies by default from API 21, so they are enabled
            // explicitly for this view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebview, true);
        }
        String mainURL = Constant.BOX_HOST + "/app/index?manageUid=1&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + GBUtils.initChannelID(this) + "&theme=pointRecommand" + "&statusBarHeight=";

        // Both branches append the value from getNotchHeigth as statusBarHeight, followed by the
        // device id, so the resulting URL is the same whatever hasNotchScreen returns.
        if (GBUtils.getInstance().hasNotchScreen(this)) {
            mainURL += (GBUtils.getInstance().getNotchHeigth(this)) + "&deviceId=" + deviceId;
        } else {
            mainURL += GBUtils.getInstance().getNotchHeigth(this) + "&deviceId=" + deviceId;
        }


        mainURL = mainURL + "&callAuth=1";
        // cps_id carries the value of the manifest meta-data entry read by GBUtils.getMetaData.
        mainURL = mainURL + "&cps_id=" + GBUtils.getMetaData(this, "UMENG_CHANNEL");

        Log.e("gameBox", "mainURL: " + mainURL);

        // Appends a marker to the default user agent rather than replacing it, so the server sees
        // both the normal WebView agent and the suffix.
        mainWebview.getSettings().setUserAgentString(mainWebview.getSettings().getUserAgentString() + ",QuickBrowserAndroid");

        mainWebview.getSettings().setJavaScriptEnabled(true);

        mainWebview.getSettings().setSupportZoom(false);

        mainWebview.getSettings().setBuiltInZoomControls(false);

        mainWebview.getSettings().setDomStorageEnabled(true);
        String appCacheDir = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/webcache";
        File file = new File(appCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // 启用数据库存储
        mainWebview.getSettings().setDatabaseEnabled(true);


        // 允许访问文件
        mainWebview.getSettings().setAllowFileAccess(true);

        // LOAD_DEFAULT uses cached responses while they are valid and goes to the network
        // otherwise.
        mainWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mainWebview.setHorizontalScrollBarEnabled(false);
        mainWebview.setVerticalScrollBarEnabled(false);


        mainWebview.setWebChromeClient(new MyH5WebviewChromeClient());

        mainWebview.setWebViewClient(new MyH5WebviewClient());
        mainWebview.loadUrl(mainURL);
    }

    /**
     * Returns true only when a ConnectivityManager exists and the active network both reports
     * isConnected and is in the CONNECTED state. A missing manager or no active network gives
     * false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivity) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (null != info && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only if the active network has both the INTERNET and the VALIDATED capability, meaning
     * the system has checked that it actually reaches the internet. getActiveNetwork exists only
     * from API 23, so on older devices the NoSuchMethodError is caught and the result is false; a
     * null manager ends the same way through the caught exception.
     */
    public static boolean isNetworkOnline(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities network = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (network != null) {
                status =
                        network.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                network.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Finishes the splash when the "LoadFinish" broadcast arrives; the action check ignores any
     * other intent delivered to this receiver.
     */
    class ApkRecive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LoadFinish")) {
                SplashActivity1.this.finish();
            }
        }

    }

    /**
     * Posts the launch on the main handler with a 3000 ms delay. Each call schedules its own
     * launch.
     */
    private void openGameActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity1.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                startActivity(intent);
            }
        }, 3000);
    }


    private class MyH5WebviewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading:  " + url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (!url.contains(Constant.BOX_HOST) && !url.contains(".png")) {
            }
            Log.i("Console", "onLoadResource url=" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i("CustomWebViewClient", "onReceivedError  errorCode : " + error.getErrorCode() + " errorMessage : " + error.getDescription().toString());
            }
        }

        /**
         * Serves page resources from the "localsource" assets folder when the URL's last path
         * segment equals an asset file name, ignoring case. The asset list is read again for each
         * request, and WebView calls this method on a background thread, not the UI thread.
         */
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {

                String[] mResArray = GBUtils.getFileNamesArray(SplashActivity1.this, "localsource");

                //Get url last segment
                String urlSegments[] = url.split("/");

                //Determine if the request path is in the local package
                if (mResArray.length != 0) {
                    // The last segment keeps any query string, so "main.css?v=2" does not match an
                    // asset named "main.css" and is loaded from the network.
                    for (int i = 0; i < mResArray.length; i++) {
                        if (urlSegments[urlSegments.length - 1].equalsIgnoreCase(mResArray[i])) {
                            // The MIME type comes from the first extension substring found,
                            // checked in the order png, css, js, gif. A matched file with none of
                            // these falls through to the default load.
                            if (mResArray[i].contains(".png")) {
                                //Set the MIME type and encoding of the resource by yourself
                                return new WebResourceResponse("image/png", "utf-8", getBaseContext().getAssets().open("localsource/" + mResArray[i]));
                            } else if (mResArray[i].contains(".css")) {
                                return new WebResourceResponse("text/css", "utf-8", getBaseContext().getAssets().open("localsource/" + mResArray[i]));
                            } else if (mResArray[i].contains(".js")) {
                                return new WebResourceResponse("application/x-javascript", "utf-8", getBaseContext().getAssets().open("localsource/" + mResArray[i]));

                            } else if (mResArray[i].contains(".gif")) {
                                return new WebResourceResponse("image/gif", "utf-8", getBaseContext().getAssets().open("localsource/" + mResArray[i]));

                            }

                        }
                    }
                } else {
                    Log.e("gamebox", "未导入assets资源");
                }
            } catch (Exception e) {
            }

            // Any failure, such as an asset that cannot be opened, is swallowed, and the request
            // falls back to the default loading.
            return super.shouldInterceptRequest(view, url);
        }

    }


    private class MyH5WebviewChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            // Logs the current status bar color each time the page writes to its console.
            Log.e("statusbarcolor", String.valueOf(getWindow().getStatusBarColor()));


            // Forwards the page's console output to logcat with its level, message and source
            // position.
            Log.i("Console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");

            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 marks the end of a load: the WebView is hidden and the launch of
            // MainActivity is scheduled.
            if (newProgress == 100) {
                mainWebview.setVisibility(View.GONE);
                openGameActivity();
            }

        }

    }
}
