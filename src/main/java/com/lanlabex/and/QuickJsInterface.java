package com.lanlabex.and;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.lanlabex.and.activity.AliWebPayActivity;
import com.lanlabex.and.activity.LoginActivity;
import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.activity.SdkCoinPayActivity;
import com.lanlabex.and.activity.SecondActivity;
import com.lanlabex.and.activity.ServiceActivity;
import com.lanlabex.and.activity.WeChatWebPayActivity;
import com.lanlabex.and.config.BaseUIConfig;
import com.lanlabex.and.data.GameInfoData;
import com.lanlabex.and.dialog.BaseDialog;
import com.lanlabex.and.dialog.BottomSheetPopup;
import com.lanlabex.and.dialog.ShareDialog;
import com.lanlabex.and.dialog.WaitDialog;
import com.lanlabex.and.utils.BitMapDrawableUtils;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.NetUtil;
import com.lanlabex.and.utils.QGSdkUtils;
import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.qk.plugin.customservice.utils.QKResourceUtil;
import com.quicksdk.download.db.DBHelper;
import com.quicksdk.download.db.ThreadDAO;
import com.quicksdk.download.db.ThreadDAOImple;
import com.quicksdk.download.entitis.FileInfo;
import com.quicksdk.download.entitis.ThreadInfo;
import com.quicksdk.download.service.DownloadService;
import com.quicksdk.entity.QGUserInfo;
import com.quicksdk.net.DataManager;
import com.quicksdk.net.HttpRequest;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;
import com.quicksdk.net.QGParameter;
import com.quicksdk.videoplay.VideoCallBack;
import com.quicksdk.videoplay.VideoData;
import com.quicksdk.videoplay.VideoManager;
import com.quicksdk.videoplay.VideoPlayActivity;
import com.quicksdkzxing.activity.CaptureActivity;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.launcher.model.ExtParams;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickJsInterface {

  private Timer timer;
  /**
   * Set by setMainActivity or setServiceActivity; nearly every action dereferences it, so the
   * bridge cannot be used before one of them runs.
   */
  private Activity activity;
  /**
   * Reused DownloadService intent; downloadApk and pauseDownloadApk overwrite its action and
   * "fileInfo" extra on each call. setServiceActivity does not create it, so download actions need
   * setMainActivity.
   */
  private Intent intent;
  /**
   * Download thread records keyed by package name; every download-state query, install check and
   * delete goes through it.
   */
  private ThreadDAO mDao;
  /**
   * Video list from the last successful showShortVideo fetch, also handed to VideoManager.
   */
  private VideoData mData;
  /**
   * Besides receiving token events, a non-null value tells checkAliOneKeyLogin that the auth
   * helper was already obtained; sdkInit and sdkInit1 replace it with listeners that act on
   * results.
   */
  private TokenResultListener mTokenResultListener;
  private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
  /**
   * Built by aliOneKeyLogin after sdkInit; oneKeyLogin calls configAuthPage on it, so it must
   * exist before that runs.
   */
  private BaseUIConfig mUIConfig;
  /**
   * Created lazily by the first showLoadingDialog and reused afterwards.
   */
  private BaseDialog mWaitDialog;

  private UIRecive mRecive;
  private ApkRecive aRecive;
  private FileInfo fileInfo;


  /**
   * While non-null, the back button dismisses it instead of reaching the page, and clseShareDialog
   * closes it.
   */
  private BottomSheetPopup bottomSheetPopup;

  /**
   * Public; launchPhotoPicker records the type of the latest picker request here.
   */
  public String type;
  /**
   * Main page view; every callJs* method, both receivers' relays and callJsFunc write into it, so
   * it must be set before any of them fire.
   */
  private WebView webview;
  /**
   * Second view used only by wxLoadUrl, which loads a payment URL into it and brings it to the
   * front.
   */
  private WebView otherwebview;

  public void setWebviewObject(WebView w) {
    this.webview = w;

  }

  public void setOtherWebview(WebView w) {
    this.otherwebview = w;
  }

  private int count = 0;

  /**
   * Must run once for the main screen before the bridge is used: it binds the activity, opens the
   * DAO, prepares the service intent and registers both receivers, which stay registered until
   * exitApp or unregisterService removes them.
   */
  public void setMainActivity(Activity activity) {
    this.activity = activity;
    mDao = new ThreadDAOImple(activity);
    intent = new Intent(activity, DownloadService.class);

    mRecive = new UIRecive();
    // Download progress and completion arrive as plain action strings from DownloadService; this
    // filter routes them to UIRecive.
    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_UPDATE");
    filter.addAction("ACTION_DOWNLOADEND");
    filter.addAction("ACTION_FINISHED");
    filter.addAction("ACTION_START");
    // only this app's own broadcasts (senders holding its signature permission) reach the page
    activity.registerReceiver(mRecive, filter, activity.getPackageName() + ".permission.BROADCAST", null);

    // Second receiver for package changes and for the Alipay result that callAliPay rebroadcasts
    // from the SDK callback.
    aRecive = new ApkRecive();
    IntentFilter afilter = new IntentFilter();
    afilter.addAction("PACKAGECHANGE");
    afilter.addAction("ALIPAYCALLBACK");
    activity.registerReceiver(aRecive, afilter, activity.getPackageName() + ".permission.BROADCAST", null);

  }

  /**
   * Binds only the activity and the DAO; the service intent and receivers stay unset, so downloads
   * and JavaScript relays still depend on a prior setMainActivity.
   */
  public void setServiceActivity(Activity activity) {
    this.activity = activity;
    mDao = new ThreadDAOImple(activity);
  }


  /**
   * Turns broadcasts into page callbacks. PACKAGECHANGE is accepted and ignored; ALIPAYCALLBACK
   * carries the result code and return URL that callAliPay's H5PayCallback put in the broadcast.
   */
  class ApkRecive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("PACKAGECHANGE")) {
      } else if (intent.getAction().equals("ALIPAYCALLBACK")) {
        String code = intent.getStringExtra("code");
        String url = intent.getStringExtra("url");
        callJsAlipayCallback(code, url);
      }
    }

  }

  /**
   * Relays DownloadService progress to the page. ACTION_UPDATE becomes
   * onDownProcessChange(package, percent), ACTION_DOWNLOADEND becomes onDownLoadSuccess,
   * ACTION_FINISHED is ignored.
   */
  class UIRecive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if ("ACTION_UPDATE".equals(intent.getAction())) {
        // Percentage as a float, 0 when the extra is missing; for example 37.5 is formatted to two
        // decimals, giving onDownProcessChange("com.x.y",37.50).
        float finished = intent.getFloatExtra("finished", 0);
        // JSONObject.quote escapes and wraps the package name, so quotes or backslashes in it
        // cannot break the generated script.
        String s = "onDownProcessChange(" + JSONObject.quote(intent.getStringExtra("packageName")) + "," +
            String.format("%.2f", finished) + ")";
        Log.d("gamebox", "onReceive: " + s);
        // Older releases lack evaluateJavascript, so the script is run as a javascript: URL there;
        // newer ones evaluate it with a callback that ignores the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
          webview.loadUrl("javascript:" + s);
        } else {
          webview.evaluateJavascript(s, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
          });
        }
      } else if ("ACTION_DOWNLOADEND".equals(intent.getAction())) {
        String packageName = intent.getStringExtra("packageName");
        String dowUrl = intent.getStringExtra("downUrl");
        callJsDownSuccess(packageName, dowUrl);

      } else if ("ACTION_FINISHED".equals(intent.getAction())) {

      }
    }
  }

  private boolean isFirstShow = true;

  /**
   * Single entry point for the page. Each action is an independent if block rather than else-if;
   * action names are distinct, so at most one branch matches, and a branch without its own return
   * falls through to "no". Any exception escaping a branch, including a missing JSON key read with
   * getString, ends the call with "0".
   */
  @JavascriptInterface
  public String callAndroidFunction(String jsonString) {
    try {
      JSONObject jsonObject = new JSONObject(jsonString);
      // getString throws on a missing "action", so a payload without it returns "0".
      String action = jsonObject.getString("action");
      Log.e("gameBox", "action: " + action);
      Log.e("gameBox", "params: " + jsonString);
      if (action.equals("h5game")) {//增加h5游戏
        String gameUrl = jsonObject.getString("url");
        String gameHtml = jsonObject.getString("html");
        String gameName = jsonObject.getString("showName");
        String gameLogo = jsonObject.getString("gameLogo");
        Intent intent1 = new Intent();
        // The new-task flag lets the game screen start even when the context is not the foreground
        // activity.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("url", gameUrl);
        intent1.putExtra("html", gameHtml);
        intent1.putExtra("gameName", gameName);
        intent1.putExtra("gameLogo", gameLogo);
        intent1.setClass(activity, SecondActivity.class);
        activity.startActivity(intent1);
      }

      // Chooses a login route. For "3" or empty: if showAliPhoneLogin is not true, open
      // LoginActivity with type "2"; on an emulator open it with isEum; otherwise try one-key
      // login unless the daily limit flag is set and its stored date is today. If isLimited holds
      // anything but "1", or its date is empty, no screen opens. Other types open LoginActivity
      // with that type.
      if (action.equals("clientLogin")) {
        JSONObject paramsObject = jsonObject.getJSONObject("params");
        String mainLoginType = paramsObject.getString("mainLoginType");
        if (mainLoginType.equals("3") || TextUtils.isEmpty(mainLoginType)) {
          // parseBoolean returns false for null or any text other than "true" ignoring case, so an
          // unset preference sends the user to the password-style login.
          if (!Boolean.parseBoolean(GBUtils.getString(activity, "showAliPhoneLogin"))) {
            Intent intent1 = new Intent(activity, LoginActivity.class);
            intent1.putExtra("mainLoginType", "2");
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent1);
            // Returns null to the page, unlike the other paths of this action, which fall through
            // to "no".
            return null;
          }
          if (QGSdkUtils.getIsEumlator(activity)) {
            Intent intent1 = new Intent(activity, LoginActivity.class);
            intent1.putExtra("mainLoginType", mainLoginType);
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent1.putExtra("isEum", "1");
            activity.startActivity(intent1);
          } else {
            String saveDateStr = GBUtils.getString(activity, "oneKeyLoginTime");
            String isLimited = GBUtils.getString(activity, "isLimited");
            if (!TextUtils.isEmpty(isLimited)) {
              if (isLimited.equals("1")) {
                if (!TextUtils.isEmpty(saveDateStr)) {
                  Calendar calendar = Calendar.getInstance();
                  // Calendar.MONTH counts from zero, hence the +1; the left-to-right int addition
                  // happens before string concatenation. The month-day format matches what
                  // thridLogin and autoLogin save, so the limit lapses once the day changes; the
                  // year is not part of the key.
                  String date = calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DATE);
                  if (saveDateStr.equals(date)) {
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    intent1.putExtra("mainLoginType", "2");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent1);
                  } else {

                    aliOneKeyLogin();
                  }
                }
              }

            } else {
              aliOneKeyLogin();
            }
          }
        } else {
          Intent intent1 = new Intent(activity, LoginActivity.class);
          intent1.putExtra("mainLoginType", mainLoginType);
          intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          activity.startActivity(intent1);
        }
      }

      // Clears the in-memory token and the three stored login values, then logs out of the
      // mini-game SDK.
      if (action.equals("logout")) {//退出登录，清除登录信息
        GBUtils.getInstance().setAuthToken("");
        GBUtils.saveString(activity, "authToken", "");
        GBUtils.saveString(activity, "nickName", "");
        GBUtils.saveString(activity, "uid", "");
        OpenSdkLoginManager.logout(activity);
      }

      if (action.equals("checkAppUpdate")) {//APP检测更新接口
        // Goes through the static MainActivity instance, so it needs the main screen to be alive.
        MainActivity.getActivity().initUrl("checkUpdate");
      }

      // Theme "1" sets the light-status-bar flag for dark icons; any other value clears it. Both
      // paths read and OR or AND the existing visibility, so other system UI bits are kept.
      if (action.equals("statusBarTheme")) {//设置状态栏字体颜色
        JSONObject data = jsonObject.getJSONObject("data");
        final String theme = data.getString("theme");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if ("1".equals(theme)) {
              // 黑色
              View decorView = activity.getWindow().getDecorView();
              if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(vis);
              }
            } else {
              // 白色
              View decorView = activity.getWindow().getDecorView();
              if (decorView != null) {
                //获取当前样式值
                int vis = decorView.getSystemUiVisibility();
                //清除SYSTEM_UI_FLAG_LIGHT_STATUS_BAR位的样式
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(vis);
              }
            }
          }
        });


      }


      // Needs a stored authToken; without one nothing happens and the call returns "no". appId and
      // channelId go into fields that startGame reads later, and into preferences and Constant;
      // the share-domain and game-info requests are then started independently.
      if (action.equals("playQQGame")) {//进入小游戏
        String token = GBUtils.getString(activity, "authToken");
        if (!TextUtils.isEmpty(token)) {
          JSONObject paramsObject = jsonObject.getJSONObject("params");
          appId = paramsObject.getString("appId");
          String uid = paramsObject.getString("uid");

          // Missing, empty or literal "null" channelId gives scene 9999; "12" gives 12; a
          // non-numeric value throws and returns "0" after appId has already been assigned.
          if (paramsObject.has("channelId")) {
            String parameterValue = paramsObject.getString("channelId");

            if (TextUtils.isEmpty(parameterValue) || parameterValue.equals("null")) {
              channelId = 9999;
            } else {
              channelId = Integer.parseInt(paramsObject.getString("channelId"));
            }
          } else {
            channelId = 9999;
          }

          String source = paramsObject.getString("source");

          GBUtils.saveString(activity, "subUid", uid);
          GBUtils.saveString(activity, "source", source);

          GBUtils.saveString(activity, "appId", appId);

          GBUtils.saveString(activity, "scene", String.valueOf(channelId));
          Constant.appId = appId;
          Constant.scene = channelId;
          getShareDomain();

          // The chain continues asynchronously: getGameInfo decides whether a WeChat login is
          // needed, then initCheckIdentify verifies the user, and only a code "0" reply starts the
          // game.
          getGameInfo(MainActivity.getActivity(), appId, uid, "action");
        }
      }

      // Returns installed non-system apps to the page as a Gson array whose elements are JSON
      // strings, each holding appName and a data-URI icon, so the page has to parse each element
      // again.
      if (action.equals("onChooseQuestionGame")) {
        JsonArray reuslt = new JsonArray();
        JSONObject appinfo = new JSONObject();
        PackageManager mPackageManager = activity.getPackageManager();
        List<ApplicationInfo> thirdPartyApplications = mPackageManager.getInstalledApplications(0);
        for (ApplicationInfo app : thirdPartyApplications) {
          if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            // The same JSONObject is refilled for each app; toString takes a snapshot before the
            // next overwrite, so entries stay distinct.
            appinfo.put("appName", app.loadLabel(mPackageManager));
            appinfo.put("appIcon", "data:image/jpeg;base64," + BitMapDrawableUtils.getImgStr(
                BitMapDrawableUtils.drawable2Bitmap(app.loadIcon(mPackageManager))));
            reuslt.add(appinfo.toString());
          }
        }
        return new Gson().toJson(reuslt);
      }

      // Opens an image-only picker: "image" as the file type selects PictureMimeType.ofImage. A
      // missing maxSelectNum yields "", which parseInt rejects, so the call returns "0".
      if (action.equals("onChooseDetailScreenshot")) {
        JSONObject paramsObject = jsonObject.getJSONObject("params");
        String maxSelectNum = paramsObject.optString("maxSelectNum");
        launchPhotoPicker(false, maxSelectNum, "type", "480", "image");
      }
      if (action.equals("sharePage")) {//分享页面
        final JSONObject shareParams = jsonObject.getJSONObject("params");
        // Dialogs must be built on the UI thread, so the share dialog is posted there with the
        // page's params object.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            new ShareDialog.Builder(activity).setShareLink(shareParams).show();
          }
        });


      }


      if (action.equals("showCustomServiceUrl")) {//进入客服页面
        JSONObject paramsObject = jsonObject.getJSONObject("params");
        String url = paramsObject.getString("url");
        Intent pageintent = new Intent(activity, ServiceActivity.class);
        pageintent.putExtra("url", url);
        activity.startActivity(pageintent);
      }

      // Same screen as showCustomServiceUrl; only the action name differs.
      if (action.equals("openToolBoxGame")) {//进入小游戏接口
        JSONObject paramsObject = jsonObject.getJSONObject("params");
        String url = paramsObject.getString("url");
        Intent pageintent = new Intent(activity, ServiceActivity.class);
        pageintent.putExtra("url", url);
        activity.startActivity(pageintent);
      }


      if (action.equals("onClosePage")) {//关闭客服页面
        // ServiceActivity exposes its current instance statically; nothing happens when none is
        // open.
        if (ServiceActivity.getActivity() != null) {
          ServiceActivity.getActivity().finish();
        }
      }

      // Returns "1" or "0" from checkAliOneKeyLogin, which caches the outcome of its first
      // success.
      if (action.equals("isSupportAliPhoneAuth")) {//检测阿里一键登录

        return checkAliOneKeyLogin();

      }
      // When the camera permission is missing, only the request (code 1) is made and the scanner
      // is not opened, so the page has to call again after the user grants it; the scanner result
      // returns to the activity under request code 10009.
      if (action.equals("callQRCamera")) {//调起二维码扫描
        try {
          //检测是否有授权
          if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
              != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
          } else {
            callQRCamera(activity);
          }
        } catch (Exception e) {
          return "Exception";
        }

      }

      // All four keys are required. The page gets "{status:true}" when the file is already
      // downloaded, otherwise "100" after the service is started.
      if (action.equals("downloadApk")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String packageName = dataObj.getString("packageName");
        String dowUrl = dataObj.getString("downUrl");
        String icon = dataObj.getString("icon");
        String showName = dataObj.getString("showName");
        return downloadApk(packageName, dowUrl, icon, showName);
      }

      if (action.equals("startAppTask")) {
      }

      // Returns "" whether or not QQ could be opened; the boolean from joinQQGroup is dropped.
      if (action.equals("QQ_joinGroup")) {//加群
        JSONObject paramsObject = jsonObject.getJSONObject("params");
        String key = paramsObject.getString("key");
        joinQQGroup(activity, key);
        return "";
      }


      // Deletes the WebView databases and both cache folders recursively, then clears the
      // WebView's own cache; that last call touches the view, so it is posted to the UI thread.
      if (action.equals("clearWebViewCache")) {//清除游戏缓存
        activity.deleteDatabase("webview.db");
        activity.deleteDatabase("webviewCache.db");

        File externalCacheDir = new File(activity.getExternalCacheDir().getAbsolutePath());
        File cacheDir = new File(activity.getCacheDir().getAbsolutePath());
        if (cacheDir.exists()) {
          deleteFile(cacheDir);
        }
        if (externalCacheDir.exists()) {
          deleteFile(externalCacheDir);
        }
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            webview.clearCache(true);
          }
        });

      }

      // Persists the login the page reports, then tags the user in the three analytics SDKs with
      // the same uid.
      if (action.equals("returnUid")) {//登录成功，返回uid
        JSONObject dataobject = jsonObject.getJSONObject("data");
        String uid = dataobject.getString("uid");
        String authToken = dataobject.getString("authToken");
        String nickName = dataobject.getString("nickName");
        GBUtils.saveString(activity, "authToken", authToken);
        GBUtils.saveString(activity, "nickName", nickName);
        GBUtils.saveString(activity, "uid", uid);
        Tracking.setLoginSuccessBusiness(uid);
        GameReportHelper.onEventRegister("channel_login", true);
        MobclickAgent.onProfileSignIn(uid);
        return "";
      }

      // Shares to a WeChat chat; shareToMoments below uses the same fields but posts to the
      // timeline.
      if (action.equals("shareToWX")) {
        JSONObject dataObj = jsonObject.getJSONObject("params");
        String icon = dataObj.getString("icon");
        String title = dataObj.getString("title");
        String desc = dataObj.getString("desc");
        String url = dataObj.getString("url");

        shareToWX(activity, icon, title, desc, url, true);
        return "";
      }

      if (action.equals("shareToMoments")) {
        JSONObject dataObj = jsonObject.getJSONObject("params");
        String icon = dataObj.getString("icon");
        String title = dataObj.getString("title");
        String desc = dataObj.getString("desc");
        String url = dataObj.getString("url");
        shareToWX(activity, icon, title, desc, url, false);
        return "";
      }

      // Missing type, rate or maxSelectNum become "" through optString; a missing fileType becomes
      // an empty array, whose text "[]" contains no type word, so launchPhotoPicker falls back to
      // images.
      if (action.equals("selectImage")) {
        JSONObject dataObj = jsonObject.getJSONObject("params");
        String type = dataObj.optString("type");
        String rate = dataObj.optString("rate");
        String maxSelectNum = dataObj.optString("maxSelectNum");
        String api = "";
        if (dataObj.has("api")) {
          api = dataObj.optString("api");
        }
        JSONArray fileType = dataObj.optJSONArray("fileType");
        if (fileType == null) {
          fileType = new JSONArray();
        }
        launchPhotoPicker(false, maxSelectNum, type, rate, fileType.toString());
        return "";
      }

      // An empty colors value leaves the bar colour unchanged. fontColor "1" clears only the
      // light-status-bar bit; any other value replaces the whole visibility with just that bit,
      // dropping layout flags such as those pageLoaded set.
      if (action.equals("setActionBarColor")) {
        JSONObject dataObj = jsonObject.getJSONObject("params");
        final String color = dataObj.getString("colors");
        final String fontColor = dataObj.getString("fontColor");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (color != null && !color.equals("")) {
              activity.getWindow().setStatusBarColor(Color.parseColor(color));
            }
            if (fontColor.equals("1")) {//白色字体
              int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
              // 清除SYSTEM_UI_FLAG_LIGHT_STATUS_BAR，状态栏字体为浅色
              systemUiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
              activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else {//黑色字体
              // 主动指定Activity的FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS属性
              // 使系统不会为我们绘制状态栏背景，而我们就可以自己设置状态栏背景颜色
              activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
              // 取消半透明状态栏
              activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
              // 设置SYSTEM_UI_FLAG_LIGHT_STATUS_BAR，状态栏字体为深色
              activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
          }
        });

      }

      if (action.equals("setNavigationBarColor")) {
        JSONObject dataObj = jsonObject.getJSONObject("params");
        final String color = dataObj.getString("color");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The colour string goes through Color.parseColor, so it must be #RRGGBB, #AARRGGBB or
            // a named colour.
            activity.getWindow().setNavigationBarColor(Color.parseColor(color));
          }
        });
      }


      // icon and showName are optional here, unlike downloadApk; the result is "0" when no record
      // exists for the package, otherwise "100" after the stop request is sent.
      if (action.equals("pauseDownloadApk")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String packageName = dataObj.getString("packageName");
        String dowUrl = dataObj.getString("downUrl");
        String icon = "";
        String showName = "";
        if (dataObj.has("icon")) {
          icon = dataObj.getString("icon");
        }
        if (dataObj.has("showName")) {
          showName = dataObj.getString("showName");
        }
        return pauseDownloadApk(packageName, dowUrl, icon, showName);
      }

      if (action.equals("installApk")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String packageName = dataObj.getString("packageName");
        String dowUrl = dataObj.getString("downUrl");
        if (packageName.equals("com.lanlabex.app")) {
          return installApk(packageName, dowUrl);
        } else {
          return installApk(packageName, dowUrl);
        }
      }

      // Returns the running tasks as a bracketed list built from each record's toString.
      if (action.equals("getRuningDownTask")) {
        return getRuningDownTask();
      }

      // "1" when GBUtils finds the package installed, otherwise "0".
      if (action.equals("isApkInstall")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String packageName = dataObj.getString("packageName");
        boolean isInstall = GBUtils.checkAppInstalled(activity, packageName);
        Log.d("gamebox", "checkInstall: " + isInstall);
        return isInstall ? "1" : "0";
      }

      // Reads only the first thread record. No record, or finished with the file gone, gives
      // status 0; finished with the file present gives status 2; otherwise status 1 with a rate,
      // e.g. finished 2500000 and end 10000000 give "25.00".
      if (action.equals("getAppDownloadStates")) {
        /*0 未下载
              1 下载中
              2 已下载*/
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String dowUrl = dataObj.getString("downUrl");
        String packageName = dataObj.getString("packageName");
        List<ThreadInfo> tinfo = mDao.queryThreads(packageName);
        Log.d("gamebox", "tinfo:" + tinfo.size());
        if (tinfo.size() == 0) {
          return "{\"status\":0,\"rate\":0}";
        } else {
          int download = tinfo.get(0).getIsDownloaded();
          File file = new File(tinfo.get(0).getSavePath());
          if (1 == download && file.exists()) {
            //已下载
            return "{\"status\":2,\"rate\":0}";
          } else if (1 == download && !file.exists()) {
            // 未下载
            return "{\"status\":0,\"rate\":0}";
          } else {
            // 下载中
            float finished = tinfo.get(0).getFinished();
            float end = tinfo.get(0).getEnd();
            float i = (finished / end) * 100;
            String result = String.format("%.2f", i);

            Log.i("Test", result);
            return "{\"status\":1,\"rate\":\"" + result + "\"}";
          }

        }

      }


      // Before launching, the in-memory token is replaced by a JSON object with empty authToken
      // and username. A package without a launcher activity yields a null intent and nothing
      // starts.
      if (action.equals("openApp")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String packageName = dataObj.getString("packageName");

        try {
          JSONObject object = new JSONObject();
          object.put("authToken", "");
          object.put("username", "");
          GBUtils.getInstance().setAuthToken(object.toString());
        } catch (Exception ex) {
          ex.printStackTrace();
          Log.e("gamebox", "getAuthToken Exception：" + ex.toString());
        }

        PackageManager packageManager = activity.getPackageManager();
        Intent it = new Intent();
        it = packageManager.getLaunchIntentForPackage(packageName);
        if (it != null) {
          activity.startActivity(it);
        }
      }

      // Same deletions as clearWebViewCache, but without clearing the WebView's in-memory cache,
      // and it answers "1".
      if (action.equals("clearCache")) {
        activity.deleteDatabase("webview.db");
        activity.deleteDatabase("webviewCache.db");
        File externalCacheDir = new File(activity.getExternalCacheDir().getAbsolutePath());
        File cacheDir = new File(activity.getCacheDir().getAbsolutePath());
        if (cacheDir.exists()) {
          deleteFile(cacheDir);
        }
        if (externalCacheDir.exists()) {
          deleteFile(externalCacheDir);
        }

        return "1";
      }

      if (action.equals("copyText")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        // Holds the text to copy, despite the variable name.
        String packageName = dataObj.getString("text");
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, packageName);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        return "1";
      }

      if (action.equals("deleteDownload")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String packageName = dataObj.getString("id");
        // Deletes the thread record whose id the page sends; the APK file itself is left in place.
        mDao.deleteThreadById(packageName);
      }

      if (action.equals("getNetType")) {
        // Answers 0 for no connection, 5 for Wi-Fi, or 2, 3, 4 or 6 for mobile generations, as
        // text.
        return Integer.toString(getNetWorkStatus(activity));
      }

      if (action.equals("getVersion")) {
        return getLocalVersion(activity);
      }

      if (action.equals("hasNewVersion")) {
        return GBUtils.getString(activity, "hasUpdate");
      }

      // Order matters: receivers are unregistered and the database closed before finish, and
      // System.exit ends the process, so the "1" is never delivered to the page.
      if (action.equals("exitApp")) {//退出应用
        Tracking.exitSdk();
        //解注册广播接收
        activity.unregisterReceiver(mRecive);
        activity.unregisterReceiver(aRecive);
        //关闭数据库
        DBHelper.getInstance(activity).getReadableDatabase().close();
        activity.finish();
        System.exit(0);
        return "1";
      }

      if (action.equals("getWebViewCacheSize")) {//获取app缓存大小
        try {
          // The size is computed twice, once for the log and once for the reply; any failure
          // answers "0".
          Log.e("gamebox", "cacheSize" + GBUtils.getInstance().getTotalCacheSize(activity));
          return GBUtils.getInstance().getTotalCacheSize(activity) + "";
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        return "0";
      }

      // Hides the splash image, drops the fullscreen flag, lets the layout extend under the status
      // bar and stops the load-error countdown, then tells the page through callJsLoadsuccess. All
      // of it touches views, so it runs on the UI thread.
      if (action.equals("pageLoaded")) {//页面加载完成

        Log.e("onPageLoaded", "pageLoaded");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ImageView splashImage = activity.findViewById(GBUtils.getResId(activity, "R.id.splashImage"));
            splashImage.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            //布局延伸到状态栏下方
            int option =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            GBUtils.stopErroTimeCount();

            callJsLoadsuccess();
          }
        });

        return "1";
      }

      if (action.equals("doInputPayPass")) {
        JSONObject dataobject = jsonObject.getJSONObject("params");
        String amount = dataobject.getString("amount");
        String userWalletAmount = dataobject.getString("userWalletAmount");
        Intent intent1 = new Intent();
        // The balance travels under the key "banlance", which is the spelling SdkCoinPayActivity
        // has to read.
        intent1.putExtra("amount", amount);
        intent1.putExtra("banlance", userWalletAmount);
        intent1.putExtra("params", dataobject.toString());
        intent1.setClass(activity, SdkCoinPayActivity.class);
        activity.startActivity(intent1);
      }

      // result "true" or "0" becomes message what=1, anything else what=2; the text goes in obj,
      // and GBUtils handles the message.
      if (action.equals("payResult")) {
        JSONObject dataobject = jsonObject.getJSONObject("params");
        String result = dataobject.getString("result");
        String msg = dataobject.getString("msg");
        Message msgsend = new Message();
        if (result.equals("true") || result.equals("0")) {
          msgsend.what = 1;
        } else {
          msgsend.what = 2;
        }
        msgsend.obj = msg;
        GBUtils.getInstance().handMessage(msgsend);
      }

      // Returns to the caller activity with result code 1 and the token, or 0 when the token is
      // empty, then finishes and ends the process.
      if (action.equals("doAppAuth")) {
        JSONObject dataobject = jsonObject.getJSONObject("params");
        String authToken = dataobject.getString("authToken");
        Intent data = new Intent();
        if (authToken != null && !authToken.equals("")) {

          data.putExtra("authToken", authToken);
          activity.setResult(1, data);
        } else {
          activity.setResult(0);
        }
        activity.finish();
        System.exit(0);
      }
      if (action.equals("backAppAuth")) {
        activity.setResult(0);
        activity.finish();
        System.exit(0);
      }

      if (action.equals("showNotification")) {
        JSONObject dataobject = jsonObject.getJSONObject("params");
        String title = dataobject.getString("title");
        String content = dataobject.getString("content");
        String packageName = dataobject.getString("package");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The locals are effectively final, so the runnable can capture them.
            QKNotification.notify(activity, packageName, title, content);
          }
        });

      }
      // payInterceptorWithUrl reports whether the SDK took over the URL; the outcome arrives later
      // in onPayResult, which rebroadcasts it as ALIPAYCALLBACK so that ApkRecive calls the page
      // on the main thread.
      if (action.equals("callAliPay")) {//发起阿里支付
        String params = jsonObject.getJSONObject("data").getString("url");
        Log.e("gameBox", "callAliPay: " + params);
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        boolean isIntercepted = alipay.payInterceptorWithUrl(params, true, new H5PayCallback() {
          @Override
          public void onPayResult(final H5PayResultModel result) {
            // 支付结果返回
            Log.e("gameBox", "callAliPay  onPayResult " + result.getResultCode());
            final String url = result.getReturnUrl();
            final String code = result.getResultCode();
            Intent intent = new Intent("ALIPAYCALLBACK");
            intent.putExtra("code", code);
            intent.putExtra("url", url);
            activity.sendBroadcast(intent);
          }
        });
        Log.e("gameBox", "callAliPay isIntercepted: " + isIntercepted);
        // Only the status number differs between the two replies; the message text is the same.
        if (!isIntercepted) {
          return "{\"status\":0,\"message\":\"can not call alipay sdk\"}";
        } else {
          return "{\"status\":1,\"message\":\"can not call alipay sdk\"}";
        }
      }

      if (action.equals("callWxPay")) {//发起支付
        String url = jsonObject.getJSONObject("data").getString("url");

        // Loading into otherwebview touches a view, so the load runs through runOnUiThread.
        wxLoadUrl wxUrl = new wxLoadUrl(url);

        activity.runOnUiThread(wxUrl);

      }

      // Reports a purchase to the tracking, game-report and analytics SDKs. Float.valueOf throws
      // on a non-numeric amount, making the call return "0"; the int passed to onEventPurchase
      // truncates, so "6.9" becomes 6.
      if (action.equals("payment")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String uid = dataObj.getString("uid");
        String money = dataObj.getString("amount");
        String orderNo = dataObj.getString("orderNo");
        Tracking.setPaymentStart(orderNo,"other","RMB",Float.valueOf(money));
        Tracking.setPayment(orderNo, "other", "RMB", Float.valueOf(money));
        GameReportHelper.onEventPurchase(orderNo, "平台币", "1", 1, "gamebox_pay", "¥",
            true, Float.valueOf(money).intValue());
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", uid);
        maps.put("amount", money);
        MobclickAgent.onEvent(activity, "purchase", maps);
      }

      // payParams arrives Base64-encoded and is decoded before routing. A non-numeric payType
      // makes Integer.valueOf throw; the local catch logs it and returns "", so startCheckPay is
      // skipped and the page sees the same "" as on success.
      if (action.equals("dopay")) {

        try {
          JSONObject dataObj = jsonObject.getJSONObject("params");
          String params = dataObj.getString("payParams");
          // base64解码
          params = new String(Base64.decode(params, Base64.DEFAULT));
          String payType = dataObj.getString("payType");
          String orderNo = dataObj.getString("orderNo");
          // Used when the page sends no wxReferer; startWeChatWebPay falls back to the same
          // constant when it receives null.
          String wxReferer = Constant.DEFAULT_REFERER;
          if (dataObj.has("wxReferer")) {
            wxReferer = dataObj.getString("wxReferer");
          }

          showPayView(activity, params, Integer.valueOf(payType), wxReferer);
          // Runs right after the payment screen is requested, telling the page through
          // onNativeCallback to begin polling the order.
          startCheckPay(orderNo, payType);
        } catch (Exception error) {
          Log.e("gameBox", "dopay Exception: " + error.toString());
        }
        return "";
      }

      if (action.equals("delApk")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String packageName = dataObj.getString("packageName");
        // Only a name without path separators is joined to the download folder, so a value like
        // "../x" cannot point outside it; the DAO cleanup below runs either way.
        if (isPlainFileName(packageName)) {
          String savePath = DownloadService.DownloadPath + packageName + ".apk";
          File file = new File(savePath);
          deleteFile(file);
        }

        // Deletes thread records for this package when it appears among the running tasks.
        for (int i = 0; i < mDao.getRuningDownTask().size(); i++) {
          if (mDao.getRuningDownTask().get(i).getPackageName().equals(packageName)) {
            mDao.deleteThreadBypkName(packageName);
          }
        }
      }


      // Both actions handle a "packs" array the same way: drop matching running-task records, then
      // delete each package's APK when the name passes isPlainFileName.
      if (action.equals("clearAllEndApk") || action.equals("clearAllRunningApk")) {//删除apk及下载任务
        JSONObject dataObj = jsonObject.getJSONObject("data");


        JSONArray ps = dataObj.getJSONArray("packs");
        for (int i = 0; i < ps.length(); i++) {

          for (int j = 0; j < mDao.getRuningDownTask().size(); j++) {
            // ps.get returns the raw array element, so only string elements can equal a package
            // name here; numbers in the array never match.
            if (mDao.getRuningDownTask().get(j).getPackageName().equals(ps.get(i))) {
              mDao.deleteThreadBypkName(ps.get(i).toString());
            }
          }
          String packName = String.valueOf(ps.get(i));
          if (isPlainFileName(packName)) {
            String savePath = DownloadService.DownloadPath + packName + ".apk";
            File file = new File(savePath);
            deleteFile(file);
          }
        }
      }

      // Registers the app id with WeChat, toasts when WeChat is missing, and otherwise stores the
      // API, app id and key in GBUtils before sending the auth request, so whatever handles
      // WeChat's reply can read them there.
      if (action.equals("snsWxLogin")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");

        IWXAPI mWXAPI = WXAPIFactory.createWXAPI(activity, dataObj.getString("appId"));
        mWXAPI.registerApp(dataObj.getString("appId"));

        if (!mWXAPI.isWXAppInstalled()) {//未安装微信app
          Toast.makeText(activity, "请先安装微信app", Toast.LENGTH_SHORT).show();

        } else {
          final SendAuth.Req req = new SendAuth.Req();
          req.scope = "snsapi_userinfo";
          req.state = "wechat_sdk_demo_test";
          GBUtils.getInstance().setmWXAPI(mWXAPI);
          GBUtils.getInstance().setWXappID(dataObj.getString("appId"));
          GBUtils.getInstance().setWXappKEY(dataObj.getString("appkey"));
          mWXAPI.sendReq(req);
        }


      }
      if (action.equals("snsQQLogin")) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String appId = dataObj.getString("appId");
        // Login results go to the listener GBUtils builds, not to this class.
        final Tencent tencent = Tencent.createInstance(appId, activity);
        tencent.login(activity, "all", GBUtils.getInstance().initIUListener());
      }

      // productId and authToken are optional; the whole params object is forwarded to
      // VideoPlayActivity. An empty list shows a toast instead of opening the player.
      if (action.equals("showShortVideo")) {
        JSONObject data = jsonObject.getJSONObject("params");
        try {
          String code = "";
          if (data.has("productId")) {
            code = data.getString("productId");
          }

          String authToken = "";
          if (data.has("authToken")) {
            authToken = data.getString("authToken");
          }
          NetUtil.getVideo(activity, authToken, new VideoCallBack() {
            @Override
            public void onSuccess(Object object) {
              mData = (VideoData) object;
              VideoManager.getInstance().setVideoData(mData);
              if (mData.getData().size() == 0) {
                Toast.makeText(activity, "暂无视频资源", Toast.LENGTH_SHORT).show();
              } else {
                Intent intent = new Intent(activity, VideoPlayActivity.class);
                intent.putExtra("params", data.toString());
                activity.startActivity(intent);
              }
            }

            @Override
            public void onFailed(String message) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(activity, "获取视频失败", Toast.LENGTH_SHORT).show();
                }
              });
            }
          });
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      if (action.equals("openService")) {
        JSONObject data = jsonObject.getJSONObject("data");
        // productCode is read only for this log, but getString still throws when it is missing, so
        // the key is required.
        Log.e("productCodeis", data.getString("productCode"));
        String uid = data.getString("uid");
        String username = data.getString("username");
        String roleName = data.getString("roleName");
        String roleBalance = data.getString("roleBalance");
        String roleId = data.getString("roleId");
        String roleParty = data.getString("roleParty");
        String roleServer = data.getString("roleServer");

        String roleVip = data.getString("vipLevel");//roleVip

        CustomServiceBean bean = new CustomServiceBean();
        bean.setUid(uid);
        bean.setUsername(username);
        bean.setRolebalance(roleBalance);
        bean.setNickNameId(roleId);
        bean.setNickName(roleName);
        bean.setNickNameNote(roleParty);
        bean.setRoleServerName(roleServer);
        // The bean's product code is the fixed value here, not the one the page sent.
        bean.setProductCode("YOUR_PRODUCT_CODE");
        bean.setVipLevel(roleVip);
        bean.setShowUploadPhoto(true);

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            QKCustomService.getInstance().setCustomServiceBean(bean);
            QKCustomService.getInstance().goChatActivity(activity);
          }
        });

        return "1";
      }
    } catch (Exception e) {
      //JSON解析错误
      return "0";
    }

    // Answer for an action that matched no branch or whose branch has no return.
    return "no";
  }

  /**
   * Set by playQQGame and read later by startGame, which runs after the asynchronous identity
   * check.
   */
  private String appId;
  private int channelId;

  /**
   * Fetches the share domain and, on code "0", stores the response's "data" under shareDomain;
   * failures are ignored, and malformed JSON is rethrown on the callback thread.
   */
  private void getShareDomain() {
    NetUtil.getShareDomain(activity, new QGCallBack() {
      @Override
      public void onSuccess(String s) {
        try {
          JSONObject jsonObject = new JSONObject(s);
          String code = jsonObject.getString("code");
          if ("0".equals(code)) {
            String shareDomain = jsonObject.getString("data");
            QGSdkUtils.saveString(activity, "shareDomain", shareDomain);
          }
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      public void onSuccess(InitData initData) {

      }

      @Override
      public void onFailed(String s) {

      }
    });
  }


  /**
   * Parses the game info; a response without data is routed to onFailed and only logged. wxLogin
   * == 1 marks the game as needing a WeChat login before initCheckIdentify runs. The from
   * parameter is not used; "action" is passed on literally.
   */
  private void getGameInfo(Context context, String appId, String uid, String from) {
    NetUtil.getGameInfo(context, appId, new QGCallBack() {
      @Override
      public void onSuccess(String result) {
        GameInfoData data = new Gson().fromJson(result, GameInfoData.class);
        if (data.getData() == null) { // refused, e.g. a game the box no longer has
          onFailed(result);
          return;
        }
        boolean isNeedWxLogin = data.getData().getWxLogin() == 1 ? true : false;

        initCheckIdentify(uid, "action", isNeedWxLogin);

      }

      @Override
      public void onSuccess(InitData data) {

      }

      @Override
      public void onFailed(String message) {
        Log.e("getGameInfoFailed", message);
      }
    });

  }

  /**
   * The reply echoes a "from" value. Code "0" with from "action" starts the game; another code
   * with from "action" shows a dialog unless the message mentions authToken or "不符"; another code
   * with any other from cancels timer and broadcasts stopGame with the message.
   */
  private void initCheckIdentify(String uid, String from, boolean isNeedWxLogin) {

    NetUtil.timmerCheckIdentify(MainActivity.getActivity(), uid, from, new QGCallBack() {
      private String replyFrom;

      @Override
      public void onSuccess(String msg) {
        Log.e("initCheckIdentify", msg);

        try {
          JSONObject jsonObject = new JSONObject(msg);
          replyFrom = jsonObject.getString("from");
          if (jsonObject.getString("code").equals("0")) {
            if (replyFrom.equals("action")) {
              startGame(isNeedWxLogin, uid);
            }
          } else {
            if (replyFrom.equals("action")) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    // jsonObject is effectively final, so this runnable can read it on the UI
                    // thread after the callback returns.
                    String message = jsonObject.getString("message");
                    if (!TextUtils.isEmpty(message)) {
                      if (!message.contains("authToken") && !message.contains("不符")) {
                        MainActivity.getActivity()
                            .showWxDialog("温馨提示", jsonObject.getString("message"));
                      }
                    }
                  } catch (JSONException e) {
                    throw new RuntimeException(e);
                  }
                }
              });
            } else {
              if (timer != null) {
                timer.cancel();
              }
              Intent intent = new Intent("stopGame");
              String errorInfo = jsonObject.getString("message");
              intent.putExtra("message", errorInfo);
              activity.sendBroadcast(intent);
            }
          }
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      public void onSuccess(InitData initData) {

      }

      @Override
      public void onFailed(String msg) {
        String authToken = GBUtils.getString(activity, "authToken");
        String nickName = GBUtils.getString(activity, "nickName");
        Log.e("initCheckIdentify", msg);
      }
    });

  }

  /**
   * Both paths log the user into the mini-game SDK and launch appId with channelId as scene and
   * the uid as custom info. A user different from lastLoginUid first stops all running mini apps,
   * so another account's session is not resumed; lastLoginUid is saved after each launch.
   */
  private void startGame(boolean isNeedWxLogin, String uId) {
    Constant.isNeedWxLogin = isNeedWxLogin;
    Constant.uId = uId;
    String authToken = GBUtils.getString(activity, "authToken");
    String nickName = GBUtils.getString(activity, "nickName");
    if (isNeedWxLogin) {//需要微信登录
      // The WeChat path launches only when a WeChat or QQ login is already present; otherwise
      // showWxLogin stores the values and asks the user to authorise first.
      OpenSdkLoginInfo info =
          OpenSdkLoginManager.getOpenSdkLoginInfo(MainActivity.getActivity());
      if (info != null && info.getLoginType() != 0) {//登录了微信或qq
        String lastLoginUid = GBUtils.getString(activity, "lastLoginUid");
        if (!TextUtils.isEmpty(lastLoginUid)) {
          if (!uId.equals(lastLoginUid)) {
            MiniSDK.stopAllMiniApp(activity, true);
          }
        }
        AccountInfo accountInfo =
            new AccountInfo(uId, nickName, authToken.getBytes());
        MiniSDK.setLoginInfo(activity, accountInfo, null);
        ExtParams extParams =
            new ExtParams() {
              @Override
              public ResultReceiver getResultReceiver() {
                return super.getResultReceiver();
              }
            };
        extParams.setScene(channelId);
        extParams.setCustomInfo(uId);
        MiniSDK.startMiniAppById(activity, appId, extParams);
        GBUtils.saveString(activity, "lastLoginUid", uId);
      } else {//未登录微信
        showWxLogin(uId, nickName, authToken, channelId);

      }
    } else {
      String lastLoginUid = GBUtils.getString(activity, "lastLoginUid");
      if (!TextUtils.isEmpty(lastLoginUid)) {
        if (!uId.equals(lastLoginUid)) {
          MiniSDK.stopAllMiniApp(activity, true);
        }
      }
      AccountInfo accountInfo =
          new AccountInfo(uId, nickName, authToken.getBytes());
      MiniSDK.setLoginInfo(activity, accountInfo, null);
      ExtParams extParams =
          new ExtParams() {
            @Override
            public ResultReceiver getResultReceiver() {
              return super.getResultReceiver();
            }
          };
      Log.e("channelId", "" + channelId);
      extParams.setScene(channelId);
      extParams.setCustomInfo(uId);
      MiniSDK.startMiniAppById(activity, appId, extParams);
      GBUtils.saveString(activity, "lastLoginUid", uId);
    }

  }


  /**
   * Rejects null and any name holding '/' or the platform separator; "com.a.b" passes and "../x"
   * does not.
   */
  private boolean isPlainFileName(String name) {
    return name != null && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
  }

  /**
   * Builds the same ExtParams that startGame builds inline, with channelId as scene and the given
   * string as custom info.
   */
  private ExtParams getExtParams(String uData) {
    ExtParams extParams =
        new ExtParams() {
          @Override
          public ResultReceiver getResultReceiver() {
            return super.getResultReceiver();
          }
        };
    extParams.setScene(channelId);
    extParams.setCustomInfo(uData);
    return extParams;
  }

  /**
   * Depth-first: a folder's contents are deleted before the folder itself; the results of delete
   * are not checked.
   */
  public void deleteFile(File file) {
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

  /**
   * 释放ImageView中图片占用的内存
   */
  public void releaseImageViewResouce(ImageView imageView) {
    // Only a BitmapDrawable's bitmap is recycled; the ImageView keeps the drawable, so it must not
    // be drawn again afterwards. System.gc is only a hint to the runtime.
    if (imageView == null) return;
    Drawable drawable = imageView.getDrawable();
    if (drawable != null && drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      Bitmap bitmap = bitmapDrawable.getBitmap();
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
    System.gc();
  }

  /**
   * Runnable for callWxPay: loads the URL with a fixed Referer header, then shows otherwebview
   * above the page. It touches views, so it has to run on the UI thread.
   */
  class wxLoadUrl implements Runnable {
    private String wxurl;

    public wxLoadUrl(String s) {
      this.wxurl = s;
    }

    @Override
    public void run() {
      Map<String, String> extraHeaders = new HashMap();
      extraHeaders.put("Referer", "http://h5.sdk.quicksdk.net");
      otherwebview.loadUrl(wxurl, extraHeaders);
      otherwebview.setVisibility(View.VISIBLE);
      otherwebview.bringToFront();
    }
  }

  /**
   * Falls back to "1.0.0" when the package info cannot be found.
   */
  public String getLocalVersion(Context ctx) {
    String localVersion = "";
    try {

      PackageInfo packageInfo =
          ctx.getApplicationContext().getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      localVersion = packageInfo.versionName;

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      localVersion = "1.0.0";
    }
    return localVersion;
  }

  /**
   * Replies use unquoted keys, so they are not strict JSON. A finished record whose file exists
   * opens the installer; a missing file also deletes the stale record; an unfinished record with
   * its file present ends in the same "not exists" reply without any deletion.
   */
  public String installApk(String packageName, String dowUrl) {


    Log.d("gamebox_installApk", "installApk");
    List<ThreadInfo> urlDbInfo = checkIsDownloaded(packageName);
    if (urlDbInfo.size() > 0) {
      Log.d("gamebox_installApk", "urlDbInfo.size() > 0");
      ThreadInfo info = urlDbInfo.get(0);
      String savePath = urlDbInfo.get(0).getSavePath();
      File file = new File(savePath);
      if (info.getIsDownloaded() == 1 && file.exists()) {
        Log.d("gamebox_installApk",
            "installCallSystem" + activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
        installCallSystem(savePath);
        return "{status:true}";
      } else if (!file.exists()) {
        mDao.deleteThread(packageName);
        return "{status:false,message:\"package has not exists\"}";
      }
    } else {
      Log.d("gamebox_installApk", "urlDbInfo.size() < 0");
    }


    return "{status:false,message:\"package has not exists\"}";
  }

  /**
   * Joins each record's toString with commas inside brackets: no tasks gives "[]", two give
   * "[a,b]". The result parses as JSON only if ThreadInfo.toString emits JSON objects.
   */
  public String getRuningDownTask() {
    List<ThreadInfo> ThreadInfos = mDao.getRuningDownTask();


    String res = "[";
    for (int i = 0; i < ThreadInfos.size(); i++) {
      res += ThreadInfos.get(i).toString();
      if (i < ThreadInfos.size() - 1) {
        res += ",";
      }
    }
    res += "]";

    return res;
  }

  /**
   * From Android 7 on, file URIs cannot leave the app, so the APK goes through FileProvider under
   * the authority package name plus ".fileprovider", which must match the manifest's provider;
   * read permission on the URI is granted to the installer.
   */
  private void installCallSystem(String savePath) {
    try {
      Log.d("gamebox", "installCallSystem");
      File file = new File(savePath);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        //Android 7.0及以上通过FileProvider提供文件
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(activity
            , activity.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
      } else {

        intent.setDataAndType(Uri.fromFile(file),
            "application/vnd.android.package-archive");

        activity.startActivity(intent);
      }
    } catch (Exception e) {
      Log.d("gamebox", "installCallSystem Exception： " + e.toString());
    }

  }

  /**
   * The permission request does not wait for the user, so the download is queued even while it is
   * pending. A finished record with its file present only notifies the page and returns
   * "{status:true}"; a record whose file is gone is deleted; then the service is started with
   * ACTION_START.
   */
  public String downloadApk(String packageName, String dowUrl, String icon, String showName) {
    if (ContextCompat.checkSelfPermission(activity,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }


    List<ThreadInfo> urlDbInfo = checkIsDownloaded(packageName);
    if (urlDbInfo.size() > 0) {
      ThreadInfo info = urlDbInfo.get(0);
      String savePath = urlDbInfo.get(0).getSavePath();
      if (savePath == null) {

      } else {
        File file = new File(savePath);
        if (info.getIsDownloaded() == 1 && file.exists()) {
          callJsDownSuccess(urlDbInfo.get(0));
          return "{status:true}";
        } else if (!file.exists()) {
          mDao.deleteThread(packageName);
        }
      }
    }


    // The file is saved as the package name plus ".apk", which is the name delApk and
    // clearAllEndApk later delete.
    fileInfo = new FileInfo(0, dowUrl, packageName + ".apk", packageName, 0, 0, icon,
        showName);
    intent.setAction("ACTION_START");
    intent.putExtra("fileInfo", fileInfo);
    activity.startService(intent);
    return "100";
  }

  /**
   * While the bottom sheet is open it absorbs the back press; otherwise the page's
   * onBackButtonClick decides.
   */
  public void notifyWhithBackButton() {
    if (bottomSheetPopup != null) {
      bottomSheetPopup.dismiss();
    } else {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        webview.loadUrl("javascript:onBackButtonClick()");
      } else {
        webview.evaluateJavascript("onBackButtonClick()", new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String value) {

          }
        });
      }
    }

  }

  public BottomSheetPopup getBottomSheetPopup() {
    return bottomSheetPopup;
  }

  /**
   * Returns "1" at once when a listener already exists. Otherwise it installs a listener that
   * ignores results and asks for the helper; a null helper resets the listener so the next call
   * retries, and answers "0".
   */
  public String checkAliOneKeyLogin() {
    if (mTokenResultListener != null) {
      return "1";
    }
    mTokenResultListener = new TokenResultListener() {
      @Override
      public void onTokenSuccess(String s) {

      }

      @Override
      public void onTokenFailed(String s) {

      }
    };

    mPhoneNumberAuthHelper =
        PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);
    if (mPhoneNumberAuthHelper == null) {
      mTokenResultListener = null;
      return "0";
    } else {
      return "1";
    }
  }

  /**
   * Same script as the two-string overload, built from a stored download record.
   */
  public void callJsDownSuccess(ThreadInfo finfo) {
    String s = "onDownLoadSuccess(" + JSONObject.quote(finfo.getPackageName()) + "," +
        JSONObject.quote(finfo.getUrl()) + ")";
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      webview.loadUrl("javascript:" + s);
    } else {
      webview.evaluateJavascript(s, new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {

        }
      });
    }
  }

  /**
   * The code is inserted as it stands and only the URL is quoted, so the page receives the code as
   * a JavaScript literal.
   */
  public void callJsAlipayCallback(String code, String url) {
    String s = "onAliPayCallback(" + code + "," +
        JSONObject.quote(url) + ")";
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      webview.loadUrl("javascript:" + s);
    } else {
      webview.evaluateJavascript(s, new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {

        }
      });
    }
  }

  public void callJsWXOpend(String payResult) {
    // The result is placed between double quotes as it stands.
    String s = "onWxPayOpendCallback(\"" + payResult + "\")";
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      webview.loadUrl("javascript:" + s);
    } else {
      webview.evaluateJavascript(s, new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {

        }
      });
    }
  }


  /**
   * After the page's onPageLoadSuccess returns, a timer waits 400 ms and cancels itself on its
   * first run, so the 200 ms period never repeats; MainActivity.isLoaded then runs on the UI
   * thread. The older javascript: path never reaches isLoaded.
   */
  public void callJsLoadsuccess() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      webview.loadUrl("javascript:" + "onPageLoadSuccess()");
    } else {
      webview.evaluateJavascript("onPageLoadSuccess()", new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
          final Timer timer1 = new Timer();
          timer1.schedule(new TimerTask() {
            @Override
            public void run() {
              timer1.cancel();
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  MainActivity.getActivity().isLoaded();
                }
              });
            }
          }, 400, 200);
        }
      });
    }
  }

  public void callJsDownSuccess(String packageName, String dowUrl) {
    String s = "onDownLoadSuccess(" + JSONObject.quote(packageName) + "," +
        JSONObject.quote(dowUrl) + ")";
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      webview.loadUrl("javascript:" + s);
    } else {
      webview.evaluateJavascript(s, new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {

        }
      });
    }
  }

  /**
   * 一键登录
   *
   * @param authSdkInfo
   */
  public void sdkInit1(String authSdkInfo) {
    mTokenResultListener = new TokenResultListener() {
      @Override
      public void onTokenSuccess(String s) {
        TokenRet tokenRet = TokenRet.fromJson(s);
        if ("600001".equals(tokenRet.getCode())) {
          // 唤起授权页成功
          Log.i("oneKeyLogin", "唤起授权页成功：" + s);
        }
        if ("600000".equals(tokenRet.getCode())) {
          // 获取token成功
          Log.i("oneKeyLogin", "获取token成功");
          try {
            JSONObject json = new JSONObject(s);
            String token = json.optString("token");
            thridLogin("18", "0", token);
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                mPhoneNumberAuthHelper.quitLoginPage();
              }
            }, 1000);
          } catch (JSONException e) {
            throw new RuntimeException(e);
          }

        }
      }

      @Override
      public void onTokenFailed(String s) {
        try {
          JSONObject json = new JSONObject(s);
          String msg = json.getString("msg");
          Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }

        // 获取token失败
        Log.e("oneKeyLogin", "获取token失败：" + s);
      }
    };

    mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity,
        mTokenResultListener);
    // 打开Debug模式
    mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
    // 设置SDK密钥信息
    mPhoneNumberAuthHelper.setAuthSDKInfo(authSdkInfo);

  }

  /**
   * Order matters: the loading dialog is posted to the UI thread, sdkInit creates the listener and
   * helper, BaseUIConfig needs that helper, and oneKeyLogin needs mUIConfig.
   */
  public void aliOneKeyLogin() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showLoadingDialog("正在唤起授权页");
      }
    });

    sdkInit(Constant.AUTH_SCRETE);
    //窗口样式
    mUIConfig = BaseUIConfig.init(BaseUIConfig.FULL_PORT_PRIVACY, activity, mPhoneNumberAuthHelper, null);
    oneKeyLogin();
  }

  /**
   * Installs the listener that drives one-key login, then gets the helper and sets the SDK key.
   * Code "600000" sends the token to thridLogin and closes the auth page a second later. new
   * Handler() binds to the calling thread's Looper and throws when that thread has none.
   */
  public void sdkInit(String authSdkInfo) {
    mTokenResultListener = new TokenResultListener() {
      @Override
      public void onTokenSuccess(String s) {

        TokenRet tokenRet = TokenRet.fromJson(s);
        if ("600001".equals(tokenRet.getCode())) {
          // 唤起授权页成功
          Log.i("oneKeyLogin", "唤起授权页成功：" + s);
          hideLoadingDialog();
        }
        if ("600000".equals(tokenRet.getCode())) {
          // 获取token成功
          Log.i("oneKeyLogin", "获取token成功");
          hideLoadingDialog();
          try {
            JSONObject json = new JSONObject(s);
            String token = json.optString("token");
            thridLogin("18", "0", token);
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {

                mPhoneNumberAuthHelper.quitLoginPage();
              }
            }, 1000);
          } catch (JSONException e) {
            throw new RuntimeException(e);
          }

        }
      }

      // Shows a toast tailored to the failure (root, no cellular data, or the SDK text when it is
      // all Chinese), then falls back to LoginActivity with type "2" and closes the dialog and
      // auth page. A reply without "msg" throws instead.
      @Override
      public void onTokenFailed(String s) {
        try {
          JSONObject json = new JSONObject(s);
          String msg = json.getString("msg");

          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (msg.contains("root")) {
                Toast.makeText(activity, "您的设备已root,无法使用一键登录", Toast.LENGTH_SHORT).show();
              } else if (msg.contains("蜂窝网络未开启")) {
                Toast.makeText(activity, "您的数据连接未开启，无法使用一键登录", Toast.LENGTH_SHORT).show();
              } else {
                if (isChinese(msg)) {
                  Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
              }
            }
          });
          Intent intent = new Intent(activity, LoginActivity.class);
          intent.putExtra("mainLoginType", "2");
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          activity.startActivity(intent);
          hideLoadingDialog();
          mPhoneNumberAuthHelper.quitLoginPage();


        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
        Log.e("oneKeyLogin", "获取token失败：" + s);
      }
    };
    mPhoneNumberAuthHelper =
        PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);
    mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
    mPhoneNumberAuthHelper.setAuthSDKInfo(authSdkInfo);
  }

  /*拉取授权页*/
  private void oneKeyLogin() {
    // The helper is fetched again with the application context; checkEnvAvailable is only logged,
    // and the auth page is requested regardless with an 8000 ms timeout.
    boolean result =
        (mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity.getApplicationContext()
            , mTokenResultListener)).checkEnvAvailable();
    Log.e("checkEnvAvailable", "" + result);
    mUIConfig.configAuthPage();
    mPhoneNumberAuthHelper.userControlAuthPageCancel();
    mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
    mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
    mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
    getLoginToken(8000);
  }

  /**
   * 加速授权页的拉起，成功后直接使用返回的token登录。
   *
   * @param overtime 超时时间，单位：ms
   */
  public void accelerateLoginPage(int overtime) {
    mPhoneNumberAuthHelper.accelerateLoginPage(overtime, new PreLoginResultListener() {
      @Override
      public void onTokenSuccess(String vendor) {
        try {
          JSONObject json = new JSONObject(vendor);
          String token = json.optString("token");
          thridLogin("18", "0", token);
          mPhoneNumberAuthHelper.quitLoginPage();
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }

      }

      @Override
      public void onTokenFailed(String vendor, String ret) {

      }
    });
  }


  /**
   * Matches only if the whole string is in the CJK range: "中文" passes, "中文abc" fails, and "" fails
   * because + needs one character.
   */
  public boolean isChinese(String txt) {
    String regex = "[\\u4e00-\\u9fa5]+"; // 正则表达式模式

    return Pattern.matches(regex, txt); // 检查整个字符串是否匹配正则表达式

  }

  /**
   * Exchanges the one-key token for a platform user. Success tags analytics and continues to
   * autoLogin with the returned authtoken; failure saves isLimited "1" and today's month-day key,
   * which clientLogin checks, then toasts the message on the UI thread.
   */
  public void thridLogin(String openType, String userOpenId, String access_token) {
    String params = new QGParameter(activity).addParameter("openType", openType)
        .addParameter("userOpenId", userOpenId)
        .addParameter("access_token", access_token)
        .addParameter("appid", "YOUR_APP_ID")
        .create();

    HttpRequest<QGUserInfo> httpRequest = new HttpRequest<QGUserInfo>() {
      @Override
      public void onSuccess(QGUserInfo qgUserInfo) {
        GameReportHelper.onEventLogin(qgUserInfo.getId() + "", true);
        AppLog.setUserUniqueID("" + qgUserInfo.getId());
        Log.i("oneKeyLogin", "thridLogin onSuccess");
        autoLogin(qgUserInfo.getAuthtoken());
      }

      @Override
      public void onFailed(int responseCode, final String message) {
        Log.e("oneKeyLogin", "thridLogin onFailed ： " + message);
        GBUtils.saveString(activity, "isLimited", "1");
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        String date = month + "-" + day;
        GBUtils.saveString(activity, "oneKeyLoginTime", date);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
          }
        });

      }
    }.addParameter(params)
        .post()
        .setUrl(Constant.BOX_HOST + "/v1/user/userLoginByOtherSdk");

    DataManager.getInstance().requestHttp(httpRequest, "userInfo");
  }


  /**
   * 拉取免密登录Token。
   *
   * @param timeOutInMillis 超时时长（毫秒）
   */
  public void getLoginToken(int timeOutInMillis) {
    mPhoneNumberAuthHelper.getLoginToken(activity, timeOutInMillis);
  }


  /**
   * Boolean.valueOf turns "true" in any case into true and anything else into false. On success
   * the response data is sent to the page as
   * {"action":"aliPhoneAuthLogined","params":{"data":...}}; on a "超过限制" message the daily limit is
   * recorded, and every failure is shown as a toast.
   */
  public void autoLogin(String access_token) {

    NetUtil.autoLogin(
        activity,
        String.valueOf(1),
        QGSdkUtils.getDeviceID(activity),
        access_token,
        Constant.PRODUCT_ID,
        Constant.CHANNEL_ID,
        "1",
        new QGCallBack() {
          @Override
          public void onSuccess(String message) {
            Log.e("autologin", message);
            try {
              JSONObject jsonObject = new JSONObject(message);
              Boolean status = Boolean.valueOf(jsonObject.getString("status"));
              String replyMessage = jsonObject.getString("message");
              if (status) {

                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject callBean = new JSONObject();
                JSONObject params = new JSONObject();
                callBean.put("action", "aliPhoneAuthLogined");
                params.put("data", data);
                callBean.put("params", params);

                callJsFunc(callBean);
              } else {
                if (replyMessage.contains("超过限制")) {
                  GBUtils.saveString(activity, "isLimited", "1");
                  Calendar calendar = Calendar.getInstance();
                  int month = calendar.get(Calendar.MONTH) + 1;
                  int day = calendar.get(Calendar.DATE);
                  String date = month + "-" + day;
                  GBUtils.saveString(activity, "oneKeyLoginTime", date);
                }
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    Toast.makeText(activity, replyMessage, Toast.LENGTH_SHORT).show();
                  }
                });
              }
            } catch (JSONException e) {
              throw new RuntimeException(e);
            }
          }

          @Override
          public void onFailed(String message) {
          }

          @Override
          public void onSuccess(InitData initData) {

          }
        }
    );
  }


  /**
   * The msg argument is not shown; the dialog is created once and shown only if hidden. It touches
   * views, so callers post it to the UI thread.
   */
  public void showLoadingDialog(String msg) {
    if (mWaitDialog == null) {
      mWaitDialog = new WaitDialog.Builder(activity).create();
    }

    if (!mWaitDialog.isShowing()) {
      mWaitDialog.show();
    }
  }

  public void hideLoadingDialog() {
    if (mWaitDialog != null && mWaitDialog.isShowing()) {
      mWaitDialog.dismiss();
    }
  }

  public void clseShareDialog() {
    if (bottomSheetPopup != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          bottomSheetPopup.dismiss();
        }
      });
    }
  }

  /**
   * True only for one or more ASCII letters, e.g. "abc" but not "ab1" or "".
   */
  public boolean isEnglish(String txt) {
    String regex = "^[a-zA-Z]+$"; // 正则表达式模式
    return txt.matches(regex);
  }

  /**
   * Accepts letters of any script plus . , ! ? and whitespace; digits or other symbols fail, as
   * does "".
   */
  private boolean isValidString(String str) {
    String pattern = "^[\\p{L}.,!?\\s]+$"; // 允许字母、标点和空格
    return Pattern.matches(pattern, str);
  }

  /**
   * Needs network-state permission. No active connection gives 0, Wi-Fi gives 5, mobile asks
   * getNetWorkClass; any other connected type, such as Ethernet, also gives 0.
   */
  public int getNetWorkStatus(Context context) {
    int netWorkState = 0;

    // 得到连接管理器对象
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetInfo != null && activeNetInfo.isConnected()) {
      int type = activeNetInfo.getType();
      if (type == ConnectivityManager.TYPE_WIFI) {
        netWorkState = 5;
      } else if (type == ConnectivityManager.TYPE_MOBILE) {
        netWorkState = getNetWorkClass(context);
      }
    }

    return netWorkState;
  }

  /**
   * 获取移动网络类型 2:2G, 3:3G, 4:4G, 6:其他
   *
   * @param context 上下文
   * @return 移动网络类型
   */
  public int getNetWorkClass(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
        Context.TELEPHONY_SERVICE);

    int networkType = telephonyManager.getNetworkType();
    switch (networkType) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return 2;

      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return 3;

      case TelephonyManager.NETWORK_TYPE_LTE:
        return 4;


      default:
        return 6;
    }
  }

  /**
   * The group key is appended to the deep link as it stands; false when QQ is absent or no
   * activity accepts the link.
   */
  public boolean joinQQGroup(Activity activity, String key) {
    if (checkApkExist(activity, "com.tencent.mobileqq")) {
      Intent intent = new Intent();
      intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
          ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
      try {
        activity.startActivity(intent);
        return true;
      } catch (Exception e) {
        // 未安装手Q或安装的版本不支持
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * 检查某个应用是否安装
   *
   * @param context    上下文
   * @param pkgName    要检查的应用包名
   * @return true:已安装，false:未安装
   */
  public boolean checkApkExist(Context context, String pkgName)
  {
    if (pkgName == null || "".equals(pkgName))
    {
      return false;
    }
    try
    {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName,
          PackageManager.GET_UNINSTALLED_PACKAGES);
      return true;
    } catch (
        final PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * isFriend true targets a chat session, false the timeline; the API is also stored in GBUtils
   * for whatever handles WeChat's reply.
   */
  public void shareToWX(Activity activity, String icon, String title, String desc, String url,
      boolean isFriend) {

    IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
    GBUtils.getInstance().setmWXAPI(api);
    // 将该app注册到微信
    api.registerApp("YOUR_WX_APP_ID");

    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = desc;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "webpage";
    req.message = msg;
    if (isFriend) {
      req.scene = SendMessageToWX.Req.WXSceneSession;
    } else {
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
    }
    // 调用api接口，发送数据到微信
    api.sendReq(req);
  }

  /**
   * "0" when no record exists for the package; otherwise the shared intent is reused with
   * ACTION_STOP and a fresh FileInfo, and "100" is returned.
   */
  public String pauseDownloadApk(String packageName, String dowUrl, String icon, String showName) {
    List<ThreadInfo> urlDbInfo = checkIsDownloaded(packageName);
    if (urlDbInfo.size() > 0) {
    } else {
      return "0";
    }
    String getfileName = getfileName(dowUrl);

    fileInfo = new FileInfo(0, dowUrl, packageName + ".apk", packageName, 0, 0, icon,
        showName);
    intent.setAction("ACTION_STOP");
    intent.putExtra("fileInfo", fileInfo);
    activity.startService(intent);

    return "100";
  }

  /**
   * Returns every thread record for the package, finished or not; callers check getIsDownloaded
   * and the file themselves.
   */
  public List<ThreadInfo> checkIsDownloaded(String packageName) {
    return mDao.queryThreads(packageName);
  }

  /**
   * Text after the last slash: ".../files/a.apk" gives "a.apk"; a URL without a slash is returned
   * whole.
   */
  private String getfileName(String url) {
    return url.substring(url.lastIndexOf("/") + 1);
  }

  /**
   * Sends {"action":"startCheckPay","params":{"orderNo":...,"payType":...}} to the page through
   * callJsFunc.
   */
  public void startCheckPay(String orderNo, String payType) {
    JSONObject jsonObject = new JSONObject();
    try {
      JSONObject dataB = new JSONObject();
      dataB.put("orderNo", orderNo);
      dataB.put("payType", payType);
      jsonObject.put("action", "startCheckPay");
      jsonObject.put("params", dataB);

      Log.e("gamebox", "startCheckPay jsonObject: " + jsonObject.toString());
      callJsFunc(jsonObject);

    } catch (Exception e) {
      Log.e("gamebox", "startCheckPay Exception: " + e.toString());
    }
  }

  /**
   * The JSON is Base64-encoded without line breaks, and that alphabet contains no quote or
   * backslash, so the payload cannot end the single-quoted argument early; the page has to decode
   * it. Loading is posted to the view's thread.
   */
  public void callJsFunc(final JSONObject jsonObject) {
    try {
      if (jsonObject.has("channelId")) {
        webview.post(new Runnable() {
          @Override
          public void run() {
            String encode =
                Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
            webview.loadUrl("javascript:onNativeCallback('" + encode + "')");
          }
        });
      } else {
        Log.d("gamebox", "GameSliderBarActivityV2 callJsFunc" + jsonObject.toString());
        webview.post(new Runnable() {
          @Override
          public void run() {
            String encode =
                Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
            webview.loadUrl("javascript:onNativeCallback('" + encode + "')");
          }
        });
      }
    } catch (Exception e) {
      Log.e("gamebox", "GameSliderBarActivityV2  调用JS方法出现异常：" + e.toString());
    }
  }


  /**
   * Routes by payType: 1 to the Alipay SDK, 2 to AliWebPayActivity, 7 to the payment plugin, 10
   * and 176 to an external app link, 167 to startWeChatPay with a scheme check, and the other
   * listed codes to WeChatWebPayActivity. An unlisted code does nothing.
   */
  public void showPayView(Activity context, String params, int payType, String wxReferer) {
    if (payType == 1) {
      startALiPay(context, params);
    } else if (payType == 2) {
      startAliWebPay(context, params);
    } else if (payType == 7) {
      startWeChatPay(context, params);
    } else if (payType == 10) {
      startWechatApp(context, params);
    } else if (payType == 88) {
      startWeChatWebPay(context, params, 88, wxReferer);
    } else if (payType == 130) {
      startWeChatWebPay(context, params, 130, wxReferer);
    } else if (payType == 165) {
      startWeChatWebPay(context, params, 165, wxReferer);
    } else if (payType == 166) {
      startWeChatWebPay(context, params, 166, wxReferer);
    } else if (payType == 167) {
      startWeChatPay(context, params, 167, wxReferer);
    } else if (payType == 176) {
      startWechatApp(context, params);
    } else if (payType == 182) {
      startWeChatWebPay(context, params, 182, wxReferer);
    } else if (payType == 183) {
      startWeChatWebPay(context, params, 183, wxReferer);
    } else if (payType == 184) {
      startWeChatWebPay(context, params, 184, wxReferer);
    } else if (payType == 193) {
      startWeChatWebPay(context, params, 193, wxReferer);
    } else if (payType == 194) {
      startWeChatWebPay(context, params, 194, wxReferer);
    } else if (payType == 199) {
      startWeChatWebPay(context, params, 199, wxReferer);
    } else if (payType == 201) {
      startWeChatWebPay(context, params, 201, wxReferer);
    } else if (payType == 202) {
      startWeChatWebPay(context, params, 202, wxReferer);
    } else if (payType == 203) {
      startWeChatWebPay(context, params, 203, wxReferer);
    } else if (payType == 208) {
      startWeChatWebPay(context, params, 208, wxReferer);
    } else if (payType == 221) {
      startWeChatWebPay(context, params, 221, wxReferer);

    }
  }

  /**
   * The payment string is opened as a URI with request code 77; when no app handles it, the user
   * is told to install WeChat.
   */
  public void startWechatApp(Activity context, String payString) {
    try {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(payString));
      context.startActivityForResult(intent, 77);
    } catch (Exception e) {
      if (e instanceof ActivityNotFoundException) {
        Toast.makeText(context, "请安装最新的微信客户端", Toast.LENGTH_LONG).show();
      } else {
        e.printStackTrace();
      }
    }
  }

  /**
   * payV2 blocks until the user finishes, so it runs on a new thread; only "resultStatus" is read
   * from the result map. "9000" shows success, "6001" cancellation, and every other value the
   * failure toast, each posted to the UI thread.
   */
  public void startALiPay(final Activity context, final String payString) {
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        PayTask alipay = new PayTask(context);
        Map<String, String> result = alipay.payV2(payString, true);
        String resultStatus = "";
        for (String key : result.keySet()) {
          if (TextUtils.equals(key, "resultStatus")) {
            resultStatus = result.get(key);
            Log.e("resultStatus", "resultStatus" + resultStatus);
          }
        }
        if (TextUtils.equals(resultStatus, "9000")) {
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
            }
          });
        } else if (TextUtils.equals(resultStatus, "6001")) {
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
            }
          });
        } else if (TextUtils.equals(resultStatus, "6002")) {
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
            }
          });
        } else if (TextUtils.equals(resultStatus, "6004")) {
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
            }
          });
        } else if (TextUtils.equals(resultStatus, "8000")) {
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
            }
          });
        } else if (TextUtils.equals(resultStatus, "4000")) {
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
            }
          });
        } else if (TextUtils.equals(resultStatus, "5000")) {
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
            }
          });
        } else {
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
            }
          });
        }
      }
    };

    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  //打开二维码扫描页面
  public void callQRCamera(Activity activity) {

    Intent in = new Intent(activity, CaptureActivity.class);
    activity.startActivityForResult(in, 10009);
  }

  /**
   * Starts the web payment screen from the field activity with request code 21; the activity
   * argument is not used.
   */
  public void startAliWebPay(Activity activity, String payString) {
    Intent open = new Intent(this.activity, AliWebPayActivity.class);
    open.putExtra("url", payString);
    this.activity.startActivityForResult(open, 21);
  }

  /**
   * For 167 an Alipay scheme link is handed to the system to open; any other string goes to the
   * web payment screen.
   */
  public void startWeChatPay(Activity activity, String params, int payType, String wxReferer) {
    if (params.startsWith("alipays://platformapi") && payType == 167) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(params));
      this.activity.startActivity(intent);
    } else {

      startWeChatWebPay(this.activity, params, payType, wxReferer);
    }
  }

  /**
   * The payType is stored both as "payType" and as "orderNo"; results come back under request code
   * 22, and a null referer is replaced by the default one.
   */
  public void startWeChatWebPay(Activity activity, String params, int payType, String wxReferer) {

    Intent open = new Intent(this.activity, WeChatWebPayActivity.class);
    open.putExtra("url", params);
    open.putExtra("payType", payType);
    open.putExtra("orderNo", payType);
    if (wxReferer != null) {
      open.putExtra("referer", wxReferer);
    } else {
      open.putExtra("referer", Constant.DEFAULT_REFERER);
    }
    Log.e("gamebox", "WeChatWebPayActivity-Oncreat: " + params + "  ref:  " + wxReferer);
    this.activity.startActivityForResult(open, 22);
  }


  /**
   * Initialises the payment plugin with this activity before paying, so results return to it.
   */
  public void startWeChatPay(Activity context, String payString) {
    WechatPayPlugin.getInstance().init(context);
    WechatPayPlugin.getInstance().setCallResultActivity(context).pay(payString);
  }

  /**
   * Removes only the download receiver; aRecive stays registered.
   */
  public void unregisterService() {
    activity.unregisterReceiver(mRecive);
  }

  /**
   * Chooses the media model from the fileType text: "image", "gif" and "video" together give all
   * types, only "video" gives video, and any other mix, including "[]" or image plus gif, stays on
   * images. criop is not used, and parseInt on an empty maxNum throws.
   */
  private void launchPhotoPicker(boolean criop, String maxNum, String types, String rate,
      String fileType) {
    Log.e("gamebox", "camera " + criop + "maxNum" + maxNum + "type = " + types + " rate " + rate);
    this.type = types;
    PictureSelector selector = PictureSelector.create(activity);
    int mSelectedModel;
    boolean isImage = fileType.contains("image");
    boolean isGif = fileType.contains("gif");
    boolean isVideo = fileType.contains("video");
    mSelectedModel = PictureMimeType.ofImage();
    if (isGif && isImage && isVideo) {
      mSelectedModel = PictureMimeType.ofAll();
    }
    if (isVideo && !isGif && !isImage) {
      mSelectedModel = PictureMimeType.ofVideo();
    }
    if (isImage && !isGif && !isVideo) {//仅图片
      mSelectedModel = PictureMimeType.ofImage();
    }
    selector.openGallery(mSelectedModel)
        // 调用系统相机
        .isCamera(true)
        .maxSelectNum(Integer.parseInt(maxNum))// 最大图片选择数量 int
        // 是否动态gif
        .isGif(isGif)
        .previewImage(false) // 预览图片 true or false
        .compress(true)
        .compressMaxKB(1024 * 1024 * 10)
        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

    //实现activity跳转动画
    activity.overridePendingTransition(QKResourceUtil.getAnimId(activity,
        "qk_cs_in_from_bottom"), QKResourceUtil.getAnimId(activity, "qk_cs_out_from_right"));

  }


  /**
   * Stores the login data in Constant so the WeChat dialog flow can resume the launch later; appId
   * is read from preferences, where playQQGame saved it. Nothing is shown when MainActivity has no
   * current instance.
   */
  private void showWxLogin(String uId, String nickName, String token, int channelId) {

    Constant.appId = GBUtils.getString(activity, "appId");
    Constant.scene = channelId;
    Constant.uId = uId;
    Constant.nickName = nickName;
    Constant.authToken = token.getBytes();
    Constant.from = "mainActivity";

    if (MainActivity.getActivity() != null) {
      MainActivity.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.getActivity()
              .showWxDialog("登录授权", "应游戏方要求，授权微信后即可体验游戏");
        }
      });
    }
  }

}
