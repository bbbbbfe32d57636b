package com.lanlabex.and.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;
import com.tencent.qqmini.sdk.MiniSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J10 (play a QQ mini game from the page), J11 (shortcut entry): driven from the page's JS action
 * or the shortcut's intent, with the box server's replacement running.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameJobsTest {
    private MainActivity main;
    private WebView page;

    @Before
    public void setUp() {
        BoxPage.serve();
        MiniSDK.startedMiniApps.clear();
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
    }

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
    }

    /** Registers an account on the box server and signs the page in with it (action returnUid). */
    private JSONObject signIn(String userName) throws Exception {
        JSONObject account = post("/v1/user/register", "userName=" + userName + "&password=pass1234").getJSONObject("data");
        BoxPage.call(page, new JSONObject().put("action", "returnUid").put("data", new JSONObject()
                .put("uid", account.getString("uid")).put("authToken", account.getString("authToken"))
                .put("nickName", account.getString("nickName"))).toString());
        return account;
    }

    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.BOX_HOST + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private void playQQGame(String appId, String uid, String channelId) throws Exception {
        BoxPage.call(page, new JSONObject().put("action", "playQQGame").put("params", new JSONObject()
                .put("appId", appId).put("uid", uid).put("channelId", channelId).put("source", "home")).toString());
    }

    @Test
    public void explore() throws Exception {
        openMain();
        JSONObject account = signIn("player01");
        post("/v1/user/checkRealName", "authToken=" + account.getString("authToken") + "&realName=" + enc("张三")
                + "&idCard=110101199003077571");
        playQQGame("1000000001", account.getString("uid"), "1037");
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        System.out.println("J12 started " + MiniSDK.startedMiniApps);
        playQQGame("1000000002", account.getString("uid"), "");
        BoxPage.await(() -> false);
        View overlay = main.findViewById(R.id.ll_wx_login);
        System.out.println("J12 overlay " + overlay.getVisibility() + " " + ((TextView) main.findViewById(com.qk.custom.R.id.tv_title)).getText()
                + " " + ((TextView) main.findViewById(R.id.tv_dialog_msg)).getText());
        System.out.println("J12 started " + MiniSDK.startedMiniApps);
        System.out.println("J12 shareDomain " + com.lanlabex.and.utils.QGSdkUtils.getString(main, "shareDomain"));
    }

    @Test
    public void explore11() throws Exception {
        openMain();
        BoxPage.await(() -> !android.text.TextUtils.isEmpty(GBUtils.getString(main, "themecolor")));
        JSONObject account = signIn("player02");
        post("/v1/user/checkRealName", "authToken=" + account.getString("authToken") + "&realName=" + enc("李四")
                + "&idCard=440305198512310026");
        playQQGame("1000000003", account.getString("uid"), "1001");
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        com.tencent.qqmini.sdk.launcher.model.MiniAppInfo info = com.tencent.qqmini.sdk.launcher.AppLoaderFactory.g().getCurrentBaseRuntime().getMiniAppInfo();
        info.name = "开心农场";
        info.iconUrl = Constant.BOX_HOST + "/files/img/game.png";
        com.tencent.qqmini.sdk.launcher.core.model.RequestEvent event = new com.tencent.qqmini.sdk.launcher.core.model.RequestEvent("saveAppToDesktop");
        com.lanlabex.and.utils.addShortcutUtil.downShortcutICon(main, info, true, event);
        BoxPage.await(() -> event.result != null);
        System.out.println("J12 event " + event.result + " " + event.errMsg + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.content.pm.ShortcutManager sm = main.getSystemService(android.content.pm.ShortcutManager.class);
        System.out.println("J12 pinned " + sm.getPinnedShortcuts());
        android.content.Intent intent = sm.getPinnedShortcuts().get(0).getIntent();
        System.out.println("J12 intent " + intent + " " + intent.getExtras());
        MiniSDK.startedMiniApps.clear();
        Jump1Activity jump = Robolectric.buildActivity(Jump1Activity.class, intent).setup().get();
        BoxPage.await(() -> false);
        androidx.recyclerview.widget.RecyclerView list = jump.findViewById(R.id.rv_sub_uid);
        System.out.println("J12 list " + list.getAdapter() + " " + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()));
        list.measure(0, 0); list.layout(0, 0, 720, 1280);
        System.out.println("J12 children " + list.getChildCount());
        list.getChildAt(0).performClick();
        BoxPage.await(() -> !MiniSDK.startedMiniApps.isEmpty());
        System.out.println("J12 started " + MiniSDK.startedMiniApps + " finishing " + jump.isFinishing());
    }
}
