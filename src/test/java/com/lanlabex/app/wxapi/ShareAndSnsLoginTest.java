package com.lanlabex.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.activity.MiniGameJobsTest;
import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.QQLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import boxserver.WeChatServer;


/** Share (sharePage, shareToWX, shareToMoments, WeChat's share answer) and WeChat / QQ login from the box page. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndSnsLoginTest {

    /**
     * A sharePage call as the page sends it; its link, title and desc are checked in what reaches
     * WeChat and QQ.
     */
    private static final String SHARE = "{\"action\":\"sharePage\",\"params\":{\"link\":\"http://share.example/g?appid=7\","
            + "\"title\":\"Tower\",\"desc\":\"Play now\",\"imgUrl\":\"\"}}";

    private Application app;
    private MainActivity main;
    private WebView page;

    @Before
    public void startApp() {
        BoxPage.serve();
        app = RuntimeEnvironment.getApplication();
        GBUtils.saveString(app, "agreenProvince", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
        // Drains whatever startup launched, so later getNextStartedActivity() calls see only what
        // a test triggers.
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened
        }
    }

    /** The user has the app, signed as WeChat is (the WeChat SDK checks WeChat's signature). */
    private void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The field is private, so it is read by reflection; the installed package then carries
        // the exact signature the SDK compares against.
        Field weChatKey = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        weChatKey.setAccessible(true);
        info.signatures = new Signature[]{new Signature((String) weChatKey.get(null))};
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** What the WeChat SDK handed to WeChat. */
    private SendMessageToWX.Req askedOfWeChat() {
        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        // Fails unless the request went to the WeChat package.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        return req;
    }

    /** WeChat's answer to this app, as WeChat sends it; the callback screen built. */
    private WXEntryActivity answer(BaseResp resp) {
        return MiniGameJobsTest.weChatAnswers(resp, "wx_app");
    }

    @Test
    public void sharePageSharesThroughWeChatOrQqWhenInstalled() throws Exception {
        BoxPage.call(page, SHARE);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Without WeChat, the click shows a toast and the sheet closes, so every share below calls
        // sharePage again.
        sheet.findViewById(R.id.ll_wechat).performClick();
        assertTrue(ShadowToast.showedToast("未检测到微信应用，请先安装微信应用"));
        assertFalse(sheet.isShowing());
        BoxPage.call(page, SHARE);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_qq).performClick();
        assertTrue(ShadowToast.showedToast("未检测到QQ应用，请先安装QQ应用"));
        // Neither missing app was launched.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        BoxPage.call(page, SHARE);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick();
        SendMessageToWX.Req friend = askedOfWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals("Tower", friend.message.title);
        assertEquals("http://share.example/g?appid=7", ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        BoxPage.call(page, SHARE);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat_moment).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, askedOfWeChat().scene);

        BoxPage.call(page, SHARE);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_qq).performClick();
        Intent qq = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // QQ gets a plain text intent: desc, a space, then the link.
        assertEquals("Play now http://share.example/g?appid=7", qq.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareToWxAndMomentsAskWeChat() throws Exception {
        install("com.tencent.mm");
        // shareToWX answers the page with "" when the request goes to WeChat.
        assertEquals("", BoxPage.call(page, "{\"action\":\"shareToWX\",\"params\":{\"icon\":\"\",\"title\":\"T\",\"desc\":\"D\",\"url\":\"http://share.example/a\"}}"));
        SendMessageToWX.Req friend = askedOfWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals("http://share.example/a", ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        BoxPage.call(page, "{\"action\":\"shareToMoments\",\"params\":{\"icon\":\"\",\"title\":\"T\",\"desc\":\"D\",\"url\":\"http://share.example/b\"}}");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, askedOfWeChat().scene);
        // no url: nothing goes to WeChat
        assertEquals("0", BoxPage.call(page, "{\"action\":\"shareToMoments\",\"params\":{\"icon\":\"\",\"title\":\"T\",\"desc\":\"D\"}}"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatShareAnswerClosesTheCallbackAndTellsOfAFailure() {
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // Both a success and a failure finish the callback screen; only the failure shows a toast.
        assertTrue(answer(shared).isFinishing());
        assertFalse(ShadowToast.showedToast("分享失败"));
        shared.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        assertTrue(answer(shared).isFinishing());
        assertTrue(ShadowToast.showedToast("分享失败"));
    }

    @Test
    public void snsWxLoginAsksForWeChatWhenItIsMissing() {
        // snsWxLogin always answers "no" at once; the account comes later through the snsLoginBack
        // callback.
        assertEquals("no", BoxPage.call(page, "{\"action\":\"snsWxLogin\",\"data\":{\"appId\":\"wx_app\",\"appkey\":\"wx_secret\"}}"));
        assertTrue(ShadowToast.showedToast("请先安装微信app"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** WeChat's sign-in answer (as WeChat sends it) for the page's login, through WXEntryActivity1's exchange. */
    private void signIn(String code) {
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = code;
        granted.state = "wechat_sdk_demo_test";
        assertTrue(answer(granted).isFinishing());
        // WXEntryActivity hands the code on to WXEntryActivity1, which finishes after starting the
        // exchange.
        Intent exchange = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity1.class.getName(), exchange.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity1.class, exchange).setup().get().isFinishing());
    }

    @Test
    public void snsWxLoginBringsTheWeChatAccountToThePage() throws Exception {
        install("com.tencent.mm");
        assertEquals("no", BoxPage.call(page, "{\"action\":\"snsWxLogin\",\"data\":{\"appId\":\"wx_app\",\"appkey\":\"wx_secret\"}}"));
        // WeChat's server refuses a code it never gave: the page hears nothing
        signIn("forged-code");
        // Nothing arrives when the exchange fails, so there is no event to await; a fixed wait,
        // then running posted work, stands in for it.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(BoxPage.lastCallback(page));

        // WeChatServer issues a code it will accept for wx_app.
        signIn(WeChatServer.authorize("wx_app", "Lan"));
        JSONObject params = BoxPage.awaitCallback(page, "snsLoginBack").getJSONObject("params");
        assertEquals(4, params.getInt("openType"));
        assertTrue(params.getString("userOpenId").startsWith("o"));
        assertEquals(32, params.getString("accessToken").length());

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.state = "wechat_sdk_demo_test";
        // A denial shows a toast yet still passes through WXEntryActivity1, which finishes.
        answer(denied);
        assertTrue(ShadowToast.showedToast("登录失败"));
        Intent exchange = Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity1.class, exchange).setup().get().isFinishing());
        // GBUtils is a singleton that outlives the test, so the WeChat app id, key and API are
        // cleared for the tests after it.
        GBUtils.getInstance().setWXappID(null);
        GBUtils.getInstance().setWXappKEY(null);
        GBUtils.getInstance().setmWXAPI(null);
    }

    @Test
    public void snsQqLoginBringsTheQqAccountToThePage() throws Exception {
        // snsQQLogin also answers "no" at once; QQ's login is started for a result from
        // MainActivity.
        assertEquals("no", BoxPage.call(page, "{\"action\":\"snsQQLogin\",\"data\":{\"appId\":\"1101\"}}"));
        ShadowActivity.IntentForResult login = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11101, login.requestCode);
        QQLoginActivity qq = Robolectric.buildActivity(QQLoginActivity.class, login.intent).setup().get();
        // Hands QQLoginActivity's result back to MainActivity, as Android would.
        Shadows.shadowOf(main).receiveResult(login.intent, Shadows.shadowOf(qq).getResultCode(), Shadows.shadowOf(qq).getResultIntent());
        BoxPage.await(() -> Shadows.shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        JSONObject back = BoxPage.lastCallback(page);
        assertEquals("snsLoginBack", back.getString("action"));
        assertEquals(3, back.getJSONObject("params").getInt("openType"));
        // The QQ openid is 32 characters.
        assertEquals(32, back.getJSONObject("params").getString("userOpenId").length());
        assertFalse(back.getJSONObject("params").getString("accessToken").isEmpty());

        // the user backs out of QQ: the page hears nothing more
        BoxPage.call(page, "{\"action\":\"snsQQLogin\",\"data\":{\"appId\":\"1101\"}}");
        ShadowActivity.IntentForResult again = Shadows.shadowOf(main).getNextStartedActivityForResult();
        String before = Shadows.shadowOf(page).getLastLoadedUrl();
        // A cancel comes back with no data, and the page's last URL must stay unchanged.
        Shadows.shadowOf(main).receiveResult(again.intent, android.app.Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(before, Shadows.shadowOf(page).getLastLoadedUrl());
        // no appId: QQ is not asked
        assertEquals("0", BoxPage.call(page, "{\"action\":\"snsQQLogin\",\"data\":{}}"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivityForResult());
    }
}
