package com.lanlabex.and.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.QGSdkUtils;
import com.lanlabex.and.utils.addShortcutUtil;
import com.lanlabex.app.R;
import com.lanlabex.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.model.RequestEvent;
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Playing a QQ mini game from the page (with the real-name form and MainActivity's checkRealName
 * path) and the shortcut entry, driven from the page's JS action or the shortcut's intent with
 * the box server's replacement running. The real-name and anti-addiction gates stay in force.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameJobsTest {
    /**
     * The ID number the tests use for an adult who passes the real-name check. The one in
     * realNameFormRefusedByTheServer differs only in its last character and is refused.
     */
    private static final String ADULT_ID = "110101199003077571";

    /**
     * The controller is kept so that newIntent can reach the running MainActivity, as with a
     * singleTask launch.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private WebView page;

    @Before
    public void setUp() {
        BoxPage.serve();
        // These records are static and would otherwise carry starts and shop entries over from
        // earlier tests.
        MiniSDK.startedMiniApps.clear();
        MiniSDK.enteredShops.clear();
        // Clears any saved mini-game login, so each test begins signed out of the SDK.
        OpenSdkLoginManager.updateAndSaveLoginInfo(null, null);
        // Consent counts as given, so setup shows no consent dialog.
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
    }

    @After
    public void tearDown() {
        // The login info is static, so it is cleared again after the test.
        OpenSdkLoginManager.updateAndSaveLoginInfo(null, null);
    }

    /** Registers an account on the box server and signs the page in with it (action returnUid). */
    private JSONObject signIn(String userName) throws Exception {
        // The account comes from the server's register endpoint. Handing it over through returnUid
        // signs the page in with it.
        JSONObject account = BoxPage.post("/v1/user/register", "userName=" + userName + "&password=pass1234").getJSONObject("data");
        BoxPage.call(page, new JSONObject().put("action", "returnUid").put("data", new JSONObject()
                .put("uid", account.getString("uid")).put("authToken", account.getString("authToken"))
                .put("nickName", account.getString("nickName"))).toString());
        return account;
    }

    /** The real-name check the user passed earlier (on the page). */
    private static void realName(JSONObject account) throws Exception {
        // The real-name check goes straight to the server, the same check the page would post.
        BoxPage.post("/v1/user/checkRealName", "authToken=" + account.getString("authToken") + "&realName="
                + URLEncoder.encode("张三", "UTF-8") + "&idCard=" + ADULT_ID);
    }

    private void playQQGame(String appId, String uid, String channelId) throws Exception {
        BoxPage.call(page, new JSONObject().put("action", "playQQGame").put("params", new JSONObject()
                .put("appId", appId).put("uid", uid).put("channelId", channelId).put("source", "home")).toString());
    }

    private static void settle() throws InterruptedException {
        // The condition is never true, so this waits the whole timeout. Use it where a test
        // asserts that nothing happened.
        BoxPage.await(() -> false);
    }

    private String overlayText() {
        // ll_wx_login is the in-activity overlay for notices; null means no notice is shown.
        if (main.findViewById(R.id.ll_wx_login).getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text is given as "title|message", for example "温馨提示|…".
        return ((TextView) main.findViewById(com.qk.custom.R.id.tv_title)).getText() + "|"
                + ((TextView) main.findViewById(R.id.tv_dialog_msg)).getText();
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.qk.custom.R.id.tv_title)).getText() + "|"
                + ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText();
    }

    // ------------------------------------------------------------------ mini game

    @Test
    public void playQQGameOfAGameTheBoxNoLongerHasStartsNothing() throws Exception {
        JSONObject account = signIn("player00");
        realName(account);
        // The app id "1000000099" is one the box does not list.
        playQQGame("1000000099", account.getString("uid"), "1037");
        settle();
        assertTrue(MiniSDK.startedMiniApps.isEmpty());
    }

    @Test
    public void playQQGameStartsTheGameWithTheAccount() throws Exception {
        JSONObject account = signIn("player01");
        realName(account);
        String uid = account.getString("uid");

        playQQGame("1000000001", uid, "1037");
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        MiniSDK.StartRecord start = MiniSDK.startedMiniApps.get(0);
        assertEquals("1000000001", start.appId);
        // A channel from the page becomes the scene: "1037" gives 1037.
        assertEquals(1037, start.scene);
        // The uid is passed both as customInfo and as the SDK account.
        assertEquals(uid, start.customInfo);
        assertEquals(uid, start.accountInfo.account);
        assertEquals(Constant.BOX_HOST + "/share", QGSdkUtils.getString(main, "shareDomain"));

        // no channel from the page: scene 9999
        playQQGame("1000000003", uid, "");
        BoxPage.await(() -> MiniSDK.startedMiniApps.size() > 1);
        assertEquals("1000000003", MiniSDK.startedMiniApps.get(1).appId);
        assertEquals(9999, MiniSDK.startedMiniApps.get(1).scene);
    }

    @Test
    public void playQQGameStopsAtTheGates() throws Exception {
        // not signed in: the action does nothing
        playQQGame("1000000001", "10001", "1");
        // Waits so that a start, had there been one, would be recorded before the next step.
        settle();
        JSONObject account = signIn("player02");
        // no real name: the server's notice, no game
        playQQGame("1000000001", account.getString("uid"), "1");
        BoxPage.await(() -> overlayText() != null);
        assertEquals("温馨提示|根据国家规定，进入游戏前需完成实名认证", overlayText());
        // The overlay has to be dismissed before the next attempt can show its own.
        main.findViewById(R.id.tv_confirm1).performClick(); // "知道了"
        // a minor: anti-addiction, only Friday to Sunday 20-21h
        BoxPage.post("/v1/user/checkRealName", "authToken=" + account.getString("authToken") + "&realName="
                + URLEncoder.encode("小明", "UTF-8") + "&idCard=11010120150307123X");
        playQQGame("1000000001", account.getString("uid"), "1");
        // The expected outcome depends on the wall clock. DayOfWeek values run from Monday = 1 to
        // Sunday = 7, so >= 5 means Friday to Sunday, and hour 20 is 20:00–20:59.
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        if (now.getHour() == 20 && now.getDayOfWeek().getValue() >= 5) {
            BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
            assertEquals(1, MiniSDK.startedMiniApps.size());
            MiniSDK.startedMiniApps.clear();
        } else {
            BoxPage.await(() -> overlayText() != null);
            assertEquals("温馨提示|根据国家规定，未成年人仅可在周五、周六、周日20时至21时进行游戏", overlayText());
            main.findViewById(R.id.tv_confirm1).performClick(); // "知道了"
        }
        // another user's uid: refused without a notice
        realName(account);
        playQQGame("1000000001", "99999", "1");
        settle();
        assertNull(overlayText());
        assertTrue(MiniSDK.startedMiniApps.isEmpty());
    }

    @Test
    public void wxLoginGameAsksForWeChatFirst() throws Exception {
        JSONObject account = signIn("player03");
        realName(account);
        playQQGame("1000000002", account.getString("uid"), "1");
        BoxPage.await(() -> overlayText() != null);
        assertEquals("登录授权|应游戏方要求，授权微信后即可体验游戏", overlayText());
        // The wx-login game sets this static flag; other paths read it later.
        assertTrue(Constant.isNeedWxLogin);
        // confirm asks for WeChat; without WeChat no sign-in comes back and no game starts
        main.findViewById(R.id.tv_confirm).performClick();
        settle();
        assertTrue(MiniSDK.startedMiniApps.isEmpty());

        // with WeChat: confirm asks it, its grant reaches the app's WeChat callback, the game starts
        installWeChat();
        playQQGame("1000000002", account.getString("uid"), "1");
        BoxPage.await(() -> overlayText() != null);
        // Drains earlier starts so that weChatGrants reads the request made by this confirm.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what came before
        }
        main.findViewById(R.id.tv_confirm).performClick();
        weChatGrants();
        // Login type 1 is what the WeChat grant leaves in the SDK's login info.
        assertEquals(1, OpenSdkLoginManager.getOpenSdkLoginInfo(main).getLoginType());
        MiniSDK.StartRecord start = MiniSDK.startedMiniApps.get(0);
        assertEquals("1000000002", start.appId);
        assertEquals(account.getString("uid"), start.accountInfo.account);
        assertEquals(account.getString("uid"), start.customInfo);
        assertEquals(1, start.openSdkLoginInfo.getLoginType());
    }

    /** The shortcut's entry opened and its first sub-account tapped, as the user does. */
    public static Jump1Activity tapFirstSubAccount(Intent shortcut) throws InterruptedException {
        Jump1Activity jump = Robolectric.buildActivity(Jump1Activity.class, shortcut).setup().get();
        RecyclerView list = jump.findViewById(R.id.rv_sub_uid);
        BoxPage.await(() -> list.getAdapter() != null);
        // Without a measure and layout pass the RecyclerView creates no children, and
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        return jump;
    }

    /** WeChat is on the phone (only its presence is checked). */
    public static void installWeChat() {
        // Only the package name is set, since only presence is checked.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat grants the sign-in it was last asked for, answering as WeChat does to the app's callback screen. */
    public static WXEntryActivity weChatGrants() {
        // The next started activity has to be WeChat's auth request; any earlier start must be
        // drained first.
        Intent asked = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", asked.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(asked.getExtras());
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "wx-code-1";
        // The answer echoes the request's state, as WeChat does, so the app can match it to its
        // request.
        granted.state = req.state;
        return weChatAnswers(granted, "YOUR_WX_OPEN_APP_ID");
    }

    /** WeChat's answer, sent as WeChat sends it, to the class WeChat starts; that screen built. */
    public static WXEntryActivity weChatAnswers(BaseResp resp, String appId) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + appId;
        // The wrapper reports WeChat's package name, so the message is sent as coming from WeChat.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        // The token extra marks the intent as a WeChat message for the callback screen's handling.
        Intent answer = Shadows.shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building the callback screen runs its intent handling; idling then runs the work it
        // posted.
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        ShadowLooper.idleMainLooper();
        return callback;
    }

    @Test
    public void realNameFormChecksThenPlays() throws Exception {
        JSONObject account = signIn("player04");
        // Scene is given as the string "1001" here and reaches the SDK as 1001.
        Intent intent = new Intent(main, RealNameActivity.class).putExtra("subUid", account.getString("uid"))
                .putExtra("scene", "1001").putExtra("appId", "1000000003").putExtra("source", "home");
        RealNameActivity form = Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
        EditText name = form.findViewById(R.id.et_name);
        EditText idCard = form.findViewById(R.id.et_idcard);

        // The name is checked before the ID number: an empty form reports only the missing name.
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());

        idCard.setText(ADULT_ID);
        form.findViewById(R.id.tv_submit).performClick();
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        // The form finishes once the check passes and the game starts.
        assertTrue(form.isFinishing());
        MiniSDK.StartRecord start = MiniSDK.startedMiniApps.get(0);
        assertEquals("1000000003", start.appId);
        assertEquals(1001, start.scene);
        assertEquals(account.getString("uid"), start.accountInfo.account);
    }

    @Test
    public void realNameFormRefusedByTheServer() throws Exception {
        JSONObject account = signIn("player05");
        Intent intent = new Intent(main, RealNameActivity.class).putExtra("subUid", account.getString("uid"))
                .putExtra("scene", "1001").putExtra("appId", "1000000003").putExtra("source", "home");
        RealNameActivity form = Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_idcard)).setText("110101199003077572");
        form.findViewById(R.id.tv_submit).performClick();
        // The form finishes even when the server refuses the check.
        BoxPage.await(form::isFinishing);
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(MiniSDK.startedMiniApps.isEmpty());
        // A refused check records a shop entry and starts no game.
        assertEquals("1999", MiniSDK.enteredShops.get(0).shopId);
    }

    // ------------------------------------------------------------------ shortcut entry

    /** The pinned shortcut the SDK's saveAppToDesktop makes for the running game. */
    private Intent pinShortcut(String appId, String uid) throws Exception {
        // A game has to be running, because saveAppToDesktop reads the current runtime's info.
        playQQGame(appId, uid, "1001");
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        MiniAppInfo info = AppLoaderFactory.g().getCurrentBaseRuntime().getMiniAppInfo();
        // The name and icon are what the pinned shortcut is built from.
        info.name = "开心农场";
        info.iconUrl = Constant.BOX_HOST + "/files/img/game-" + appId + ".png";
        RequestEvent event = new RequestEvent("saveAppToDesktop");
        addShortcutUtil.downShortcutICon(main, info, true, event);
        // The icon is fetched asynchronously, so the result arrives later.
        BoxPage.await(() -> event.result != null);
        assertEquals("ok", event.result);
        // Clearing the record leaves only the shortcut's own start to be checked.
        MiniSDK.startedMiniApps.clear();
        return main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
    }

    @Test
    public void shortcutOpensSubAccountsThenTheGame() throws Exception {
        // Waits until the launch's init config has saved the theme colour, so the shortcut screens
        // open after it.
        BoxPage.await(() -> !TextUtils.isEmpty(GBUtils.getString(main, "themecolor")));
        JSONObject account = signIn("player06");
        realName(account);
        Intent shortcut = pinShortcut("1000000003", account.getString("uid"));
        assertEquals("1000000003", shortcut.getStringExtra("appId"));
        // a later page game with another channel leaves its scene saved; the shortcut's own decides
        playQQGame("1000000001", account.getString("uid"), "1037");
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        MiniSDK.startedMiniApps.clear();

        // a shortcut of a game the box no longer has: the notice, then the entry closes
        Intent gone = new Intent(shortcut).putExtra("appId", "1000000099");
        Jump1Activity none = Robolectric.buildActivity(Jump1Activity.class, gone).setup().get();
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("温馨提示|该游戏暂无小号", dialogText(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_known).performClick();
        assertTrue(none.isFinishing());

        Jump1Activity jump = tapFirstSubAccount(shortcut);
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        MiniSDK.StartRecord start = MiniSDK.startedMiniApps.get(0);
        assertEquals("1000000003", start.appId);
        // Sub-accounts are named after the uid: uid "10001" gives "10001-0003-1".
        assertEquals(account.getString("uid") + "-0003-1", start.accountInfo.account);
        // The scene comes from the shortcut (1001), not from the 1037 saved by the later page
        // game.
        assertEquals(1001, start.scene);
        assertTrue(jump.isFinishing());
    }

    @Test
    public void shortcutIdentityRefusalShowsTheNotice() throws Exception {
        BoxPage.await(() -> !TextUtils.isEmpty(GBUtils.getString(main, "themecolor")));
        JSONObject account = signIn("player08");
        BoxPage.post("/v1/user/checkRealName", "authToken=" + account.getString("authToken") + "&realName="
                + URLEncoder.encode("小明", "UTF-8") + "&idCard=11010120150307123X");
        // Scene is passed to Jump1Activity as an int, where RealNameActivity takes a string.
        Intent shortcut = new Intent(main, Jump1Activity.class).putExtra("appId", "1000000001")
                .putExtra("source", "shortCut").putExtra("scene", 1001);
        Jump1Activity jump = tapFirstSubAccount(shortcut);
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        if (now.getHour() == 20 && now.getDayOfWeek().getValue() >= 5) { // the hour minors may play
            BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
            assertEquals(1, MiniSDK.startedMiniApps.size());
            return;
        }
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("温馨提示|根据国家规定，未成年人仅可在周五、周六、周日20时至21时进行游戏", dialogText(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_known).performClick();
        assertTrue(jump.isFinishing());
    }

    @Test
    public void shortcutWeChatGameStartsOnceWeChatGrants() throws Exception {
        Constant.isNeedWxLogin = false; // a cold start: no page game set it
        BoxPage.await(() -> !TextUtils.isEmpty(GBUtils.getString(main, "themecolor")));
        JSONObject account = signIn("player09");
        realName(account);
        installWeChat();
        Intent shortcut = new Intent(main, Jump1Activity.class).putExtra("appId", "1000000002")
                .putExtra("source", "shortCut").putExtra("scene", 1001);
        Jump1Activity jump = tapFirstSubAccount(shortcut);
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("登录授权|应游戏方要求，授权微信后即可体验游戏", dialogText(ShadowDialog.getLatestDialog()));
        // Drops earlier starts, so the WeChat request is the next one read.
        Shadows.shadowOf(main).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        weChatGrants();
        // The game has started by the time the grant has been handled.
        assertEquals("1000000002", MiniSDK.startedMiniApps.get(0).appId);
        assertTrue(jump.isFinishing());
    }

    /** Register from the shortcut's login screen while the box runs: the box's page gets the account. */
    @Test
    public void shortcutRegisterReachesTheRunningBox() throws Exception {
        BoxPage.await(() -> !TextUtils.isEmpty(GBUtils.getString(main, "themecolor")));
        Intent shortcut = new Intent(main, Jump1Activity.class).putExtra("appId", "1000000001")
                .putExtra("source", "shortCut").putExtra("scene", 1001);
        Jump1Activity jump = Robolectric.buildActivity(Jump1Activity.class, shortcut).setup().get();
        // Without a signed-in page account, the entry opens the login screen.
        BoxPage.await(() -> Shadows.shadowOf(jump).peekNextStartedActivity() != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                Shadows.shadowOf(jump).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.tv_quick_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) register.findViewById(R.id.et_user_name)).setText("player10");
        ((EditText) register.findViewById(R.id.et_password)).setText("abc123");
        ((EditText) register.findViewById(R.id.et_password_rep)).setText("abc123");
        // The agreement box is ticked before submitting.
        register.findViewById(R.id.ll_cb).performClick();
        register.findViewById(R.id.tv_submit_register).performClick();
        BoxPage.await(register::isFinishing);
        // On finishing, registration hands the shortcut's appId back to MainActivity.
        Intent toMain = Shadows.shadowOf(register).getNextStartedActivity();
        assertEquals("1000000001", toMain.getStringExtra("appId"));
        // newIntent delivers it to the running activity, which passes the account to the page.
        mainController.newIntent(toMain);
        JSONObject callback = BoxPage.awaitCallback(page, "accountPasswordRegister");
        assertEquals("player10", callback.getJSONObject("params").getJSONObject("data").getString("userName"));
    }

    @Test
    public void shortcutWithoutLoginOpensLogin() throws Exception {
        // Setting the colour directly stands in for waiting on the init config.
        GBUtils.saveString(main, "themecolor", "#07C160");
        Intent shortcut = new Intent(main, Jump1Activity.class).putExtra("appId", "1000000001")
                .putExtra("source", "shortCut").putExtra("scene", 1001);
        Jump1Activity jump = Robolectric.buildActivity(Jump1Activity.class, shortcut).setup().get();
        BoxPage.await(() -> Shadows.shadowOf(jump).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(jump).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The shortcut's appId is saved under shorCutAppId before login.
        assertEquals("1000000001", GBUtils.getString(main, "shorCutAppId"));
        assertTrue(MiniSDK.startedMiniApps.isEmpty());
    }

    /**
     * Shortcut for an account without real name: the notice sends the user to the page's real-name
     * check (MainActivity, jumpLogin=checkRealName); the game starts only on the page's answer.
     */
    @Test
    public void shortcutWithoutRealNameGoesThroughCheckRealName() throws Exception {
        BoxPage.await(() -> !TextUtils.isEmpty(GBUtils.getString(main, "themecolor")));
        JSONObject account = signIn("player07");
        Intent shortcut = new Intent(main, Jump1Activity.class).putExtra("appId", "1000000001")
                .putExtra("source", "shortCut").putExtra("subUid", account.getString("uid")).putExtra("scene", 1001);
        Jump1Activity jump = Robolectric.buildActivity(Jump1Activity.class, shortcut).setup().get();
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示|根据国家规定，进入游戏前需完成实名认证", dialogText(notice));
        // In this case the notice's button leads to the real-name check instead of only closing.
        assertEquals("前往实名", ((TextView) notice.findViewById(R.id.tv_known)).getText().toString());
        notice.findViewById(R.id.tv_known).performClick();
        Intent toMain = Shadows.shadowOf(jump).getNextStartedActivity();
        assertEquals("checkRealName", toMain.getStringExtra("jumpLogin"));
        assertEquals("1000000001", toMain.getStringExtra("appId"));

        // MainActivity (singleTask, already running) gets the intent and asks the page
        mainController.newIntent(toMain);
        ShadowWebView web = Shadows.shadowOf(page);
        assertEquals("javascript:checkRealName()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("2"); // the page: not done
        assertTrue(MiniSDK.startedMiniApps.isEmpty());

        // the page asks again when it has loaded
        web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
        assertEquals("javascript:checkRealName()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("1"); // the page: real name done
        assertEquals(1, MiniSDK.startedMiniApps.size());
        assertEquals("1000000001", MiniSDK.startedMiniApps.get(0).appId);
        assertEquals(1001, MiniSDK.startedMiniApps.get(0).scene);

        // handled: a later page load asks no more
        Object answered = web.getLastEvaluatedJavascriptCallback();
        web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
        assertSame(answered, web.getLastEvaluatedJavascriptCallback());
    }
}
