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
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.utils.GBUtils;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * J15 app downloads: the page's download actions on the JObject bridge of MainActivity, with the
 * APKs coming from the box server's replacement through DownloadService.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private Application app;
    private MainActivity activity;
    private WebView page;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        BoxPage.serve();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GBUtils.saveString(app, "agreenProvince", "1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = activity.findViewById(GBUtils.getResId(activity, "R.id.mainWebview"));
    }

    private static String data(String packageName, String apk) {
        return "{\"packageName\":\"" + packageName + "\",\"downUrl\":\"" + Constant.BOX_HOST
                + "/files/apk/" + apk + "\",\"icon\":\"" + Constant.BOX_HOST + "/files/img/i.png\","
                + "\"showName\":\"" + apk + "\"}";
    }

    private String call(String action, String data) {
        return BoxPage.call(page, "{\"action\":\"" + action + "\",\"data\":" + data + "}");
    }

    /** Hands the intent the app started to DownloadService, as Android would. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
    }

    /** What the page was told (evaluateJavascript), in order, until it hears the download ended. */
    private List<String> pageCallsUntilDownloaded() throws InterruptedException {
        List<String> calls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200; i++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                String js = shadowOf(page).getLastEvaluatedJavascript();
                if (js != null && (calls.isEmpty() || !calls.get(calls.size() - 1).equals(js))) {
                    calls.add(js);
                }
            }
            if (!calls.isEmpty() && calls.get(calls.size() - 1).startsWith("onDownLoadSuccess")) {
                break;
            }
            Thread.sleep(50);
        }
        return calls;
    }

    @Test
    public void downloadApkExplore() throws Exception {
        String answer = call("downloadApk", data("com.example.blocks", "blocks.apk"));
        System.out.println("downloadApk -> " + answer);
        runStartedService();
        List<String> calls = pageCallsUntilDownloaded();
        System.out.println("page got " + calls);
        System.out.println("states -> " + call("getAppDownloadStates", data("com.example.blocks", "blocks.apk")));
        System.out.println("tasks -> " + call("getRuningDownTask", "{}"));
        System.out.println("again -> " + call("downloadApk", data("com.example.blocks", "blocks.apk")) + " " + shadowOf(page).getLastEvaluatedJavascript());
        System.out.println("install -> " + call("installApk", data("com.example.blocks", "blocks.apk")));
        System.out.println("started " + shadowOf(activity).getNextStartedActivity());
        System.out.println("path " + DownloadService.DownloadPath);
        System.out.println("404 -> " + call("downloadApk", "{\"packageName\":\"com.example.none\",\"downUrl\":\"" + Constant.BOX_HOST + "/files/nothing\",\"icon\":\"\",\"showName\":\"x\"}"));
        runStartedService();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        System.out.println("states404 -> " + call("getAppDownloadStates", "{\"packageName\":\"com.example.none\",\"downUrl\":\"x\"}"));
        System.out.println("tasks -> " + call("getRuningDownTask", "{}"));
        System.out.println("pause unknown -> " + call("pauseDownloadApk", data("com.example.zzz", "zzz.apk")));
        System.out.println("startAppTask -> " + call("startAppTask", "{}"));
        System.out.println("isApkInstall -> " + call("isApkInstall", data("com.example.blocks", "blocks.apk")));
    }
}
