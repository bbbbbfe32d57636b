package com.lanlabex.and.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.webkit.WebView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J01: the launcher, its first-run consent, and later launches. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Before
    public void serve() {
        BoxPage.serve();
    }

    private static WebView page(MainActivity activity) {
        return activity.findViewById(GBUtils.getResId(activity, "R.id.mainWebview"));
    }

    @Test
    public void agreeLoadsTheBoxPageWithTheBridgeAndLaterLaunchesSkipTheDialog() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(Shadows.shadowOf(page(first)).getLastLoadedUrl());

        consent.findViewById(R.id.tv_agreen).performClick();
        assertFalse(consent.isShowing());
        assertEquals("1", GBUtils.getString(first, "agreenProvince"));
        String url = Shadows.shadowOf(page(first)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constant.BOX_HOST + "/app/index?manageUid=1&productCode="));
        assertTrue(Shadows.shadowOf(page(first)).getJavascriptInterface("JObject") instanceof QuickJsInterface);
        first.finish();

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
        assertEquals("", GBUtils.getString(activity, "agreenProvince"));
        assertNull(Shadows.shadowOf(page(activity)).getLastLoadedUrl());
    }
}
