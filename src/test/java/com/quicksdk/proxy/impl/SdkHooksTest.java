package com.quicksdk.proxy.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;


import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.lanlabex.and.activity.Jump1Activity;
import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.activity.MiniGameJobsTest;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig;
import com.tencent.qqmini.minigame.opensdk.proxy.ChannelProxyImpl;
import com.tencent.qqmini.minigame.opensdk.wx.WXHttpsRequest;
import com.tencent.qqmini.minigame.opensdk.proxy.IWXRequestListener;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.core.proxy.ProxyManager;
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.proxy.AdProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniGameStartupProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.ShareProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.WebSocketProxy;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.qqmini.sdk.launcher.model.ShareData;
import com.tencent.qqmini.sdk.launcher.ui.MoreItem;
import com.tencent.qqmini.sdk.launcher.ui.MoreItemList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import boxserver.WeChatServer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's hooks called as the mini-game SDK calls them (found through ProxyManager by their
 * @ProxyService), while a game started from the page runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHooksTest {
    private MainActivity main;
    private WebView page;
    private String uid;

    @Before
    public void setUp() throws Exception {
        BoxPage.serve();
        // The list of started games and the saved sign-in are static and would carry over from an
        // earlier test.
        MiniSDK.startedMiniApps.clear();
        OpenSdkLoginManager.updateAndSaveLoginInfo(null, null);
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
        // The page has to store themecolor before the account is handed to it.
        BoxPage.await(() -> !TextUtils.isEmpty(GBUtils.getString(main, "themecolor")));
        // The name is made from nanoTime, so each run registers a fresh account instead of hitting
        // an existing name.
        JSONObject account = BoxPage.post("/v1/user/register", "userName=hooks" + System.nanoTime() % 100000
                + "&password=pass1234").getJSONObject("data");
        uid = account.getString("uid");
        BoxPage.call(page, new JSONObject().put("action", "returnUid").put("data", new JSONObject()
                .put("uid", uid).put("authToken", account.getString("authToken"))
                .put("nickName", account.getString("nickName"))).toString());
        BoxPage.post("/v1/user/checkRealName", "authToken=" + account.getString("authToken") + "&realName="
                + URLEncoder.encode("王五", "UTF-8") + "&idCard=440305198512310026");
    }

    private void playQQGame(String appId) throws Exception {
        BoxPage.call(page, new JSONObject().put("action", "playQQGame").put("params", new JSONObject()
                .put("appId", appId).put("uid", uid).put("channelId", "1001").put("source", "home")).toString());
    }

    @Test
    public void shareMenuAndShareCarryTheGameAndPlayer() throws Exception {
        playQQGame("1000000001");
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        ShareProxy share = ProxyManager.get(ShareProxy.class);
        assertTrue(share instanceof ShareProxyImpl);

        ArrayList<MoreItem> menu = share.createMoreItems(new MoreItemList.Builder());
        // The menu has six entries, and the fifth is "添加到桌面".
        assertEquals(6, menu.size());
        assertEquals("添加到桌面", menu.get(4).text);
        assertEquals(3, share.getDefaultShareTarget()); // not signed in with QQ: WeChat

        ShareData data = new ShareData();
        data.shareTarget = 3;
        data.title = "方块消除";
        data.miniAppInfo = AppLoaderFactory.g().getCurrentBaseRuntime().getMiniAppInfo();
        share.share(main, data);
        // The share link is built from the running game's appid and the player's uid.
        assertEquals(Constant.BOX_HOST + "/share?appid=1000000001&uid=" + uid, data.targetUrl);
        assertEquals(1, data.shareResult); // no WeChat here: failed

        ShareData qq = new ShareData();
        qq.shareTarget = 0;
        qq.miniAppInfo = data.miniAppInfo;
        share.share(main, qq);
        // A QQ share carries the same link and also fails here.
        assertEquals(data.targetUrl, qq.targetUrl);
        assertEquals(1, qq.shareResult);
    }

    /** A game that wants WeChat: the SDK's login click (source 4) starts it, its success closes the entry. */
    @Test
    public void startupLoginClickStartsTheGameAndSuccessClosesTheEntry() throws Exception {
        MiniGameStartupProxy startup = ProxyManager.get(MiniGameStartupProxy.class);
        assertTrue(startup instanceof MiniGameStartupProxyImpl);

        playQQGame("1000000002");
        BoxPage.await(() -> main.findViewById(R.id.ll_wx_login).getVisibility() == android.view.View.VISIBLE);
        assertEquals("mainActivity", Constant.from);
        assertTrue(MiniSDK.startedMiniApps.isEmpty());
        startup.onLoginClick(1, "1000000002"); // not the login button of the start: ignored
        assertTrue(MiniSDK.startedMiniApps.isEmpty());
        startup.onLoginClick(4, "1000000002");
        // onLoginClick with source 4 records the start before it returns, so no wait is needed.
        MiniSDK.StartRecord start = MiniSDK.startedMiniApps.get(0);
        assertEquals("1000000002", start.appId);
        assertEquals(uid, start.accountInfo.account);
        assertEquals(MainActivity.class.getName(), start.caller);
        startup.onLoginSuccess(4, "1000000002");
        // A success that began from the main page leaves MainActivity open.
        assertFalse(main.isFinishing());

        // the same from the shortcut entry: the WeChat notice there, then the login click
        MiniSDK.startedMiniApps.clear();
        Intent shortcut = new Intent(main, Jump1Activity.class).putExtra("appId", "1000000002")
                .putExtra("source", "shortCut").putExtra("scene", 1001);
        Jump1Activity jump = MiniGameJobsTest.tapFirstSubAccount(shortcut);
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("应游戏方要求，授权微信后即可体验游戏",
                ((android.widget.TextView) notice.findViewById(R.id.tv_dialog_msg)).getText().toString());
        notice.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MiniSDK.startedMiniApps.isEmpty());
        startup.onLoginClick(4, "1000000002");
        assertEquals(Jump1Activity.class.getName(), MiniSDK.startedMiniApps.get(0).caller);
        // From the shortcut, the game gets the sub-account picked in the jump, not the bare uid.
        assertEquals(uid + "-0002-1", MiniSDK.startedMiniApps.get(0).accountInfo.account);
        startup.onLoginSuccess(4, "1000000002");
        // A success that began from the shortcut closes the jump activity.
        assertTrue(jump.isFinishing());
    }

    private static final class Answer implements com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult {
        /**
         * ok stays null until a result arrives, which is what the waits test for.
         */
        Boolean ok;
        JSONObject json;

        @Override
        public void onReceiveResult(boolean success, JSONObject result) {
            ok = success;
            json = result;
        }
    }

    @Test
    public void channelLogsInAgainOnInvalidAccountOrNoLogin() throws Exception {
        playQQGame("1000000001");
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        ChannelProxyImpl channel = (ChannelProxyImpl) ProxyManager.get(ChannelProxy.class);

        // no OAuth in this app: a request goes to the channel as it is
        Answer plain = new Answer();
        // An empty request subclass, enough to go through handleRequest.
        channel.handleRequest(new com.tencent.qqmini.sdk.request.ProtoBufRequest() {
        }, plain);
        BoxPage.await(() -> plain.ok != null);
        assertFalse(plain.ok);

        // the channel answers -3001 (account invalid) with a WeChat sign-in: token refresh, which
        // fails here, so the sign-in is cleared and the caller gets the failure
        OpenSdkLoginInfo wx = new OpenSdkLoginInfo();
        wx.setLoginType(1);
        OpenSdkLoginManager.updateAndSaveLoginInfo(main, wx);
        MiniSDK.setLoginInfo(main, MiniSDK.accountInfo, wx);
        Answer invalid = new Answer();
        // This runnable fails the test if a retry happens where none is expected.
        Runnable noRetry = () -> {
            throw new AssertionError("retried without a sign-in");
        };
        channel.new LoginCheckCallback(invalid, "GetUserInfo", noRetry)
                .onReceiveResult(false, new JSONObject().put("retCode", -3001));
        BoxPage.await(() -> invalid.ok != null);
        assertEquals(-3001, invalid.json.getInt("retCode"));
        assertNull(OpenSdkLoginManager.getOpenSdkLoginInfo(main));

        // -1006 (not logged in): a login is asked for; without WeChat none comes back
        Answer noLogin = new Answer();
        channel.new LoginCheckCallback(noLogin, "GetUserInfo", noRetry)
                .onReceiveResult(false, new JSONObject().put("retCode", -1006));
        BoxPage.await(() -> noLogin.ok != null);
        assertEquals(-1006, noLogin.json.getInt("retCode"));
        // with WeChat: it grants the sign-in and the request is sent again
        MiniGameJobsTest.installWeChat();
        // Activities started earlier are drained, so weChatGrants answers only the one this login
        // starts.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what came before
        }
        Answer retried = new Answer();
        boolean[] again = new boolean[1];
        channel.new LoginCheckCallback(retried, "GetUserInfo", () -> again[0] = true)
                .onReceiveResult(false, new JSONObject().put("retCode", -1006));
        MiniGameJobsTest.weChatGrants();
        assertTrue(again[0]);
        // When the request is sent again, the first caller gets no answer.
        assertNull(retried.ok);
        assertEquals(1, OpenSdkLoginManager.getOpenSdkLoginInfo(main).getLoginType());

        // any other answer goes straight on
        Answer fine = new Answer();
        channel.new LoginCheckCallback(fine, "GetUserInfo", noRetry)
                .onReceiveResult(true, new JSONObject().put("retCode", 0));
        // A passing answer is delivered at once, without a wait.
        assertTrue(fine.ok);

        // a report without an account is refused with -1006
        MiniSDK.setLoginInfo(main, null, null);
        Answer report = new Answer();
        // The report's content does not matter; only the missing account is checked.
        channel.dataReport(new byte[1], report);
        assertFalse(report.ok);
        assertEquals(-1006, report.json.getInt("retCode"));
    }

    @Test
    public void openSdkConfigOverContentResolver() throws Exception {
        Uri uri = Uri.parse("content://" + main.getPackageName() + ".qqminisdk.oauth.data.provider");
        Bundle reply = main.getContentResolver().call(uri, "mini_game_oauth_provider_method_get_open_sdk_config", null, null);
        // Without the SDK's class loader, getParcelable could not find OpenSdkConfig when
        // unpacking the Bundle.
        reply.setClassLoader(OpenSdkConfig.class.getClassLoader());
        OpenSdkConfig config = reply.getParcelable("key_open_sdk_config");
        assertEquals("YOUR_WX_OPEN_APP_ID", config.getWxOpenAppId());
        assertFalse(main.getContentResolver().call(uri, "provider_method_get_is_use_oauth", null, null)
                .getBoolean("KEY_IS_USE_OAUTH"));

        com.tencent.qqmini.minigame.opensdk.account.MiniOpenSDKDataProvider.updateOpenSdkConfig(main, "1101", "wx55");
        reply = main.getContentResolver().call(uri, "mini_game_oauth_provider_method_get_open_sdk_config", null, null);
        reply.setClassLoader(OpenSdkConfig.class.getClassLoader());
        config = reply.getParcelable("key_open_sdk_config");
        assertEquals("1101", config.getQqOpenAppId());
        assertEquals("wx55", config.getWxOpenAppId());
        // An unknown method gets no Bundle back.
        assertNull(main.getContentResolver().call(uri, "unknown", null, null));
    }

    @Test
    public void adsGoThroughTheAdSdk() throws Exception {
        playQQGame("1000000001");
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        AdProxy ads = ProxyManager.get(AdProxy.class);
        List<String> heard = new ArrayList<>();
        Bundle args = new Bundle();
        args.putInt(AdProxy.KEY_AD_TYPE, 0);
        AdProxy.AbsBannerAdView banner = ads.createBannerAdView(main, "1000000001", "pos-banner", 0, 0,
                new AdProxy.IBannerAdListener() {
                    public void onNoAD(int errCode, String errMsg) {
                        heard.add("banner noAD " + errCode);
                    }

                    public void onADReceive(JSONObject adInfo) {
                        heard.add("banner receive");
                    }

                    public void onADExposure() {
                    }

                    public void onADClosed() {
                    }

                    public void onADClicked() {
                    }

                    public void onADLeftApplication() {
                    }

                    public void onADOpenOverlay() {
                    }

                    public void onADCloseOverlay() {
                    }
                }, args, null, null);
        // The banner has a view until destroy releases it.
        assertNotNull(banner.getView());
        banner.loadAD();
        ShadowLooper.idleMainLooper();
        banner.destroy(main);
        assertNull(banner.getView());

        AdProxy.AbsRewardVideoAdView reward = ads.createRewardVideoAdView(main, "1000000001", "pos-reward",
                new AdProxy.IRewardVideoAdListener() {
                    public void onADLoad(List<?> adList) {
                        heard.add("reward load");
                    }

                    public void onVideoCached() {
                    }

                    public void onADShow() {
                    }

                    public void onADExpose() {
                    }

                    public void onReward() {
                        heard.add("reward");
                    }

                    public void onADClick() {
                    }

                    public void onVideoComplete() {
                    }

                    public void onADClose(String showCompId) {
                    }

                    public void onError(int errCode, String errMsg) {
                        heard.add("reward error " + errCode);
                    }
                }, args, null);
        reward.loadAD(main);
        ShadowLooper.idleMainLooper();
        // Both ads fail with 501, the banner first because it was loaded first.
        assertEquals("[banner noAD 501, reward error 501]", heard.toString());

        // An empty report is refused. A click carrying ads_info and pos_id is accepted, and any
        // JSON is accepted for an exposure.
        assertFalse(ads.adClick(main, "", "pos-banner"));
        assertTrue(ads.adClick(main, "{\"data\":{\"ads_info\":\"x\",\"pos_id\":\"pos-banner\"}}", "pos-banner"));
        assertFalse(ads.adExposure(main, "", "pos-banner"));
        assertTrue(ads.adExposure(main, "{}", "pos-banner"));
        ads.destroy(main);
    }

    @Test
    public void webSocketProxyRefusesEverySocket() {
        WebSocketProxy sockets = ProxyManager.get(WebSocketProxy.class);
        assertTrue(sockets instanceof WebSocketProxyImpl);
        // Every socket call is refused, so a game never gets a connection.
        assertFalse(sockets.connectSocket(1, "wss://game.example/ws", new HashMap<>(), "", 10, null));
        assertFalse(sockets.send(1, "hi"));
        assertFalse(sockets.send(1, new byte[]{1}));
        assertFalse(sockets.closeSocket(1, 1000, "bye"));
    }

    @Test
    public void wxHttpsRequestNeedsACodeThenSignsInRefreshesAndReadsTheUser() throws Exception {
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        IWXRequestListener listener = new IWXRequestListener() {
            @Override
            public void onRequestFailed(int code, String msg) {
                answers.add(code + " " + msg);
            }

            @Override
            public void onRequestSucceed(JSONObject json) {
                answers.add(json);
            }
        };
        // no code, no refresh token yet: nothing is asked
        WXHttpsRequest.wxAuth(main, "wx_open", "", "secret", listener);
        WXHttpsRequest.wxRefreshToken(main, "wx_open", listener);
        // Both requests fail locally with -100090. The refresh also shows its message as a toast.
        assertEquals("[-100090 code is empty, -100090 请先进行微信授权登录]", answers.toString());
        assertEquals("请先进行微信授权登录", ShadowToast.getTextOfLatestToast());
        answers.clear();
        WXHttpsRequest.wxAuth(main, "wx_open", "forged", "secret", listener);
        // The request runs on another thread, so the test polls with a timeout. A code the server
        // never issued is rejected with 40029.
        assertEquals("-100090 handleAuth failed code:40029, errorMsg:invalid code", answers.poll(10, TimeUnit.SECONDS));
        // WeChatServer.authorize issues a valid code for this app id and nickname.
        WXHttpsRequest.wxAuth(main, "wx_open", WeChatServer.authorize("wx_open", "Lan"), "secret", listener);
        JSONObject auth = (JSONObject) answers.poll(10, TimeUnit.SECONDS);
        WXHttpsRequest.wxRefreshToken(main, "wx_open", listener);
        JSONObject refreshed = (JSONObject) answers.poll(10, TimeUnit.SECONDS);
        assertEquals(auth.getString("openid"), refreshed.getString("openid"));
        // A refresh keeps the openid but hands out a new access token.
        assertFalse(auth.getString("access_token").equals(refreshed.getString("access_token")));
        WXHttpsRequest.getUserInfo(refreshed.getString("access_token"), auth.getString("openid"), listener);
        assertEquals("Lan", ((JSONObject) answers.poll(10, TimeUnit.SECONDS)).getString("nickname"));
    }
}
