package com.lanlabex.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.utils.GBUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/** Page notification and page utilities: JS actions on the JObject bridge of MainActivity, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class PageUtilitiesTest {

    private Application app;
    private MainActivity activity;
    private WebView page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BoxPage.serve();
        // This flag is static and outlives the previous test's app. Cleared so this test starts
        // from false.
        QKNotification.isAlreadyResgist = false;
        GBUtils.saveString(app, "agreenProvince", "1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = activity.findViewById(GBUtils.getResId(activity, "R.id.mainWebview"));
    }

    /** Calls JObject.callAndroidFunction on a thread of its own, as the WebView's bridge thread does. */
    private String bridge(String json) throws Exception {
        QuickJsInterface jObject = (QuickJsInterface) Shadows.shadowOf(page).getJavascriptInterface("JObject");
        String[] answer = new String[1];
        // A thread named like the WebView's bridge thread. An answer that takes more than 10 s
        // stays null, and the main looper is then run for what the call posted.
        Thread thread = new Thread(() -> answer[0] = jObject.callAndroidFunction(json), "JavaBridge");
        thread.start();
        thread.join(10000);
        ShadowLooper.idleMainLooper();
        return answer[0];
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher activity for the package, so a launch intent for it resolves.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private Intent nextStarted() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showNotificationPostsItAndATapOpensThePackage() throws Exception {
        install("com.example.game", "Game");
        assertEquals("no", bridge("{\"action\":\"showNotification\",\"params\":{\"title\":\"新游上线\","
                + "\"content\":\"点击进入游戏\",\"package\":\"com.example.game\"}}"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Every notification here uses id 1; the second post below replaces the first.
        Notification shown = Shadows.shadowOf(manager).getNotification(1);
        assertEquals("新游上线", Shadows.shadowOf(shown).getContentTitle().toString());
        assertEquals("点击进入游戏", Shadows.shadowOf(shown).getContentText().toString());
        assertEquals("10086", shown.getChannelId());
        // Drains earlier starts so the next one read is the tap's.
        while (nextStarted() != null) {
            // earlier starts
        }
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.game", nextStarted().getComponent().getPackageName());

        // a package that is not installed: the tap opens nothing
        bridge("{\"action\":\"showNotification\",\"params\":{\"title\":\"t\",\"content\":\"c\",\"package\":\"com.example.none\"}}");
        Shadows.shadowOf(manager).getNotification(1).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(nextStarted());

        // no params: nothing is posted
        manager.cancelAll();
        assertEquals("0", bridge("{\"action\":\"showNotification\"}"));
        assertEquals(0, Shadows.shadowOf(manager).size());
    }

    @Test
    public void versionNetTypeAndAliPhoneAuthAnswerThePage() throws Exception {
        assertEquals("1.0.0", bridge("{\"action\":\"getVersion\"}"));
        assertEquals("1", bridge("{\"action\":\"isSupportAliPhoneAuth\"}"));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Network codes: wifi "5", LTE "4", none "0".
        assertEquals("5", bridge("{\"action\":\"getNetType\"}"));
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Both the connectivity and the telephony network types are set to LTE.
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4", bridge("{\"action\":\"getNetType\"}"));
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", bridge("{\"action\":\"getNetType\"}"));
    }

    @Test
    public void copyTextFillsTheClipboardAndWithoutTextCopiesNothing() throws Exception {
        assertEquals("1", bridge("{\"action\":\"copyText\",\"data\":{\"text\":\"GIFT-2026\"}}"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("0", bridge("{\"action\":\"copyText\",\"data\":{}}"));
        // A copy with no text leaves the earlier clip in place.
        assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cachesAreMeasuredAndCleared() throws Exception {
        File cached = new File(app.getCacheDir(), "page/cached.js");
        File apk = new File(app.getExternalCacheDir(), "old.apk");
        write(cached, 3000);
        // Both the cache dir and the external cache dir are emptied by clearCache.
        write(apk, 400 * 1024);
        assertTrue(bridge("{\"action\":\"getWebViewCacheSize\"}").endsWith("KB"));
        assertEquals("1", bridge("{\"action\":\"clearCache\"}"));
        assertFalse(cached.exists());
        assertFalse(apk.exists());
        // Empty reads "0K", while sizes above end in "KB".
        assertEquals("0K", bridge("{\"action\":\"getWebViewCacheSize\"}"));

        write(cached, 3000);
        bridge("{\"action\":\"clearWebViewCache\"}");
        assertFalse(cached.exists());
        assertTrue(Shadows.shadowOf(page).wasClearCacheCalled());
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void barColoursAndStatusBarTextFollowThePage() throws Exception {
        View decor = activity.getWindow().getDecorView();
        assertEquals("no", bridge("{\"action\":\"statusBarTheme\",\"data\":{\"theme\":\"1\"}}"));
        // Theme "1" sets the light status bar flag and "0" clears it.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        bridge("{\"action\":\"statusBarTheme\",\"data\":{\"theme\":\"0\"}}");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        bridge("{\"action\":\"setActionBarColor\",\"params\":{\"colors\":\"#FF7E0C\",\"fontColor\":\"0\"}}");
        assertEquals(Color.parseColor("#FF7E0C"), activity.getWindow().getStatusBarColor());
        // fontColor works the other way round: "0" sets the flag and "1" clears it.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        bridge("{\"action\":\"setActionBarColor\",\"params\":{\"colors\":\"#404A4C\",\"fontColor\":\"1\"}}");
        assertEquals(Color.parseColor("#404A4C"), activity.getWindow().getStatusBarColor());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        bridge("{\"action\":\"setNavigationBarColor\",\"params\":{\"color\":\"#1CC1FA\"}}");
        assertEquals(Color.parseColor("#1CC1FA"), activity.getWindow().getNavigationBarColor());
        // With no colour the action answers "0" and leaves the colour as it was.
        assertEquals("0", bridge("{\"action\":\"setNavigationBarColor\",\"params\":{}}"));
        assertEquals(Color.parseColor("#1CC1FA"), activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void qqJoinGroupOpensQqOnlyWhenItIsInstalled() throws Exception {
        while (nextStarted() != null) {
            // earlier starts
        }
        assertEquals("", bridge("{\"action\":\"QQ_joinGroup\",\"params\":{\"key\":\"k123\"}}"));
        assertNull(nextStarted());
        install("com.tencent.mobileqq", "QQ");
        assertEquals("", bridge("{\"action\":\"QQ_joinGroup\",\"params\":{\"key\":\"k123\"}}"));
        String url = nextStarted().getData().toString();
        // Only the start and the key are checked. "&k=k123" URL-encoded ends in "%26k%3Dk123".
        assertTrue(url, url.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && url.endsWith("%26k%3Dk123"));
    }

    @Test
    public void onChooseQuestionGameListsTheInstalledApps() throws Exception {
        install("com.example.puzzle", "Puzzle");
        JSONArray apps = new JSONArray(bridge("{\"action\":\"onChooseQuestionGame\"}"));
        boolean found = false;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = new JSONObject(apps.getString(i));
            // Each entry is a JSON string inside the array, so it is parsed a second time.
            found |= "Puzzle".equals(app.getString("appName"))
                    && app.getString("appIcon").startsWith("data:image/jpeg;base64,");
        }
        assertTrue(apps.toString(), found);
    }

    @Test
    public void pageLoadedHidesTheSplashAndTheBackKeyAsksThePage() throws Exception {
        assertEquals("1", bridge("{\"action\":\"pageLoaded\"}"));
        // INVISIBLE right after pageLoaded; the splash layout turns GONE only after the page
        // answers onPageLoadSuccess().
        assertEquals(View.INVISIBLE, activity.findViewById(GBUtils.getResId(activity, "R.id.splashImage")).getVisibility());
        assertEquals("onPageLoadSuccess()", Shadows.shadowOf(page).getLastEvaluatedJavascript());
        Shadows.shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        View splash = activity.findViewById(GBUtils.getResId(activity, "R.id.rl_splash"));
        BoxPage.await(() -> splash.getVisibility() == View.GONE);
        assertEquals(View.GONE, splash.getVisibility());

        activity.onBackPressed();
        assertEquals("onBackButtonClick()", Shadows.shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void exitAppClosesTheScreenAndEndsTheProcess() throws Exception {
        // 0 is the status asked for; -1 would mean exitApp never asked to exit.
        assertEquals(0, BoxPage.callExiting(page, "{\"action\":\"exitApp\"}"));
        assertTrue(activity.isFinishing());
    }
}
