package com.lanlabex.and.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import boxserver.BoxServer;

/** One-key (carrier number) login from the page and from the login screen, and its daily limit. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginJobsTest {

    private MainActivity main;
    private WebView page;

    /**
     * The province flag is stored before the activity is built, so it is already in storage when
     * setup() runs onCreate.
     */
    @Before
    public void startApp() throws Exception {
        BoxPage.serve();
        Context app = RuntimeEnvironment.getApplication();
        GBUtils.saveString(app, "agreenProvince", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
        // Every test starts only after showAliPhoneLogin holds a non-empty value, so none of them
        // runs before that value is in place.
        BoxPage.await(() -> !GBUtils.getString(main, "showAliPhoneLogin").isEmpty());
    }

    /**
     * Sets the line-1 number the shadow TelephonyManager reports. Null means no number, which
     * noNumberFallsBackToSmsLogin relies on.
     */
    private static void setNumber(String number) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setLine1Number(number);
    }

    /**
     * Depth-first search in child order, the root included, returning the first view of the type
     * or null. agreeAndLogin relies on the auth page's first CheckBox being the agreement and its
     * first Button being the login button.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ticks the agreement on the auth page that is showing and presses its login button. */
    private static void agreeAndLogin(String maskedNumber) {
        Dialog authPage = ShadowDialog.getLatestDialog();
        assertTrue(authPage.isShowing());
        // The number shows masked, keeping the first three and last four of the eleven digits:
        // 13712345678 becomes 137****5678.
        assertNotNull(findText(authPage.getWindow().getDecorView(), maskedNumber));
        find(authPage.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        find(authPage.getWindow().getDecorView(), Button.class).performClick();
        // Runs what the click posted to the main looper before the caller checks any result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Same search as find, but matched on the exact text. Comparing toString() ignores spans and
     * styling.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns params.data of the page's callback for the given action.
     */
    private JSONObject awaitCallback(String action) throws Exception {
        return BoxPage.awaitCallback(page, action).getJSONObject("params").getJSONObject("data");
    }

    @Test
    public void pageOneKeyLoginReachesThePage() throws Exception {
        setNumber("13712345678");
        BoxPage.call(page, "{\"action\":\"clientLogin\",\"params\":{\"mainLoginType\":\"3\"}}");
        agreeAndLogin("137****5678");
        JSONObject data = awaitCallback("aliPhoneAuthLogined");
        assertEquals("13712345678", data.getString("phone"));
    }

    @Test
    public void loginScreenOneKeyButtonReachesThePage() throws Exception {
        setNumber("13612345678");
        BoxPage.call(page, "{\"action\":\"clientLogin\",\"params\":{\"mainLoginType\":\"1\"}}");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        View oneKey = login.findViewById(R.id.tv_one_key_login);
        assertEquals(View.VISIBLE, oneKey.getVisibility());
        oneKey.performClick();
        ShadowLooper.idleMainLooper();
        agreeAndLogin("136****5678");
        JSONObject data = awaitCallback("aliPhoneAuthLogined");
        assertEquals("13612345678", data.getString("phone"));
        // The token the page receives must be the one the login screen stored under authToken.
        assertEquals(data.getString("authToken"), GBUtils.getString(login, "authToken"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void dailyLimitHidesOneKeyLoginForTheDay() throws Exception {
        setNumber("13512345678");
        // A limit of zero puts the very first attempt over the day's limit.
        BoxServer.setOneKeyDailyLimit(0);
        BoxPage.call(page, "{\"action\":\"clientLogin\",\"params\":{\"mainLoginType\":\"3\"}}");
        agreeAndLogin("135****5678");
        BoxPage.await(() -> "1".equals(GBUtils.getString(main, "isLimited")));
        assertEquals("今日一键登录次数超过限制", ShadowToast.getTextOfLatestToast());
        // Calendar.MONTH counts from zero, hence the +1. The stored day has no padding, so March 5
        // is "3-5".
        Calendar c = Calendar.getInstance();
        assertEquals((c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH),
                GBUtils.getString(main, "oneKeyLoginTime"));

        // the page asks again: SMS login, without the one-key button
        Shadows.shadowOf(main).clearNextStartedActivities();
        BoxPage.call(page, "{\"action\":\"clientLogin\",\"params\":{\"mainLoginType\":\"3\"}}");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // The page asked for type 3, but once limited it gets type 2, the SMS form.
        assertEquals("2", intent.getStringExtra("mainLoginType"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tv_one_key_login).getVisibility());
    }

    @Test
    public void noNumberFallsBackToSmsLogin() throws Exception {
        // With no number there is no auth page. The toast and SMS login follow without the limit
        // being marked.
        setNumber(null);
        BoxPage.call(page, "{\"action\":\"clientLogin\",\"params\":{\"mainLoginType\":\"3\"}}");
        assertEquals("您的数据连接未开启，无法使用一键登录", ShadowToast.getTextOfLatestToast());
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("mainLoginType"));
        assertFalse("1".equals(GBUtils.getString(main, "isLimited")));
    }

    @Test
    public void shortcutOneKeyLoginReachesTheNewPage() throws Exception {
        setNumber("13412345678");
        // The third argument is the one-key switch, as the next test shows by turning it off.
        BoxServer.setLoginConfig(0, 3, true);
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), Jump1Activity.class)
                .putExtra("appId", "1000000001").putExtra("source", "shortCut").putExtra("scene", 1023);
        Jump1Activity jump = Robolectric.buildActivity(Jump1Activity.class, shortcut).setup().get();
        // The auth page appears some time after the launch, so the test waits until it shows this
        // masked number.
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "134****5678") != null);
        agreeAndLogin("134****5678");
        BoxPage.await(jump::isFinishing);
        assertTrue(jump.isFinishing());

        // the box opens for the game and its page gets the login once loaded
        Intent intent = Shadows.shadowOf(jump).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1000000001", intent.getStringExtra("appId"));
        MainActivity box = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView boxPage = box.findViewById(GBUtils.getResId(box, "R.id.mainWebview"));
        // The shadow WebView loads nothing, so page-finished is fired by hand. The page field is
        // switched so that awaitCallback reads the new box's page.
        Shadows.shadowOf(boxPage).getWebViewClient().onPageFinished(boxPage, Shadows.shadowOf(boxPage).getLastLoadedUrl());
        page = boxPage;
        JSONObject data = awaitCallback("aliPhoneAuthLogined");
        assertEquals("13412345678", data.getString("phone"));
        // This path leaves LoginData empty, unlike the SMS login at the end of this file, which
        // stores the result there.
        assertEquals("", GBUtils.getString(box, "LoginData"));
    }

    @Test
    public void shortcutFollowsTheOneKeySwitchThenTheDailyLimit() throws Exception {
        setNumber("13112345678");
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), Jump1Activity.class)
                .putExtra("appId", "1000000001").putExtra("source", "shortCut");
        // one-key switched off by the server: the login screen
        BoxServer.setLoginConfig(0, 3, false);
        Jump1Activity off = Robolectric.buildActivity(Jump1Activity.class, shortcut).setup().get();
        BoxPage.await(off::isFinishing);
        // With the switch off, the shortcut finishes and opens the login screen without showing an
        // auth page.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(off).getNextStartedActivity().getComponent().getClassName());

        // switched on: the auth page until today's limit is reached, then the login screen
        BoxServer.setLoginConfig(0, 3, true);
        BoxServer.setOneKeyDailyLimit(0);
        // No handle is kept, because only its auth page is needed.
        Robolectric.buildActivity(Jump1Activity.class, shortcut).setup();
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "131****5678") != null);
        agreeAndLogin("131****5678");
        // The isLimited flag set by this refusal is what sends the third launch to the login
        // screen.
        BoxPage.await(() -> "1".equals(GBUtils.getString(main, "isLimited")));
        Shadows.shadowOf(main).clearNextStartedActivities();
        Jump1Activity limited = Robolectric.buildActivity(Jump1Activity.class, shortcut).setup().get();
        BoxPage.await(limited::isFinishing);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(limited).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void standaloneOneKeyScreenHandsTheTokenToThePage() throws Exception {
        setNumber("13312345678");
        // The label shows 渠道信息为空 before any channel file has been written.
        OneKeyLoginActivity oneKey = Robolectric.buildActivity(OneKeyLoginActivity.class).setup().get();
        assertEquals("渠道信息为空", ((TextView) oneKey.findViewById(R.id.tv_channel_info)).getText().toString());
        agreeAndLogin("133****5678");
        // The condition may run before any callback exists, so a failure to read it counts as not
        // yet.
        BoxPage.await(() -> {
            try {
                JSONObject callback = BoxPage.lastCallback(page);
                return callback != null && "closeLoginPopup".equals(callback.getString("action"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("closeLoginPopup", BoxPage.lastCallback(page).getString("action"));

        // a channel block whose payload does not decrypt, then refused by the server (today's
        // limit): the login screen
        byte[] channel = "{\"c\":\"0000\"}".getBytes(StandardCharsets.UTF_8);
        // The channel JSON is 12 bytes, so blockSize is 12 + 12 + 24 = 48 and the buffer is 8 + 48
        // + 22 = 78 bytes.
        long blockSize = 12 + channel.length + 24;
        ByteBuffer apk = ByteBuffer.allocate((int) (8 + blockSize + 22)).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian layout: the block size, then one id-value pair whose length 16 counts its
        // 4-byte id plus the payload, then the size again and two fixed 8-byte words. A 22-byte
        // record follows, whose offset field holds 8 + 48 = 56, the record's own start, right
        // after the block.
        apk.putLong(blockSize).putLong(4 + channel.length).putInt(0x71777777).put(channel)
                .putLong(blockSize).putLong(0x20676953204b5041L).putLong(0x3234206b636f6c42L)
                .putInt(0x06054b50).putLong(0).putInt(0).putInt((int) (8 + blockSize)).putShort((short) 0);
        // The file is written before the second screen is built, so that screen meets it at
        // startup.
        Files.write(new File(oneKey.getExternalFilesDir(null), "lanlabex_v1.0.7.apk").toPath(), apk.array());
        BoxServer.setOneKeyDailyLimit(0);
        OneKeyLoginActivity refused = Robolectric.buildActivity(OneKeyLoginActivity.class).setup().get();
        agreeAndLogin("133****5678");
        // The label stays 渠道信息为空 because the payload does not decrypt.
        assertEquals("渠道信息为空", ((TextView) refused.findViewById(R.id.tv_channel_info)).getText().toString());
        BoxPage.await(refused::isFinishing);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on a game's shortcut with one-key login on and this device's number, up to the auth page showing. */
    private static Jump1Activity shortcutToAuthPage(String number, String appId) throws Exception {
        setNumber(number);
        BoxServer.setLoginConfig(0, 3, true);
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), Jump1Activity.class)
                .putExtra("appId", appId).putExtra("source", "shortCut");
        Jump1Activity jump = Robolectric.buildActivity(Jump1Activity.class, shortcut).setup().get();
        // Waits only for some dialog to show, not for a particular number.
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return jump;
    }

    @Test
    public void shortcutOneKeyLoginWithTheServerGoneOpensTheLoginScreen() throws Exception {
        Jump1Activity jump = shortcutToAuthPage("13412345678", "1000000001");
        Dialog authPage = ShadowDialog.getLatestDialog();
        // the server answers the token, then is gone before the session is asked for
        synchronized (BoxServer.class) {
            agreeAndLogin("134****5678");
        }
        // Polls for up to 100 × 50 ms = 5 s, ending as soon as the main looper has work queued.
        // Only then is the server stopped.
        for (int i = 0; i < 100 && Shadows.shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        BoxServer.stop();
        BoxPage.await(jump::isFinishing);
        // The failure dismisses the auth page and shows the network toast.
        assertFalse(authPage.isShowing());
        assertEquals("网络异常，请检查您的网络环境", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(jump).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortcutAuthPageSwitchesToSmsLoginForTheGame() throws Exception {
        Jump1Activity jump = shortcutToAuthPage("13212345678", "1000000002");
        Dialog authPage = ShadowDialog.getLatestDialog();
        // The switch text comes from the resource, so the test follows its wording.
        findText(authPage.getWindow().getDecorView(), jump.getString(R.string.screens_onekey_switch)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(authPage.isShowing());
        assertTrue(jump.isFinishing());

        Intent intent = Shadows.shadowOf(jump).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("mainLoginType"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.et_phone_no)).setText("13212345678");
        login.findViewById(R.id.tv_send_code).performClick();
        BoxPage.await(() -> BoxServer.lastSmsCode("13212345678") != null);
        ((TextView) login.findViewById(R.id.et_code)).setText(BoxServer.lastSmsCode("13212345678"));
        // The agreement is ticked before the login is submitted.
        login.findViewById(R.id.ll_cb).performClick();
        login.findViewById(R.id.tv_submit_login).performClick();
        BoxPage.await(login::isFinishing);

        // a login for a game goes to a new box screen for it, whose page gets it once loaded
        Intent box = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), box.getComponent().getClassName());
        assertEquals("1000000002", box.getStringExtra("appId"));
        // SMS login stores its result in LoginData under the action accountPasswordLogined.
        assertEquals("accountPasswordLogined", new JSONObject(GBUtils.getString(login, "LoginData")).getString("action"));
    }
}
