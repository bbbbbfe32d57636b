package com.lanlabex.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.utils.GBUtils;
import com.quicksdk.download.db.DBHelper;
import com.quicksdk.download.service.DownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import boxserver.BoxServer;

/**
 * App downloads: the page's download actions on MainActivity's JObject bridge, the APKs coming
 * from the box server's replacement through DownloadService, the state kept by ThreadDAO.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private Application app;
    private MainActivity activity;
    private WebView page;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        // DBHelper is one per process; each test here is a fresh app
        Field helper = DBHelper.class.getDeclaredField("sHelper");
        helper.setAccessible(true);
        // Set to null so the helper is built again over this test's fresh app.
        helper.set(null, null);
        BoxPage.serve();
        app = RuntimeEnvironment.getApplication();
        // With storage granted, downloadApk starts the service without asking. The last test
        // denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stored before setup(), so the activity starts with this value already saved.
        GBUtils.saveString(app, "agreenProvince", "1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = activity.findViewById(GBUtils.getResId(activity, "R.id.mainWebview"));
    }

    private static String apk(String packageName) {
        // Built by hand with no escaping, so package names must not hold quotes or backslashes.
        return "{\"packageName\":\"" + packageName + "\",\"downUrl\":\"" + url(packageName)
                + "\",\"icon\":\"" + Constant.BOX_HOST + "/files/img/icon.png\",\"showName\":\"游戏\"}";
    }

    private static String url(String packageName) {
        return Constant.BOX_HOST + "/files/apk/" + packageName + ".apk";
    }

    private String call(String action, String data) {
        return BoxPage.call(page, "{\"action\":\"" + action + "\",\"data\":" + data + "}");
    }

    /** Hands the intent the app started to DownloadService, as Android would. */
    private void runStartedService() {
        // Robolectric only queues started services; this pops the next one. The method fails if
        // the app started nothing.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // One instance is kept per test, as a running service is reused, and each later intent
        // reaches it through startCommand.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
    }

    /** The page's calls (evaluateJavascript), in order, until one starts with last (bounded wait). */
    private List<String> pageCallsUntil(String last) throws InterruptedException {
        // Runs main-looper tasks one at a time so each evaluateJavascript is seen, since the
        // shadow keeps only the last. Stops after 200 rounds of 50 ms (about 10 s) and returns
        // what it has.
        List<String> calls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200; i++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                String js = shadowOf(page).getLastEvaluatedJavascript();
                // The last script stays the same across tasks that evaluate nothing, so only a
                // change is recorded. A true repeat of the same call is recorded once.
                if (js != null && (calls.isEmpty() || !calls.get(calls.size() - 1).equals(js))) {
                    calls.add(js);
                }
            }
            if (!calls.isEmpty() && calls.get(calls.size() - 1).startsWith(last)) {
                break;
            }
            Thread.sleep(50);
        }
        return calls;
    }

    private void download(String packageName) throws Exception {
        // "100" is the answer when the download was handed to the service.
        assertEquals("100", call("downloadApk", apk(packageName)));
        runStartedService();
        List<String> calls = pageCallsUntil("onDownLoadSuccess");
        // For example onDownProcessChange("com.example.blocks",100.00) comes right before the
        // success call.
        assertEquals("onDownProcessChange(\"" + packageName + "\",100.00)", calls.get(calls.size() - 2));
        assertEquals("onDownLoadSuccess(\"" + packageName + "\"," + JSONObject.quote(url(packageName)) + ")",
                calls.get(calls.size() - 1));
    }

    private File saved(String packageName) {
        return new File(DownloadService.DownloadPath + packageName + ".apk");
    }

    private String state(String packageName) {
        return call("getAppDownloadStates", apk(packageName));
    }

    @Test
    public void downloadApkFetchesTheGameAndTheRecordDrivesInstallAndOpen() throws Exception {
        download("com.example.blocks");
        download("com.example.farm");

        // Status 0 means no record, 1 paused, 2 finished. A finished download reports rate 0.
        assertEquals("{\"status\":2,\"rate\":0}", state("com.example.blocks"));
        JSONArray tasks = new JSONArray(call("getRuningDownTask", "{}"));
        assertEquals(2, tasks.length());
        JSONObject farm = tasks.getJSONObject(1);
        assertEquals("com.example.farm", farm.getString("packageName"));
        assertEquals(1, farm.getInt("isDownloaded"));
        assertEquals("100.00", farm.getString("rate"));
        // "end" is the byte count of the saved file.
        assertEquals(saved("com.example.farm").length(), farm.getLong("end"));
        assertTrue(saved("com.example.farm").length() > 1000000);

        // asked again: the page hears at once that it is there, nothing is fetched
        assertEquals("{status:true}", call("downloadApk", apk("com.example.blocks")));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("onDownLoadSuccess(\"com.example.blocks\"," + JSONObject.quote(url("com.example.blocks")) + ")",
                shadowOf(page).getLastEvaluatedJavascript());

        assertEquals("{status:true}", call("installApk", apk("com.example.farm")));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved("com.example.farm").length(), // the file, read as the installer reads it
                app.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());

        // once Android has installed it, the page sees it and opens it
        assertEquals("0", call("isApkInstall", apk("com.example.farm")));
        installed("com.example.farm");
        assertEquals("1", call("isApkInstall", apk("com.example.farm")));
        call("openApp", apk("com.example.farm"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.farm", open.getComponent().getPackageName());
        assertEquals("no", call("startAppTask", apk("com.example.farm"))); // does nothing
    }

    private static void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A launcher activity for the package, so a launch intent for it can resolve.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    /** downloadApk of com.example.space, under way and held after its first 64 KB until released. */
    private CountDownLatch startHeldDownload() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        holdAnswersAfter64k(release);
        assertEquals("100", call("downloadApk", apk("com.example.space")));
        runStartedService();
        // Waits until the task is listed, so the pause below finds a record.
        BoxPage.await(() -> !"[]".equals(call("getRuningDownTask", "{}")));
        return release;
    }

    @Test
    public void pauseDownloadApkStopsMidwayAndDownloadApkFinishesIt() throws Exception {
        CountDownLatch release = startHeldDownload();

        // Pausing starts the service again, so that intent is handed on too.
        assertEquals("100", call("pauseDownloadApk", apk("com.example.space")));
        runStartedService();
        // Released only after the pause, so the held bytes reach a paused task and the last
        // progress stays between 0 and 100.
        release.countDown();
        List<String> calls = pageCallsUntil("onDownProcessChange");
        String progress = calls.get(calls.size() - 1);
        // "onDownProcessChange(\"com.example.space\",37.50)" gives 37.50.
        float rate = Float.parseFloat(progress.substring(progress.indexOf(',') + 1, progress.length() - 1));
        assertTrue(progress, rate > 0 && rate < 100);
        JSONObject state = new JSONObject(state("com.example.space"));
        assertEquals(1, state.getInt("status"));
        // The tolerance of 0.01 covers the two decimals the rate is given with.
        assertEquals(rate, Float.parseFloat(state.getString("rate")), 0.01);

        // The gate took one connection and changed http.proxyPort; this points the app at the box
        // server again.
        BoxServer.useAsProxy();
        download("com.example.space");
        assertEquals("{\"status\":2,\"rate\":0}", state("com.example.space"));
    }

    @Test
    public void clearAllRunningApkStopsTheTransfer() throws Exception {
        CountDownLatch release = startHeldDownload();

        call("clearAllRunningApk", "{\"packs\":[\"com.example.space\"]}");
        release.countDown();
        // Bounded wait, about 5 s, until no download thread is left.
        BoxPage.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("DownloadService$DownloadTask")));
        assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("onDownLoadSuccess"));
        assertEquals("{\"status\":0,\"rate\":0}", state("com.example.space"));
    }

    /**
     * Puts a proxy in front of the box server that passes on the first 64 KB of the next answer
     * and holds the rest until released, so a download is surely under way when it is paused.
     */
    private static void holdAnswersAfter64k(CountDownLatch release) throws IOException {
        // Port 0 picks a free port. The socket is bound to loopback only, with a backlog of 1.
        ServerSocket gate = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // A process-wide setting, so the next HTTP connection of the app goes to the gate. It
        // stays until set again.
        System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
        Thread thread = new Thread(() -> {
            // Only one connection is accepted. Once the socket closes, later connections to this
            // port are refused.
            try (ServerSocket s = gate; Socket app = s.accept(); Socket box = new Socket("127.0.0.1", BoxServer.port())) {
                // Requests to the server pass uncapped; only the reply is held.
                Thread up = new Thread(() -> pipe(app, box, Long.MAX_VALUE, release));
                up.setDaemon(true);
                up.start();
                pipe(box, app, 64 * 1024, release);
            } catch (IOException ignored) {
                // the paused download closed its side
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void pipe(Socket from, Socket to, long holdAfter, CountDownLatch release) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            long sent = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked before writing each chunk, so at least 64 KB pass and at most 8191 bytes
                // more. Eight full 8192-byte reads give exactly 65536, then it holds.
                if (sent >= holdAfter) {
                    release.await();
                }
                out.write(buffer, 0, n);
                out.flush();
                sent += n;
            }
        } catch (IOException | InterruptedException ignored) {
            // either side closed
        }
    }

    @Test
    public void deleteDownloadDelApkAndClearAllDropTheRecordsAndFiles() throws Exception {
        download("com.example.a");
        download("com.example.b");
        download("com.example.c");
        download("com.example.d");

        JSONArray tasks = new JSONArray(call("getRuningDownTask", "{}"));
        // The record id goes in as a string.
        call("deleteDownload", "{\"id\":\"" + tasks.getJSONObject(0).getInt("id") + "\"}");
        assertEquals("{\"status\":0,\"rate\":0}", state("com.example.a"));
        assertTrue(saved("com.example.a").exists()); // the record only

        call("delApk", apk("com.example.b"));
        assertEquals("{\"status\":0,\"rate\":0}", state("com.example.b"));
        assertFalse(saved("com.example.b").exists());

        call("clearAllEndApk", "{\"packs\":[\"com.example.c\"]}");
        assertFalse(saved("com.example.c").exists());
        // A package with no record is passed over; the listed one is still removed.
        call("clearAllRunningApk", "{\"packs\":[\"com.example.d\",\"com.example.none\"]}");
        assertFalse(saved("com.example.d").exists());
        assertEquals("[]", call("getRuningDownTask", "{}"));
    }

    @Test
    public void wrongOrMissingApkLeavesNothingToInstall() throws Exception {
        // the page names an APK the server does not have
        String wrong = "{\"packageName\":\"com.example.none\",\"downUrl\":\"" + Constant.BOX_HOST
                + "/files/apk/none.zip\",\"icon\":\"\",\"showName\":\"x\"}";
        assertEquals("100", call("downloadApk", wrong));
        runStartedService();
        // Download threads are matched by class name. Each is given up to 10 s to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("DownloadService$DownloadTask")) {
                thread.join(10000);
            }
        }
        assertEquals("[]", call("getRuningDownTask", "{}"));
        assertEquals("{\"status\":0,\"rate\":0}", state("com.example.none"));
        // The page got neither progress nor success.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        // "0": there is no download of this package to pause.
        assertEquals("0", call("pauseDownloadApk", apk("com.example.none")));
        assertEquals("{status:false,message:\"package has not exists\"}", call("installApk", apk("com.example.none")));

        // downloaded, then the file was removed behind the app's back
        download("com.example.gone");
        assertTrue(saved("com.example.gone").delete());
        assertEquals("{status:false,message:\"package has not exists\"}", call("installApk", apk("com.example.gone")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[]", call("getRuningDownTask", "{}"));
    }

    @Test
    public void downloadApkWithoutStorageAsksAndAStorageRefusalIsNoted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("100", call("downloadApk", apk("com.example.blocks")));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are asked for at once, phone state first.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[1]);
        assertNotNull(shadowOf(app).getNextStartedService()); // the download does not wait for the answer

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The storage refusal, second in the result, is stored as "0" under "requestPermissions".
        assertEquals("0", GBUtils.getString(activity, "requestPermissions"));
    }
}
