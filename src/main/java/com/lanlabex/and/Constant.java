package com.lanlabex.and;

import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;

/**
 * App-wide values. The hosts are the release values of MainActivity.initHostUrl; secrets and ids
 * the code does not give are placeholders.
 */
public class Constant {

    /**
     * All of these are plain mutable statics, read and written across the app with no locking.
     */
    public static boolean DEBUG = false;

    // 盒子接口与页面域名
    public static String BOX_HOST = "http://api.app-host.example";
    public static String GET_HOST = "http://api.app-host.example";
    public static String QQ_GAMR_HOST = "http://qq.game.app-host.example/";

    // 协议页面，后接 "1" 用户协议，"2" 隐私政策
    public static String PRIVACE_USER = "http://api.app-host.example/app/agreement?type=";
    // 微信H5支付校验的Referer
    public static String DEFAULT_REFERER = "http://api.app-host.example";

    public static String PRODUCT_ID = "YOUR_PRODUCT_ID";
    public static String CHANNEL_ID = "YOUR_CHANNEL_ID";
    public static String TOUTIAO_APPID = "YOUR_TOUTIAO_APPID";
    // 一键登录SDK密钥
    public static String AUTH_SCRETE = "YOUR_AUTH_SECRET";

    /**
     * Both stay 0 until set at run time, so a comparison made before then sees 0.
     */
    public static int VERSION_CODE = 0;
    public static int VERSION_CODE_UPDATE = 0;
    public static String appDownloadUrl = "";
    public static String OAID = "";

    // 主题，默认 07C160 (MainActivity.initUrl)
    public static int theme = 2;
    public static String themecolor = "#07C160";

    // 小游戏启动信息
    public static String appId = "";
    public static int scene = 0;
    public static String uId = "";
    public static String nickName = "";
    /**
     * Stays null until a launch sets it. Check it before use.
     */
    public static byte[] authToken;
    public static String from = "";
    public static boolean isNeedWxLogin = false;
    public static MiniAppInfo miniAppInfo;
}
