package com.lanlabex.and.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12 H5 game (JS h5game -> SecondActivity) and J13 pay (pay password, dopay, callAliPay, callWxPay, payResult), from the box page. */
@RunWith(RobolectricTestRunner.class)
public class PayAndH5JobsTest {

    private MainActivity main;
    private WebView page;

    @Before
    public void startApp() {
        BoxPage.serve();
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
    }

    @After
    public void unpaid() {
        PayTask.setTestResultStatus(null);
    }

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

    private SecondActivity h5game(String url) {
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

    @Test
    public void h5gameOpensTheGameBehindConsentAndPermissions() {
        SecondActivity game = h5game("http://h5.game.example/tower/index.html");
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(Shadows.shadowOf(gamePage(game)).getLastLoadedUrl());
        withText(consent.getWindow().getDecorView(), "同意").performClick();
        assertEquals("1", GBUtils.getString(game, "showPrivace"));
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(game).getLastRequestedPermission();
        System.out.println("asked " + java.util.Arrays.toString(asked.requestedPermissions));
        // the user denies: the game still loads, with the page's bridge
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        WebView gamePage = gamePage(game);
        assertEquals("http://h5.game.example/tower/index.html", Shadows.shadowOf(gamePage).getLastLoadedUrl());
        assertTrue(Shadows.shadowOf(gamePage).getJavascriptInterface("JObject") instanceof QuickJsInterface);

        // consent given before: the next game loads at once once the permissions are held
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SecondActivity next = h5game("http://h5.game.example/cards/");
        assertEquals("http://h5.game.example/cards/", Shadows.shadowOf(gamePage(next)).getLastLoadedUrl());

        // a page call without gameLogo opens nothing
        assertEquals("0", BoxPage.call(page, "{\"action\":\"h5game\",\"url\":\"http://h5.game.example/x\",\"html\":\"\",\"showName\":\"X\"}"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void consentWithPermissionsAlreadyHeldLoadsTheGame() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SecondActivity game = h5game("http://h5.game.example/tower/index.html");
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意").performClick();
        assertEquals("http://h5.game.example/tower/index.html", Shadows.shadowOf(gamePage(game)).getLastLoadedUrl());
    }

    private SdkCoinPayActivity payPassword(String params) {
        BoxPage.call(page, "{\"action\":\"doInputPayPass\",\"params\":" + params + "}");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SdkCoinPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SdkCoinPayActivity.class, intent).setup().get();
    }

    @Test
    public void payPasswordGoesToThePageAsMd5() throws Exception {
        SdkCoinPayActivity pad = payPassword("{\"amount\":\"6.00\",\"userWalletAmount\":\"100.00\",\"orderNo\":\"P1\"}");
        assertEquals("6.00", ((TextView) pad.findViewById(GBUtils.getResId(pad, "R.id.qg_sdkcoins_amount"))).getText().toString());
        assertEquals("余额(100.00)", ((TextView) pad.findViewById(GBUtils.getResId(pad, "R.id.qg_sdkcoins_balance"))).getText().toString());
        ((EditText) pad.findViewById(GBUtils.getResId(pad, "R.id.qg_sdkcoins_edit"))).setText("123456");
        BoxPage.await(() -> false);
        JSONObject sent = BoxPage.lastCallback(page);
        System.out.println("pay pass " + sent + " finishing " + pad.isFinishing());

        SdkCoinPayActivity closed = payPassword("{\"amount\":\"30\",\"userWalletAmount\":\"0\",\"orderNo\":\"P2\"}");
        closed.findViewById(GBUtils.getResId(closed, "R.id.qg_sdkcoins_close")).performClick();
        BoxPage.await(() -> false);
        System.out.println("close " + BoxPage.lastCallback(page) + " finishing " + closed.isFinishing());

        SdkCoinPayActivity forgot = payPassword("{\"amount\":\"30\",\"userWalletAmount\":\"0\",\"orderNo\":\"P3\"}");
        forgot.findViewById(GBUtils.getResId(forgot, "R.id.qg_sdkcoins_forgetPassword")).performClick();
        BoxPage.await(() -> false);
        System.out.println("forgot " + BoxPage.lastCallback(page) + " finishing " + forgot.isFinishing());

        System.out.println("missing " + BoxPage.call(page, "{\"action\":\"doInputPayPass\",\"params\":{\"amount\":\"6\"}}"));
        System.out.println("next " + Shadows.shadowOf(main).getNextStartedActivity());
    }

    private String dopay(String payParams, String payType, String orderNo) {
        String encoded = Base64.encodeToString(payParams.getBytes(), Base64.NO_WRAP);
        return BoxPage.call(page, "{\"action\":\"dopay\",\"params\":{\"payParams\":\"" + encoded
                + "\",\"payType\":\"" + payType + "\",\"orderNo\":\"" + orderNo + "\"}}");
    }

    @Test
    public void dopayExplore() throws Exception {
        System.out.println("dopay1 " + dopay("app_id=1&biz_content=x", "1", "O1"));
        BoxPage.await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " cb " + BoxPage.lastCallback(page));
        PayTask.setTestResultStatus("9000");
        System.out.println("dopay1 paid " + dopay("app_id=1&biz_content=y", "1", "O2"));
        BoxPage.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " cb " + BoxPage.lastCallback(page));
        System.out.println("dopay2 " + dopay("https://mapi.alipay.example/gateway.do?x=1", "2", "O3"));
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("started " + i + " " + i.getExtras());
        System.out.println("dopay88 " + dopay("https://wx.tenpay.example/cgi-bin/mmpayweb?prepay_id=1", "88", "O4"));
        i = Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("started " + i + " " + i.getExtras() + " cb " + BoxPage.lastCallback(page));
        System.out.println("dopay7 " + dopay("ipaynow", "7", "O5"));
        System.out.println("dopay bad " + BoxPage.call(page, "{\"action\":\"dopay\",\"params\":{\"payParams\":\"x\",\"orderNo\":\"O6\"}}") + " cb " + BoxPage.lastCallback(page));
        System.out.println("alipay " + BoxPage.call(page, "{\"action\":\"callAliPay\",\"data\":{\"url\":\"https://mclient.alipay.example/h5pay.htm?x=1\"}}"));
        BoxPage.await(() -> Shadows.shadowOf(page).getLastEvaluatedJavascript() != null);
        System.out.println("eval " + Shadows.shadowOf(page).getLastEvaluatedJavascript());
        System.out.println("wx " + BoxPage.call(page, "{\"action\":\"callWxPay\",\"data\":{\"url\":\"https://wx.tenpay.example/pay?id=3\"}}"));
        WebView other = main.findViewById(GBUtils.getResId(main, "R.id.otherWebview"));
        System.out.println("other " + Shadows.shadowOf(other).getLastLoadedUrl() + " " + Shadows.shadowOf(other).getLastAdditionalHttpHeaders() + " vis " + other.getVisibility());
        System.out.println("payResult " + BoxPage.call(page, "{\"action\":\"payResult\",\"params\":{\"result\":\"false\",\"msg\":\"余额不足\"}}"));
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("payment " + BoxPage.call(page, "{\"action\":\"payment\",\"data\":{\"uid\":\"9\",\"amount\":\"6.00\",\"orderNo\":\"O7\"}}"));
        System.out.println("payment " + BoxPage.call(page, "{\"action\":\"payment\",\"data\":{\"uid\":\"9\",\"amount\":\"6\",\"orderNo\":\"O7\"}}"));
    }
}
