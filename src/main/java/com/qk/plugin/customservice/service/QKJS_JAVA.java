/*
 * Bridges script in a WebView to native Android work: the page calls callAndroidFunction with a
 * JSON string naming an action, and the method either answers at once (cache size, version code,
 * network class), queues a DownloadManager download, or posts an EventCenter carrying a numeric
 * code on the default EventBus for subscribers elsewhere to act on. Downloads land in a folder
 * chosen and checked by getDownloadPath. downLoadSubFile records the latest file name and path in
 * fields that the receiver registered in the constructor reads when a download completes, and the
 * receiver then sends a "download" JSON message back into the page through GBUtils.callJsFunc.
 */
package com.qk.plugin.customservice.service;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.qk.plugin.customservice.QKCustomService;
import com.qk.plugin.customservice.utils.EventCenter;
import com.qk.plugin.customservice.utils.FileUtil;
import com.qk.plugin.customservice.utils.GBUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QKJS_JAVA {
    
    /**
     * Used for every system service lookup here, and cast to Activity by the download receiver, so
     * the receiver's callback needs this context to be an Activity.
     */
    private Context mContext;
    /**
     * fileN and filep are written only by downLoadSubFile and read by the receiver, so they hold
     * just the most recent "download" request; a completion of any other download reports these
     * same values.
     */
    private String fileN = "";
    private String filep= "";
    private final WebView webview;

    /**
     * Each construction registers one more receiver, so every live instance gets its own
     * completion broadcast for every finished download.
     */
    public QKJS_JAVA(Context context, WebView webview) {
        this.mContext = context;
        this.webview = webview;
        // On the application: the bridge lives as long as its WebView, which outlives the activity
        // it was made with, and a receiver left on an activity is dropped as leaked at its destroy.
        context.getApplicationContext().registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    /**
     * Exposed to page script; WebView calls such methods on its own bridge thread, not the UI
     * thread, which is one reason UI work is handed off as EventBus posts. The result is always a
     * string: "1" for success or any unknown action, "0" when anything throws.
     */
    @JavascriptInterface
    public String callAndroidFunction(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            String action =  msg.optString("action");
            Log.e("qk.cs", "action is: " + action);
            Log.e("qk.cs", "params is: " + message);
            // optJSONObject gives null when the key is missing or not an object, so an action that
            // reads a field from a missing params or data throws NullPointerException, lands in
            // the outer catch and returns "0"; for example {"action":"downloadFile"} with no data
            // returns "0".
            JSONObject params = msg.optJSONObject("params");
            JSONObject data = msg.optJSONObject("data");
            switch (action) {
                case "getWebViewCacheSize":
                    try {
                        // The size is computed twice, once for the log line and once for the
                        // result; a failure in either returns "0" from the inner catch.
                        Log.e("gamebox","cacheSize"+GBUtils.getTotalCacheSize(mContext));
                        return GBUtils.getTotalCacheSize(mContext)+"";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "0";
                    }
                // Both names share one event; break falls out of the switch to the final return of
                // "1".
                case "clearCache":
                case "clearWebViewCache":
                    EventBus.getDefault().post(new EventCenter<>(params,169));
                    break;
                case "showNotification":
                    EventBus.getDefault().post(new EventCenter<>(params,170));
                    break;
                // Reads its fields from data, while "download" below reads from params, so the
                // page must nest them under the key each action expects.
                case "downloadFile":
                    String url = data.optString("url");
                    String mimeType = data.optString("MimeType");
                    String title = data.optString("Title");
                    String des = data.optString("Description");
                    // Returns "1" as soon as the request is handed over; a failure inside
                    // downLoadFile is caught there, so the page still sees "1".
                    downLoadFile(mContext, url, mimeType, title, des);
                    return "1";
                case "getVersion":
                    return getLocalVersion(mContext);
                case "getNetType":
                    return Integer.toString(getNetWorkStatus(mContext));
                case "download":
                    String url2 = params.optString("url");
                    String fileName = params.optString("name");
                    downLoadSubFile(mContext,url2, fileName);
                    return "1";
                case "QQ_joinGroup":
                    String cusKey = data.optString("key");
                    joinQQGroup(mContext, cusKey);
                    return "1";
                // Posts two events: the message itself, then the same code 178 with true that
                // showFloatPoint sends when show is true.
                case "pushMessage":
                    EventBus.getDefault().post(new EventCenter<>(data,171));
                    EventBus.getDefault().post(new EventCenter<>(true,178));
                    return "1";
                case "closeService":
                    EventBus.getDefault().post(new EventCenter<>("",174));
                    return "1";
                case "selectImage":
                    EventBus.getDefault().post(new EventCenter<>(params,175));
                    return "1";
                case "callCamera":
                    EventBus.getDefault().post(new EventCenter<>(params,162));
                    return "1";
                case "setActionBarColor":
                    EventBus.getDefault().post(new EventCenter<>(params,166));
                    return "1";
                case "setNavigationBarColor":
                    EventBus.getDefault().post(new EventCenter<>("",167));
                    return "1";
                case "pageLoaded":
                    EventBus.getDefault().post(new EventCenter<>("",161));
                    return "1";
                case "showSoftInput":
                    EventBus.getDefault().post(new EventCenter<>("",164));
                    return "1";
                case "hideSoftInput":
                    EventBus.getDefault().post(new EventCenter<>("",165));
                    return "1";
                // Passes the whole message object, not params or data, so the subscriber reads its
                // own fields from the full payload.
                case "copyText":
                    EventBus.getDefault().post(new EventCenter<>(msg,168));
                    return "1";
                case "showFloat":
                    EventBus.getDefault().post(new EventCenter<>(data,176));
                    return "1";
                case "hideFloat":
                    EventBus.getDefault().post(new EventCenter<>("",177));
                    return "1";
                case "showFloatPoint":
                    boolean isShow = data.optBoolean("show");
                    EventBus.getDefault().post(new EventCenter<>(isShow,178));
                    return "1";
                case "openUrl":
                    String urlPath = data.optString("url");
                    EventBus.getDefault().post(new EventCenter<>(urlPath,180));
                    return "1";
                case "qrcode":
                    EventBus.getDefault().post(new EventCenter<>("",181));
                    return "1";
                case "setBottomViewColor":
                    // data is sent as its JSON text, not as the object, and a missing data throws
                    // here and returns "0".
                    EventBus.getDefault().post(new EventCenter<>(data.toString(),183));
                    return "1";
                case "playSound":
                    String soundText = data.toString();
                    EventBus.getDefault().post(new EventCenter<>(soundText,184));
                    return "1";
                case "showWaitPage":
                    EventBus.getDefault().post(new EventCenter<>("",185));
                    return "1";
                case "setMedia":
                    EventBus.getDefault().post(new EventCenter<>(data.toString(),186));
                    return "1";
            }
            // Reached after a break and by any action the switch does not name, so unknown actions
            // report "1".
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
    
    // 通过群KEY唤起手Q加群界面
    public boolean joinQQGroup(Context context,String key) {
        if (checkApkExist(context, "com.tencent.mobileqq")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // 未安装手Q或安装的版本不支持
                return false;
            }
        } else {
            return false;
        }
    }
        
    //check some apk is exist
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    // 获取本地软件版本号
    public String getLocalVersion(Context context) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Integer.toString(localVersion);
    }
    
    /*获取当前网络类型*/
    public int getNetWorkStatus(Context context) {
        int netType = 0;
        //获取 COnnectivityManager 管理者对象
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            //获取连接的类型
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                //表示 wifi 连接 wifi
                netType = 5;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                //表示 移动网络
                netType = getNetWorkClass(context);
            }
        } else {
            //未连接网络
            netType = 0;
        }
        return netType;
    }

    /*判断 GSM 下的具体网络类型*/
    public int getNetWorkClass(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (manager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;//上网速度慢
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
                return 6;//表示未知
        }
    }
    
    /**
     * Saves under the page-given name, sets the MIME type from that name's extension, and records
     * name and path for the completion callback before queueing.
     */
    private void downLoadSubFile(Context context, String url,String qkjs_file_name)
    {
        try {
            Uri uri = Uri.parse(url);
            DownloadManager manger = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request requests = new DownloadManager.Request(uri);
            requests.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // getDownloadPath throws IllegalArgumentException for a name that escapes the download
            // folder; the catch below swallows it and nothing is queued.
            Uri path = getDownloadPath(context, qkjs_file_name);
            Log.e("path",path.toString());
            requests.setDestinationUri(path);
            requests.allowScanningByMediaScanner();
            requests.setVisibleInDownloadsUi(true);
            requests.setShowRunningNotification(true);
            requests.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //在通知栏显示下载进度
            requests.setTitle(qkjs_file_name);
            requests.setDescription("下载中");

            requests.setMimeType(getMIMEType(qkjs_file_name));
            // Written before enqueue, so a second request replaces these values even if the first
            // download has not finished yet.
            filep = path.toString();
            fileN = qkjs_file_name;

            //将下载请求放入队列
            manger.enqueue(requests);
        }catch (Exception e)
        {
                e.printStackTrace();
        }
    
    }
    
    private void downLoadFile(Context context, String url, String mimeType, String title, String des)
    {
        try {
            String qkjs_file_name = url.substring(url.lastIndexOf("/") + 1);
            Uri uri = Uri.parse(url);
            DownloadManager manger = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request requests = new DownloadManager.Request(uri);
            requests.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            Uri path = getDownloadPath(context,qkjs_file_name);
            Log.e("path",path.toString());
            requests.setDestinationUri(path);
            requests.allowScanningByMediaScanner();
            requests.setVisibleInDownloadsUi(true);
            requests.setShowRunningNotification(true);
            requests.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //在通知栏显示下载进度
            requests.setTitle(title);
            requests.setDescription(des);
            requests.setMimeType(mimeType);
            //将下载请求放入队列
            manger.enqueue(requests);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    //安装应用
    private void installAPK(Uri uri, Context context,String qkjs_file_name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intents = new Intent();
            intents.setAction("android.intent.action.VIEW");
            intents.addCategory("android.intent.category.DEFAULT");
            intents.setType("application/vnd.android.package-archive");
            intents.setData(uri);
            intents.setDataAndType(uri, "application/vnd.android.package-archive");
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intents);
        } else {

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + qkjs_file_name);
            Log.e("fileAbsolutePath", FileUtil.getFilePathFromURI(context,uri));
            if (file.exists()) {
                openFile(file, context);
            }
        }
    }
    
    //打开下载下来的文件
    public void openFile(File file, Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //获取文件类型
    public String getMIMEType(File file) {

        String name = file.getName();
        //文件扩展名
        String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        return myMime.getMimeTypeFromExtension(end);
    }

    /**
     * Same lookup as the File overload, applied to a bare name.
     */
    public String getMIMEType(String name) {

        //文件扩展名
        String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        return myMime.getMimeTypeFromExtension(end);
    }

    /**
     * With external storage mounted, the folder is the app's external Downloads directory plus a
     * subfolder named by getAppName; otherwise it is the app's internal files directory. The
     * folder is created if missing.
     */
    private Uri getDownloadPath(Context context, String qkjs_file_name) {
        //判断是否有SD卡
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString(),getAppName(context));
        } else {
            file =  context.getApplicationContext().getFilesDir();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        File target = new File(file,qkjs_file_name);
        // Both paths are made canonical so ".." and links are resolved before comparing. The
        // target must start with the base plus a separator: "../x.apk" resolves outside and
        // throws, and an empty name resolves to the base itself, which lacks the trailing
        // separator, so it throws too.
        try {
            String basePath = file.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                throw new IllegalArgumentException("Invalid file name: " + qkjs_file_name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + qkjs_file_name, e);
        }
        return Uri.fromFile(target);
    }

    /**
     * Folder name is "quick_" plus the app's label, falling back to "quick_service" if the label
     * lookup throws.
     */
    private static String getAppName(Context context) {
        String appName = "quick_service";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            appName = "quick_"+applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }
    
    /**
     * Inner class so it can read fileN, filep and mContext of the instance that registered it.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager downloadManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                // -1 is the fallback when the broadcast carries no id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.e("qk.cs","download sucess： "+id);
                // getUriForDownloadedFile returns null for a download that did not finish
                // successfully, so only successful downloads produce a callback.
                if( downloadManager.getUriForDownloadedFile(id) != null ){
                    JSONObject callbackMsg = new JSONObject();
                    try {
                        callbackMsg.put("action","download");
                        callbackMsg.put("rate","100");
                        callbackMsg.put("filename",fileN);
                        callbackMsg.put("status","1");
                        callbackMsg.put("path",filep);
                        // The message goes to the WebView held by QKCustomService's singleton, not
                        // the webview field, and reports rate "100" and status "1" with the
                        // recorded name and path.
                        GBUtils.callJsFunc(callbackMsg, QKCustomService.getInstance().getWebView(), (Activity) mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
