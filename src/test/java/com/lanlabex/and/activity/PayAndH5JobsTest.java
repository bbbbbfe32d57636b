package com.lanlabex.and.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanlabex.and.BoxPage;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.utils.GBUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** H5 game (JS h5game -> SecondActivity) and pay (pay password, dopay, callAliPay, callWxPay, payResult), from the box page. */
@RunWith(RobolectricTestRunner.class)
public class PayAndH5JobsTest {

    /**
     * The controller is kept so a test can pause and resume the box.
     */
    private ActivityController<MainActivity> box;
    private MainActivity main;
    private WebView page;

    @Before
    public void startApp() {
        BoxPage.serve();
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
        box = Robolectric.buildActivity(MainActivity.class).setup();
        main = box.get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
    }

    /**
     * PayTask's test status is set through a static call. It is cleared after every test so the
     * next one starts unpaid.
     */
    @After
    public void unpaid() {
        PayTask.setTestResultStatus(null);
    }

    /**
     * contentEquals compares the CharSequence as it is, without building a String.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drains every queued start, so the next getNextStartedActivity returns only what the
     * following call opens.
     */
    private void noMoreStarted() {
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // drop what was opened before
        }
    }

    private SecondActivity h5game(String url) {
        noMoreStarted();
        // The bridge answers "no" when it opens a game and "0" when gameLogo is missing.
        String answer = BoxPage.call(page, "{\"action\":\"h5game\",\"url\":\"" + url
                + "\",\"html\":\"<p/>\",\"showName\":\"Tower\",\"gameLogo\":\"\"}");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("no", answer);
        assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
    }

    private static WebView gamePage(SecondActivity game) {
        return game.findViewById(GBUtils.getResId(game, "R.id.mainWebview"));
    }

    /**
     * Presses 同意 on the latest dialog. If no view has that text, withText returns null and the
     * click throws.
     */
    private static void agree() {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意").performClick();
    }

    @Test
    public void h5gameOpensTheGameBehindConsentAndPermissions() {
        SecondActivity game = h5game("http://h5.game.example/tower/index.html");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing loads before consent is given.
        assertNull(Shadows.shadowOf(gamePage(game)).getLastLoadedUrl());
        agree();
        assertEquals("1", GBUtils.getString(game, "showPrivace"));
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(game).getLastRequestedPermission();
        assertEquals("[android.permission.READ_PHONE_STATE, android.permission.WRITE_EXTERNAL_STORAGE]",
                java.util.Arrays.toString(asked.requestedPermissions));
        // the user refuses: the game loads all the same, with the page's bridge
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("http://h5.game.example/tower/index.html", Shadows.shadowOf(gamePage(game)).getLastLoadedUrl());
        assertTrue(Shadows.shadowOf(gamePage(game)).getJavascriptInterface("JObject") instanceof QuickJsInterface);

        // consent given and the permissions held: the next game loads at once
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SecondActivity next = h5game("http://h5.game.example/cards/");
        assertEquals("http://h5.game.example/cards/", Shadows.shadowOf(gamePage(next)).getLastLoadedUrl());

        // a call without gameLogo opens nothing
        noMoreStarted();
        assertEquals("0", BoxPage.call(page, "{\"action\":\"h5game\",\"url\":\"http://h5.game.example/x\",\"html\":\"\",\"showName\":\"X\"}"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void consentWithPermissionsAlreadyHeldLoadsTheGame() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SecondActivity game = h5game("http://h5.game.example/tower/index.html");
        agree();
        assertEquals("http://h5.game.example/tower/index.html", Shadows.shadowOf(gamePage(game)).getLastLoadedUrl());
    }

    @Test
    public void gamePageLoadsNoHttpScriptsAndAWeChatPayLinkWithoutWeChatIsTold() {
        // Consent is stored beforehand, as if it had been given earlier.
        GBUtils.saveString(main, "showPrivace", "1");
        SecondActivity game = h5game("http://h5.game.example/tower/index.html");
        // 0 is PERMISSION_GRANTED, here for READ_PHONE_STATE only.
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        WebView gamePage = gamePage(game);
        // In compatibility mode a secure page may still load some insecure passive content, but
        // not scripts over HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, gamePage.getSettings().getMixedContentMode());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no WeChat on this device
        // True means the WebView does not load the weixin link itself. With no app to take it, the
        // user is told instead.
        assertTrue(Shadows.shadowOf(gamePage).getWebViewClient().shouldOverrideUrlLoading(gamePage, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("未检测到微信客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());
    }

    private SdkCoinPayActivity payPassword(String orderNo) {
        noMoreStarted();
        BoxPage.call(page, "{\"action\":\"doInputPayPass\",\"params\":{\"amount\":\"6.00\",\"userWalletAmount\":\"100.00\",\"orderNo\":\"" + orderNo + "\"}}");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SdkCoinPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SdkCoinPayActivity.class, intent).setup().get();
    }

    /**
     * Waits until the page's last callback has this action, then returns that whole callback.
     */
    private JSONObject pageGets(String action) throws Exception {
        BoxPage.await(() -> {
            try {
                JSONObject last = BoxPage.lastCallback(page);
                return last != null && action.equals(last.getString("action"));
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject last = BoxPage.lastCallback(page);
        assertEquals(action, last.getString("action"));
        return last;
    }

    @Test
    public void payPasswordGoesToThePageAsMd5AndClosingTellsThePage() throws Exception {
        SdkCoinPayActivity pad = payPassword("P1");
        assertEquals("6.00", ((TextView) pad.findViewById(GBUtils.getResId(pad, "R.id.qg_sdkcoins_amount"))).getText().toString());
        assertEquals("余额(100.00)", ((TextView) pad.findViewById(GBUtils.getResId(pad, "R.id.qg_sdkcoins_balance"))).getText().toString());
        ((EditText) pad.findViewById(GBUtils.getResId(pad, "R.id.qg_sdkcoins_edit"))).setText("123456");
        JSONObject params = pageGets("completePayPassword").getJSONObject("params");
        assertEquals("P1", params.getString("orderNo"));
        // The pad sends the lowercase hex MD5 of 123456, never the typed digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", params.getString("payPass"));
        assertTrue(pad.isFinishing());

        SdkCoinPayActivity closed = payPassword("P2");
        closed.findViewById(GBUtils.getResId(closed, "R.id.qg_sdkcoins_close")).performClick();
        pageGets("closePayPassWindow");
        assertTrue(closed.isFinishing());

        SdkCoinPayActivity forgot = payPassword("P3");
        forgot.findViewById(GBUtils.getResId(forgot, "R.id.qg_sdkcoins_forgetPassword")).performClick();
        pageGets("payCancel");
        assertTrue(forgot.isFinishing());

        // no wallet amount: no pad
        assertEquals("0", BoxPage.call(page, "{\"action\":\"doInputPayPass\",\"params\":{\"amount\":\"6\"}}"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void payAfterAnH5GameAnswersTheBoxPage() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GBUtils.saveString(main, "showPrivace", "1");
        // The box is paused while the game is in front and resumed after back, as on a device.
        box.pause();
        SecondActivity game = h5game("http://h5.game.example/tower/index.html");
        game.onBackPressed();
        box.resume();
        SdkCoinPayActivity pad = payPassword("P4");
        ((EditText) pad.findViewById(GBUtils.getResId(pad, "R.id.qg_sdkcoins_edit"))).setText("654321");
        assertEquals("P4", pageGets("completePayPassword").getJSONObject("params").getString("orderNo"));
        // The game page still holds its game after the pay round.
        assertEquals("http://h5.game.example/tower/index.html", Shadows.shadowOf(gamePage(game)).getLastLoadedUrl());
    }

    private String dopay(String payParams, String payType, String orderNo) {
        // NO_WRAP keeps line breaks out of the Base64, which sits inside a JSON string.
        String encoded = Base64.encodeToString(payParams.getBytes(), Base64.NO_WRAP);
        return BoxPage.call(page, "{\"action\":\"dopay\",\"params\":{\"payParams\":\"" + encoded
                + "\",\"payType\":\"" + payType + "\",\"orderNo\":\"" + orderNo
                + "\",\"wxReferer\":\"http://pay.box.example\"}}");
    }

    @Test
    public void dopayHandsThePayTypeOnAndThePageChecksTheOrder() throws Exception {
        noMoreStarted();
        // With no test status set, payType 1 fails. The answer is empty, 支付失败 is shown, and the
        // page is told to check order O1.
        assertEquals("", dopay("app_id=1&biz_content=a", "1", "O1"));
        BoxPage.await(() -> ShadowToast.showedToast("支付失败"));
        assertTrue(ShadowToast.showedToast("支付失败"));
        assertEquals("{\"orderNo\":\"O1\",\"payType\":\"1\"}", pageGets("startCheckPay").getJSONObject("params").toString());

        // With status 9000, the same path shows 支付成功.
        PayTask.setTestResultStatus("9000");
        dopay("app_id=1&biz_content=b", "1", "O2");
        BoxPage.await(() -> ShadowToast.showedToast("支付成功"));
        assertTrue(ShadowToast.showedToast("支付成功"));

        // payType 2 opens AliWebPayActivity with the raw URL. Type 88 opens WeChatWebPayActivity
        // with wxReferer as its referer.
        dopay("https://mapi.alipay.example/gateway.do?o=3", "2", "O3");
        Intent aliWeb = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AliWebPayActivity.class.getName(), aliWeb.getComponent().getClassName());
        assertEquals("https://mapi.alipay.example/gateway.do?o=3", aliWeb.getStringExtra("url"));

        dopay("https://wx.tenpay.example/mmpayweb?prepay_id=4", "88", "O4");
        Intent wxWeb = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WeChatWebPayActivity.class.getName(), wxWeb.getComponent().getClassName());
        assertEquals("https://wx.tenpay.example/mmpayweb?prepay_id=4", wxWeb.getStringExtra("url"));
        assertEquals("http://pay.box.example", wxWeb.getStringExtra("referer"));
        assertEquals("O4", pageGets("startCheckPay").getJSONObject("params").getString("orderNo"));

        // without a payType nothing is started and the page is not told to check
        BoxPage.call(page, "{\"action\":\"dopay\",\"params\":{\"payParams\":\"eA==\",\"orderNo\":\"O5\"}}");
        // The condition never holds, so this only gives the call time to act before checking that
        // the last callback is still for O4.
        BoxPage.await(() -> false);
        assertEquals("O4", BoxPage.lastCallback(page).getJSONObject("params").getString("orderNo"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void callAliPayAnswersUnpaidAndCallWxPayOpensThePayPage() throws Exception {
        // Without the Alipay SDK, the bridge answers status 1 and calls back onAliPayCallback with
        // 4000 and an empty string.
        String answer = BoxPage.call(page, "{\"action\":\"callAliPay\",\"data\":{\"url\":\"https://mclient.alipay.example/h5pay.htm?o=6\"}}");
        assertEquals("{\"status\":1,\"message\":\"can not call alipay sdk\"}", answer);
        BoxPage.await(() -> Shadows.shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals("onAliPayCallback(4000,\"\")", Shadows.shadowOf(page).getLastEvaluatedJavascript());

        // callWxPay loads in the second WebView and makes it visible. It sends a fixed Referer,
        // not a wxReferer from the page.
        BoxPage.call(page, "{\"action\":\"callWxPay\",\"data\":{\"url\":\"https://wx.tenpay.example/pay?o=7\"}}");
        WebView other = main.findViewById(GBUtils.getResId(main, "R.id.otherWebview"));
        assertEquals("https://wx.tenpay.example/pay?o=7", Shadows.shadowOf(other).getLastLoadedUrl());
        assertEquals("http://h5.sdk.quicksdk.net", Shadows.shadowOf(other).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(View.VISIBLE, other.getVisibility());
    }

    @Test
    public void payResultShowsThePagesMessageAndPaymentTakesADecimalAmount() {
        // A "false" result shows the page's msg. A "0" result with an empty msg shows 支付成功.
        BoxPage.call(page, "{\"action\":\"payResult\",\"params\":{\"result\":\"false\",\"msg\":\"余额不足\"}}");
        assertTrue(ShadowToast.showedToast("余额不足"));
        BoxPage.call(page, "{\"action\":\"payResult\",\"params\":{\"result\":\"0\",\"msg\":\"\"}}");
        assertTrue(ShadowToast.showedToast("支付成功"));

        // payment answers "no" for a decimal amount and "0" for an amount that does not parse.
        assertEquals("no", BoxPage.call(page, "{\"action\":\"payment\",\"data\":{\"uid\":\"9\",\"amount\":\"6.00\",\"orderNo\":\"O8\"}}"));
        assertEquals("0", BoxPage.call(page, "{\"action\":\"payment\",\"data\":{\"uid\":\"9\",\"amount\":\"six\",\"orderNo\":\"O9\"}}"));
    }
}
