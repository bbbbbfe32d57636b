package com.lanlabex.and.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.QGSdkUtils;
import com.lanlabex.app.R;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.sdk.MiniSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import boxserver.BoxServer;

/** Init config and theme, app update (UpdateDialog, MenuDialog, JS checkAppUpdate / hasNewVersion). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets the same application, so preferences saved by the activity are read back
        // through it.
        app = RuntimeEnvironment.getApplication();
        // BoxPage.serve() runs before any activity is built, so the launch's requests have a
        // server to reach.
        BoxPage.serve();
        // The flag is static and survives between tests. Clearing it lets a test's
        // assertTrue(MiniSDK.initialized) prove that this launch did the setup.
        MiniSDK.initialized = false;
    }

    /** The launcher after the consent was given on an earlier run. */
    private MainActivity launchAgreed() {
        // With agreenProvince saved as "1", the launch skips the consent dialog.
        GBUtils.saveString(app, "agreenProvince", "1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView page(MainActivity activity) {
        // The WebView is looked up by its resource name through GBUtils.getResId, not through a
        // generated R field.
        return activity.findViewById(GBUtils.getResId(activity, "R.id.mainWebview"));
    }

    /** The page reports it is loaded and its onPageLoadSuccess() returns, as the box page does. */
    private void pageLoaded(WebView page) throws Exception {
        // The pageLoaded action makes the activity evaluate onPageLoadSuccess(). Robolectric runs
        // no JavaScript, so the test answers that evaluation itself.
        BoxPage.call(page, "{\"action\":\"pageLoaded\"}");
        assertEquals("onPageLoadSuccess()", Shadows.shadowOf(page).getLastEvaluatedJavascript());
        // Tests that expect the update dialog call this first; the dialog shows only after this
        // callback returns.
        Shadows.shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
    }

    private Dialog awaitDialogWith(int viewId) throws Exception {
        // Dialogs are told apart by a view that only their layout has: tv_update_update for the
        // update dialog, tv_update_tips for the menu dialog.
        BoxPage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(viewId));
        return dialog;
    }

    /** The activities started until the install screen opens, the install intent last. */
    private List<Intent> awaitInstallIntent(MainActivity activity) throws Exception {
        List<Intent> started = new ArrayList<>();
        BoxPage.await(() -> {
            Intent next;
            // Several activities can start before the install screen, so every pass of the wait
            // drains all of them.
            while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
                started.add(next);
            }
            return started.stream().anyMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        });
        // false sorts before true, so ACTION_VIEW intents move to the end. List.sort is stable, so
        // the others keep their order. For example, [VIEW, MANAGE_UNKNOWN_APP_SOURCES] becomes
        // [MANAGE_UNKNOWN_APP_SOURCES, VIEW].
        started.sort((a, b) -> Boolean.compare(Intent.ACTION_VIEW.equals(a.getAction()), Intent.ACTION_VIEW.equals(b.getAction())));
        return started;
    }

    @Test
    public void consentLaunchSavesTheInitConfigAppliesTheThemeAndFetchesTheOaidCert() throws Exception {
        BoxServer.setLoginConfig(1, 1, false);
        // The colour FC4C29 is expected to map to theme "4", the colour "#FC4C29" and the red
        // right-button background.
        BoxServer.setTheme("FC4C29");
        BoxServer.setNewestVersion(1, "1.0.0", false, "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first launch the consent dialog is the latest one; tapping agree starts the init
        // config, cert and version jobs.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreen).performClick();
        // The cert and the version check finish asynchronously, so the test waits for both saved
        // results.
        BoxPage.await(() -> !GBUtils.getString(app, "oaidCertFile").isEmpty()
                && !GBUtils.getString(app, "hasUpdate").isEmpty());

        assertEquals("1", GBUtils.getString(app, "accountLgStatus"));
        assertEquals("false", GBUtils.getString(app, "showAliPhoneLogin"));
        assertEquals("http://api.app-host.example/share", QGSdkUtils.getString(app, "shareDomain"));
        assertEquals("4", GBUtils.getString(app, "theme"));
        assertEquals("#FC4C29", Constant.themecolor);
        assertEquals(R.drawable.shape_dialog_button_right_bg_red,
                Shadows.shadowOf(activity.findViewById(R.id.tv_confirm).getBackground()).getCreatedFromResId());
        assertEquals("com.lanlabex.app.cert.pem", GBUtils.getString(app, "oaidCertFile"));
        assertTrue(new File(app.getFilesDir(), "cert/com.lanlabex.app.cert.pem").length() > 0);
        // the version on the server is the installed one: known on the consent launch too
        assertEquals(1, Constant.VERSION_CODE_UPDATE);
        assertEquals("0", GBUtils.getString(app, "hasUpdate"));
        assertTrue(MiniSDK.initialized);
    }

    @Test
    public void laterLaunchSetsUpTheSdksKeepsItsCertAndAShownOneKeyLoginLiftsItsDailyLimit() throws Exception {
        BoxServer.setTheme("1CC1FA");
        GBUtils.saveString(app, "oaidCertFile", "com.lanlabex.app.cert.pem");
        // A day limit saved earlier; a shown one-key login should clear both of these keys.
        GBUtils.saveString(app, "isLimited", "1");
        GBUtils.saveString(app, "oneKeyLoginTime", "12-12");
        launchAgreed();
        // showAliPhoneLogin turning "true" marks the login config as applied. Only after that are
        // the cleared keys worth checking.
        BoxPage.await(() -> "true".equals(GBUtils.getString(app, "showAliPhoneLogin")));

        assertEquals("", GBUtils.getString(app, "isLimited"));
        assertEquals("", GBUtils.getString(app, "oneKeyLoginTime"));
        assertEquals("#1CC1FA", GBUtils.getString(app, "themecolor"));
        assertTrue(MiniSDK.initialized);
        assertNotNull(OpenSdkLoginManager.getOpenSdkConfig());
        // the cert of that name was fetched on an earlier launch: not again
        assertFalse(new File(app.getFilesDir(), "cert/com.lanlabex.app.cert.pem").exists());
    }

    @Test
    public void aNewerVersionIsOfferedOnceThePageIsLoadedAndItsButtonDownloadsAndInstalls() throws Exception {
        // Version code 2 is above the installed 1, so hasUpdate becomes "1".
        BoxServer.setNewestVersion(2, "1.0.2", false, "修复问题");
        MainActivity activity = launchAgreed();
        BoxPage.await(() -> "1".equals(GBUtils.getString(app, "hasUpdate")));
        assertEquals("1", BoxPage.call(page(activity), "{\"action\":\"hasNewVersion\"}"));
        // The dialog is offered only after the page reports it has loaded.
        pageLoaded(page(activity));
        Dialog dialog = awaitDialogWith(R.id.tv_update_update);

        assertEquals("版本1.0.2更新日志", ((TextView) dialog.findViewById(R.id.tv_update_name)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        // The size is shown with one decimal, for example "大小:3.2 Mb".
        assertTrue(((TextView) dialog.findViewById(R.id.tv_update_size)).getText().toString().matches("大小:\\d+\\.\\d Mb"));
        // A non-forced update can be closed.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_update_close).getVisibility());

        dialog.findViewById(R.id.tv_update_update).performClick();
        // Idling the looper lets the dismissal posted by the click take effect before isShowing is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        List<Intent> started = awaitInstallIntent(activity);
        // The unknown-sources settings screen comes first and the install intent last, the order
        // awaitInstallIntent keeps.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.get(0).getAction());
        Intent install = started.get(started.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.lanlabex.app.fileprovider/"));
        // The download is named lanlabex_v followed by the version name, in the external cache.
        File apk = new File(app.getExternalCacheDir(), "lanlabex_v1.0.2.apk");
        assertTrue(apk.length() > 0);
        // "update" set to "1" marks the APK as downloaded.
        assertEquals("1", GBUtils.getString(app, "update"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification done = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("下载完成 100%，点击安装", Shadows.shadowOf(done).getContentText().toString());
    }

    @Test
    public void onWifiANonForcedUpdateIsFetchedAheadAndAFullCopyIsNotFetchedAgain() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // On Wi-Fi a non-forced update is downloaded ahead of any button tap.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BoxServer.setNewestVersion(2, "1.0.2", false, "");
        MainActivity activity = launchAgreed();
        BoxPage.await(() -> "1".equals(GBUtils.getString(app, "hasUpdate")));
        pageLoaded(page(activity));
        awaitDialogWith(R.id.tv_update_update);
        BoxPage.await(() -> "1".equals(GBUtils.getString(app, "update")));
        File apk = new File(app.getExternalCacheDir(), "lanlabex_v1.0.2.apk");
        assertTrue(apk.length() > 0);

        // the next day the dialog shows again; the copy is whole ("N.N Mb"), so it is kept
        GBUtils.saveString(app, "update", "");
        // Clearing these keys and updateShowTime lets a new launch offer the dialog again.
        GBUtils.saveString(app, "hasUpdate", "");
        GBUtils.saveString(app, "updateShowTime", "");
        // A known mtime shows whether the file is written again.
        apk.setLastModified(1000);
        MainActivity next = launchAgreed();
        BoxPage.await(() -> "1".equals(GBUtils.getString(app, "hasUpdate")));
        pageLoaded(page(next));
        // The owner check keeps the first activity's dialog from satisfying this wait.
        BoxPage.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_update) != null
                && ShadowDialog.getLatestDialog().getOwnerActivity() == next);
        // This wait is meant to run out: it spans the time a prefetch would take, and the
        // assertions below require that none happened.
        BoxPage.await(() -> !"".equals(GBUtils.getString(app, "update")));
        assertEquals("", GBUtils.getString(app, "update"));
        assertEquals(1000, apk.lastModified());
    }

    @Test
    public void aForcedUpdateCannotBeClosedAndTheMenuDialogsButtonStartsTheDownload() throws Exception {
        BoxServer.setNewestVersion(3, "1.0.3", true, "");
        MainActivity activity = launchAgreed();
        BoxPage.await(() -> "1".equals(GBUtils.getString(app, "hasUpdate")));
        // checkAppUpdate shows the dialog without any pageLoaded call.
        BoxPage.call(page(activity), "{\"action\":\"checkAppUpdate\"}");
        Dialog forced = awaitDialogWith(R.id.tv_update_update);
        assertEquals(View.GONE, forced.findViewById(R.id.tv_update_close).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.tv_update_content).getVisibility());
        // Back does not dismiss a forced update.
        forced.onBackPressed();
        assertTrue(forced.isShowing());

        // The menu dialog can be opened over the forced one; its button downloads the same
        // version.
        activity.showUpdateDialog();
        Dialog menu = awaitDialogWith(R.id.tv_update_tips);
        menu.findViewById(R.id.tv_update_update).performClick();
        List<Intent> started = awaitInstallIntent(activity);
        assertEquals(Intent.ACTION_VIEW, started.get(started.size() - 1).getAction());
        // Only the menu dialog closes; the forced dialog stays up through the install.
        assertFalse(menu.isShowing());
        assertTrue(forced.isShowing());
        assertTrue(new File(app.getExternalCacheDir(), "lanlabex_v1.0.3.apk").length() > 0);
    }

    @Test
    public void checkAppUpdateWithTheNewestInstalledSaysSoAndShowsNoDialog() throws Exception {
        BoxServer.setNewestVersion(1, "1.0.0", false, "");
        MainActivity activity = launchAgreed();
        BoxPage.await(() -> "0".equals(GBUtils.getString(app, "hasUpdate")));
        BoxPage.call(page(activity), "{\"action\":\"checkAppUpdate\"}");
        BoxPage.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals("0", BoxPage.call(page(activity), "{\"action\":\"hasNewVersion\"}"));
        // Being up to date gives a toast and no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
