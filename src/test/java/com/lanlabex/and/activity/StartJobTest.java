package com.lanlabex.and.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.view.SplashView;
import com.lanlabex.app.R;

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

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The launcher, its first-run consent, and later launches. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /**
     * Runs before every test, so each launch below finds BoxPage.serve() in place. The URLs that
     * get loaded are checked against Constant.BOX_HOST.
     */
    @Before
    public void serve() {
        BoxPage.serve();
    }

    /**
     * Looks the web view up by its resource name through GBUtils.getResId rather than through
     * R.id.
     */
    private static WebView page(MainActivity activity) {
        return activity.findViewById(GBUtils.getResId(activity, "R.id.mainWebview"));
    }

    @Test
    public void agreeLoadsTheBoxPageWithTheBridgeAndLaterLaunchesSkipTheDialog() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Nothing is loaded before consent, so the last loaded URL is still null here.
        assertNull(Shadows.shadowOf(page(first)).getLastLoadedUrl());

        consent.findViewById(R.id.tv_agreen).performClick();
        assertFalse(consent.isShowing());
        // Agreeing saves "1" under agreenProvince. The second launch below relies on that value to
        // skip the dialog.
        assertEquals("1", GBUtils.getString(first, "agreenProvince"));
        String url = Shadows.shadowOf(page(first)).getLastLoadedUrl();
        // The URL is passed as the message, so a mismatch prints the address that was actually
        // loaded.
        assertTrue(url, url.startsWith(Constant.BOX_HOST + "/app/index?manageUid=1&productCode="));
        assertTrue(Shadows.shadowOf(page(first)).getJavascriptInterface("JObject") instanceof QuickJsInterface);
        first.finish();

        // Clears the first launch's dialog. After this, getLatestDialog can only be non-null if
        // the second launch shows a dialog of its own.
        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Shadows.shadowOf(page(second)).getLastLoadedUrl().startsWith(Constant.BOX_HOST + "/app/index?"));
        assertEquals(0, ShadowToast.shownToastCount()); // Umeng's set-up finds its asms library: no failure toast
    }

    @Test
    public void disagreeEndsTheAppWithoutLoadingThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unagreen).performClick();
        assertTrue(activity.isFinishing());
        // Disagreeing saves nothing, so the stored value reads back as the empty string.
        assertEquals("", GBUtils.getString(activity, "agreenProvince"));
        assertNull(Shadows.shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void splashLoadsTheBoxPageOpensTheBoxAndClosesOnceThePageHasLoaded() throws Exception {
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        Field field = SplashActivity1.class.getDeclaredField("mainWebview");
        field.setAccessible(true);
        WebView behind = (WebView) field.get(splash);
        assertTrue(Shadows.shadowOf(behind).getLastLoadedUrl().startsWith(Constant.BOX_HOST + "/app/index?"));
        // Progress 100 reports the page as loaded. The 3-second idle then lets delayed main-looper
        // work run before the started activity is read.
        Shadows.shadowOf(behind).getWebChromeClient().onProgressChanged(behind, 100);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash closes on the LoadFinish broadcast, not when it starts MainActivity; it is
        // still open after that start.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("LoadFinish")); // as MainActivity sends it
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());

        SplashView view = new SplashView(splash);
        assertEquals(2, view.getChildCount()); // the background, and the logo and slogan over it
        ImageView background = (ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        // A height above zero shows the background bitmap was decoded.
        assertTrue(((BitmapDrawable) background.getDrawable()).getBitmap().getHeight() > 0);
    }

    @Test
    public void torroraLauncherLoadsAfterACancelledRequestAndKeepsTheBridgeToTheBoxHosts() {
        // Saved before the launcher is built, so its first onCreate already reads showPrivace as
        // "1".
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "showPrivace", "1");
        com.torrora.and.activity.MainActivity other = Robolectric.buildActivity(com.torrora.and.activity.MainActivity.class).setup().get();
        // Android delivers empty arrays when a request is cancelled. Loading must go on
        // regardless.
        other.onRequestPermissionsResult(1, new String[0], new int[0]); // the request was cancelled
        WebView page = other.findViewById(GBUtils.getResId(other, "R.id.mainWebview"));
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith(Constant.BOX_HOST + "/app/index?"));
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        // A host outside BOX_HOST gets no JObject bridge. The BOX_HOST address below adds it back,
        // so the bridge follows the host of each navigation.
        client.shouldOverrideUrlLoading(page, "http://news.example/today");
        assertNull(Shadows.shadowOf(page).getJavascriptInterface("JObject"));
        client.shouldOverrideUrlLoading(page, Constant.BOX_HOST + "/app/game?id=1");
        assertTrue(Shadows.shadowOf(page).getJavascriptInterface("JObject") instanceof QuickJsInterface);
    }
}
