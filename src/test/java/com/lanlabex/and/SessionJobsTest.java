package com.lanlabex.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.utils.GBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;


/**
 * The page keeps the session in the app (returnUid), ends it (logout), and answers an app
 * that asked the box for authorization (doAppAuth / backAppAuth). TokenServiceTest covers the
 * token handed over GetToken.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private MainActivity main;
    private WebView page;

    @Before
    public void startApp() throws Exception {
        BoxPage.serve();
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
    }

    @Test
    public void returnUidKeepsTheSessionAndLogoutClearsIt() {
        // returnUid answers the page with an empty string at once; what it does shows only in the
        // three prefs read back below, one of them a non-ASCII nickname.
        assertEquals("", BoxPage.call(page, "{\"action\":\"returnUid\",\"data\":"
                + "{\"uid\":\"10001\",\"authToken\":\"tok-1\",\"nickName\":\"玩家一\"}}"));
        assertEquals("10001", GBUtils.getString(main, "uid"));
        assertEquals("tok-1", GBUtils.getString(main, "authToken"));
        assertEquals("玩家一", GBUtils.getString(main, "nickName"));

        // After logout each of the three keys reads back as the empty string.
        BoxPage.call(page, "{\"action\":\"logout\"}");
        assertEquals("", GBUtils.getString(main, "uid"));
        assertEquals("", GBUtils.getString(main, "authToken"));
        assertEquals("", GBUtils.getString(main, "nickName"));
    }

    @Test
    public void doAppAuthAnswersTheCallingAppWithTheToken() {
        assertEquals(0, BoxPage.callExiting(page, "{\"action\":\"doAppAuth\",\"params\":{\"authToken\":\"tok-2\"}}"));
        ShadowActivity shadow = Shadows.shadowOf(main);
        assertTrue(main.isFinishing());
        // 1 is not RESULT_OK (-1) but the value of Activity.RESULT_FIRST_USER, so the calling app
        // has to test for 1 to see a granted token.
        assertEquals(1, shadow.getResultCode());
        assertEquals("tok-2", shadow.getResultIntent().getStringExtra("authToken"));
    }

    @Test
    public void refusedOrBackedOutAuthAnswersCancelled() {
        // An empty token counts as a refusal: RESULT_CANCELED and no result intent at all.
        assertEquals(0, BoxPage.callExiting(page, "{\"action\":\"doAppAuth\",\"params\":{\"authToken\":\"\"}}"));
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(main).getResultCode());
        assertNull(Shadows.shadowOf(main).getResultIntent());

        // The first activity is already finishing after doAppAuth, so backAppAuth needs a fresh
        // activity and its own page.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page2 = again.findViewById(GBUtils.getResId(again, "R.id.mainWebview"));
        page = page2;
        assertEquals(0, BoxPage.callExiting(page, "{\"action\":\"backAppAuth\"}"));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(again).getResultCode());
    }
}
