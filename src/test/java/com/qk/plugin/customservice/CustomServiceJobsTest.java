package com.qk.plugin.customservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.activity.ServiceActivity;
import com.lanlabex.and.utils.GBUtils;
import com.luck.picture.lib.PickerActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qk.plugin.customservice.service.QKJS_JAVA;
import com.qk.plugin.customservice.view.ChatActivity;
import com.lanlabex.app.R;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Customer service: the page's openService opens ChatActivity on the chat page, whose QKJS_JAVA
 * bridge drives the screen (pageLoaded, copyText, selectImage and the video upload, setMedia,
 * download, pushMessage, closeService, setBottomViewColor, playSound, showWaitPage); the page's
 * showCustomServiceUrl / openToolBoxGame open ServiceActivity, and onClosePage closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceJobsTest {

    private MainActivity main;
    private WebView page;
    private ActivityController<ChatActivity> chatController;
    private ChatActivity chat;
    private WebView chatPage;

    @Before
    public void setUp() throws Exception {
        BoxPage.serve();
        // A fresh process: no chat WebView yet, nothing loaded.
        Field instance = QKCustomService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field loaded = ChatActivity.class.getDeclaredField("isLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        // This is saved before MainActivity is built, so the activity finds it already set when it
        // starts.
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
    }

    @After
    public void tearDown() {
        if (chatController != null) {
            // Only tests that called openChat have a controller. The chat activity is taken down
            // so its WebView and receivers do not outlive the test.
            chatController.pause().stop().destroy();
        }
    }

    private static final String OPEN_SERVICE = "{\"action\":\"openService\",\"data\":{\"uid\":\"10001\","
            + "\"username\":\"player01\",\"roleName\":\"剑客\",\"roleBalance\":\"30\",\"roleId\":\"r9\","
            + "\"roleParty\":\"青云\",\"roleServer\":\"一区\",\"vipLevel\":\"3\",\"productCode\":\"pc1\"}}";

    /** The page opens the chat; the chat page is what the chat screen shows. */
    private void openChat() {
        // The bridge answers "1" for a call it handled. A refused call starts no activity.
        assertEquals("1", BoxPage.call(page, OPEN_SERVICE));
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        chatController = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = chatController.get();
        // The page comes from the singleton, not from the chat layout. setUp cleared the instance,
        // so this is the WebView the current chat created.
        chatPage = QKCustomService.getInstance().getWebView();
    }

    /** The chat page calls its bridge as it calls the box page's. */
    private String chatCall(String json) {
        // Marks where this call's replies start, so an earlier reply is not read as this one's.
        chatPage.loadUrl("javascript:void(0)");
        // The bridge is registered on the WebView as "JObject". It is invoked directly on the Java
        // object, as the page's script would call it.
        Object bridge = Shadows.shadowOf(chatPage).getJavascriptInterface("JObject");
        String answer = ((QKJS_JAVA) bridge).callAndroidFunction(json);
        // Work the bridge posts to the main thread runs before the answer is returned.
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /** Waits until the chat page's last callback is the given action, and returns it. */
    private JSONObject chatCallback(String action) throws Exception {
        // Callbacks can arrive from background work, so this polls instead of reading once.
        BoxPage.await(() -> {
            try {
                JSONObject last = BoxPage.lastCallback(chatPage);
                return last != null && action.equals(last.optString("action"));
            } catch (Exception e) {
                // The predicate cannot throw checked exceptions, so JSON errors are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });
        // If the wait ends without a match, this assertion reports the action that did arrive.
        JSONObject last = BoxPage.lastCallback(chatPage);
        assertEquals(action, last == null ? null : last.optString("action"));
        return last;
    }

    private View chatView(String name) {
        return chat.findViewById(chat.getResources().getIdentifier(name, "id", chat.getPackageName()));
    }

    @Test
    public void openServiceShowsTheChatPageUntilItHasLoaded() throws Exception {
        // Without productCode the call must not start ChatActivity.
        String missing = OPEN_SERVICE.replace(",\"productCode\":\"pc1\"", "");
        BoxPage.call(page, missing);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        openChat();
        String url = Shadows.shadowOf(chatPage).getLastLoadedUrl();
        assertEquals(QKCustomService.URL, url);
        // The prefix fixes the order of the first four query parameters. roleName is not among
        // them.
        assertTrue(url, url.startsWith("http://cs.app-host.example/chat/index?uid=10001&username=player01&roleBalance=30&roleId=r9"));
        // getQueryParameter decodes the values, so this holds however the Chinese text was
        // percent-encoded.
        assertEquals("青云|一区", Uri.parse(url).getQueryParameter("rolePartyName") + "|" + Uri.parse(url).getQueryParameter("roleServerName"));
        assertEquals(View.VISIBLE, chatView("load_page").getVisibility());

        // pageLoaded hides both the loading cover and its close button.
        assertEquals("1", chatCall("{\"action\":\"pageLoaded\"}"));
        assertEquals(View.GONE, chatView("load_page").getVisibility());
        assertEquals(View.GONE, chatView("close_container").getVisibility());

        chatCall("{\"action\":\"showWaitPage\"}");
        // showWaitPage shows the cover in a posted task, so the test waits for it.
        BoxPage.await(() -> chatView("load_page").getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chatView("load_page").getVisibility());
        assertEquals(View.VISIBLE, chatView("close_container").getVisibility());
    }

    @Test
    public void copyTextThenCloseService() {
        openChat();
        chatCall("{\"action\":\"copyText\",\"data\":{\"text\":\"订单号 20261212\"}}");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单号 20261212", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertFalse(chat.isFinishing());
        chatCall("{\"action\":\"closeService\"}");
        assertTrue(chat.isFinishing());
    }

    /** The page's selectImage, with the address its videos are uploaded to. */
    private final String select = "{\"action\":\"selectImage\",\"params\":{\"type\":\"chat\",\"rate\":\"80\","
            + "\"maxSelectNum\":\"3\",\"api\":\"" + Constant.BOX_HOST + "/v1/upload/video\",\"fileType\":[\"image\",\"video\"]}}";

    @Test
    public void pickedImagesGoToThePageAndAPickedVideoIsUploaded() throws Exception {
        openChat();
        // Two pictures: the page gets both as data URLs.
        chatCall(select);
        pick(new LocalMedia(picture("a.png", Color.RED).getPath(), "image/png"),
                new LocalMedia(picture("b.png", Color.BLUE).getPath(), "image/png"));
        JSONObject images = chatCallback("selectImage");
        assertEquals("chat", images.getJSONObject("params").getString("type"));
        JSONArray paths = images.getJSONObject("params").getJSONArray("path");
        assertEquals(2, paths.length());
        // PNG files are picked, yet the page gets JPEG data URLs, so the images are re-encoded
        // before sending.
        assertTrue(paths.getString(0).startsWith("data:image/jpeg;base64,"));

        // A video: the page gets its first frame, then the uploaded file's address.
        chatCall(select);
        // Seed 5 gives the same 10,000 bytes on every run. The uploaded file is compared to them
        // byte for byte.
        byte[] bytes = new byte[10000];
        new java.util.Random(5).nextBytes(bytes);
        pick(new LocalMedia(video(bytes).getPath(), "video/mp4"));
        JSONObject done = chatCallback("uploadVideoSuccess");
        String fileUrl = done.getJSONObject("params").getString("url");
        // Reading the returned URL proves the server stored exactly the picked bytes.
        assertArrayEquals(bytes, read(fileUrl));

        // Nothing picked: the page gets nothing new.
        chatCall(select);
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(chat).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // The pause and the idle give any background work time to post a reply.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // This is null only because chatCall set a new starting mark. The earlier selectImage
        // replies come before it.
        assertNull(BoxPage.lastCallback(chatPage));
    }

    @Test
    public void aPictureAndAVideoPickedTogetherBothReachThePage() throws Exception {
        openChat();
        chatCall(select);
        pick(new LocalMedia(picture("a.png", Color.RED).getPath(), "image/png"),
                new LocalMedia(video(new byte[]{1, 2, 3}).getPath(), "video/mp4"));
        // A picture and a video give two replies in no fixed order. Reading only the last callback
        // would lose whichever came first.
        Map<String, JSONObject> got = chatCallbacks("selectImage", "uploadVideoSuccess");
        assertTrue(got.keySet().toString(), got.containsKey("uploadVideoSuccess"));
        assertEquals(1, got.get("selectImage").getJSONObject("params").getJSONArray("path").length());
    }

    /** Runs the main looper a task at a time until the page has got each action; the calls it got. */
    private Map<String, JSONObject> chatCallbacks(String... actions) throws Exception {
        Map<String, JSONObject> got = new HashMap<>();
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        // At most 100 rounds of 50 ms, about 5 seconds. The loop stops as soon as every action has
        // been seen.
        for (int n = 0; n < 100 && got.size() < actions.length; n++) {
            Thread.sleep(50);
            while (!looper.isIdle()) {
                // Tasks run one at a time, so each callback is read before a later one replaces it
                // as the last.
                looper.runOneTask();
                JSONObject last = BoxPage.lastCallback(chatPage);
                if (last != null && Arrays.asList(actions).contains(last.optString("action"))) {
                    got.put(last.optString("action"), last);
                }
            }
        }
        return got;
    }

    /** A video file with a first frame, as the camera leaves one. */
    private File video(byte[] bytes) throws Exception {
        // The same name is reused, so a second call overwrites the earlier clip.
        File video = new File(chat.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), bytes);
        // Time -1 is what MediaMetadataRetriever.getFrameAtTime() with no argument asks for, so
        // that call finds this frame.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), -1,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return video;
    }

    /** The picker answers ChatActivity with these files, as PickerActivity does. */
    private void pick(LocalMedia... media) {
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION,
                new ArrayList<>(java.util.Arrays.asList(media)));
        Shadows.shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    private File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(chat.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void setMediaSavesPicturesAndAnEmptySourceFails() throws Exception {
        // The permission is granted before the chat opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openChat();
        File dir = new File(Environment.getExternalStorageDirectory(), "customsdk");

        // The exact server bytes are fetched so the saved file can be compared with them.
        byte[] png = read(Constant.BOX_HOST + "/files/img/poster-2.png");
        chatCall(new JSONObject().put("action", "setMedia").put("data", new JSONObject().put("type", "1")
                .put("src", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))).toString());
        chatCallback("setMediaSuccess");
        File[] saved = dir.listFiles();
        // A data URL is decoded into a single file in customsdk, the only file there at this
        // point.
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));

        chatCall(new JSONObject().put("action", "setMedia").put("data", new JSONObject().put("type", "1")
                .put("src", Constant.BOX_HOST + "/files/img/poster-1.png")).toString());
        byte[] poster = read(Constant.BOX_HOST + "/files/img/poster-1.png");
        File downloaded = new File(dir, "poster-1.png");
        // The download is written in the background. The file must reach the server's length
        // before its bytes are compared.
        BoxPage.await(() -> downloaded.length() == poster.length);
        chatCallback("setMediaSuccess");
        assertArrayEquals(poster, Files.readAllBytes(downloaded.toPath()));

        // An empty src is answered with setMediaFail, not a download.
        chatCall("{\"action\":\"setMedia\",\"data\":{\"type\":\"1\",\"src\":\"\"}}");
        chatCallback("setMediaFail");
    }

    @Test
    public void aDownloadIsReportedToThePageWhenItCompletes() throws Exception {
        // With no mounted external storage there would be no download destination.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openChat();
        String url = Constant.BOX_HOST + "/files/apk/game.apk";
        assertEquals("1", chatCall("{\"action\":\"download\",\"params\":{\"url\":\"" + url + "\",\"name\":\"game.apk\"}}"));
        DownloadManager downloads = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = Shadows.shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        // The bridge does not return the download id. It is found by scanning from 0, and the
        // count of 1 above makes the first hit the only request.
        long id = 0;
        while (shadow.getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadow.getRequest(id);
        assertEquals(url, Shadows.shadowOf(request).getUri().toString());
        String path = Shadows.shadowOf(request).getDestination().toString();
        // The destination is the app's external Downloads folder, in a subfolder named "quick_"
        // plus the app label.
        assertEquals(Uri.fromFile(new File(chat.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "quick_" + chat.getApplicationInfo().loadLabel(chat.getPackageManager()) + "/game.apk")).toString(), path);

        // The system's download service finishes it and says so.
        Shadows.shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The app's receiver matches the completed download by this id.
        chat.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        JSONObject reported = chatCallback("download");
        assertEquals("game.apk", reported.getString("filename"));
        // A finished download is reported as rate "100" and status "1".
        assertEquals("100", reported.getString("rate"));
        assertEquals("1", reported.getString("status"));
        assertEquals(path, reported.getString("path"));
    }

    @Test
    public void aPushedMessageIsNotifiedOnlyWhileTheAppIsInTheBackground() throws Exception {
        openChat();
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        chatCall("{\"action\":\"pushMessage\",\"data\":{\"title\":\"客服\",\"msg\":\"在吗\",\"icon\":\"\",\"id\":\"7\"}}");
        // While the chat is in the foreground, a pushed message shows no notification.
        assertEquals(0, Shadows.shadowOf(notifications).size());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                chat.getPackageName(), 1, new String[]{chat.getPackageName()});
        // A cached process counts as background, so the next push is notified.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        chatCall("{\"action\":\"pushMessage\",\"data\":{\"title\":\"客服\",\"msg\":\"您的问题已处理\",\"icon\":\"\",\"id\":\"7\"}}");
        // The message's id "7" becomes the notification id.
        Notification shown = Shadows.shadowOf(notifications).getNotification(7);
        assertEquals("客服", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的问题已处理", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void bottomBarColourAndTheMessageSound() throws Exception {
        openChat();
        chatCall("{\"action\":\"setBottomViewColor\",\"data\":{\"a\":255,\"r\":200,\"g\":30,\"b\":60}}");
        // The colour is applied in a posted task, hence the wait.
        BoxPage.await(() -> chat.getWindow().getNavigationBarColor() == Color.argb(255, 200, 30, 60));
        assertEquals(Color.argb(255, 200, 30, 60), chat.getWindow().getNavigationBarColor());

        chatCall("{\"action\":\"playSound\",\"data\":{\"data\":\"message\",\"stopVibration\":\"0\",\"stopVoice\":\"1\"}}");
        android.os.Vibrator vibrator = (android.os.Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE);
        BoxPage.await(() -> Shadows.shadowOf(vibrator).isVibrating());
        // With stopVibration "0" the phone vibrates for 500 ms.
        assertEquals(500, Shadows.shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void servicePagesOpenAndThePageClosesThem() throws Exception {
        BoxPage.call(page, "{\"action\":\"openToolBoxGame\",\"params\":{\"url\":\"http://box.app-host.example/toolbox\"}}");
        Intent toolbox = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), toolbox.getComponent().getClassName());
        assertEquals("http://box.app-host.example/toolbox", toolbox.getStringExtra("url"));

        BoxPage.call(page, "{\"action\":\"showCustomServiceUrl\",\"params\":{\"url\":\"http://box.app-host.example/service\"}}");
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        WebView servicePage = service.findViewById(R.id.service_webview);
        assertEquals("http://box.app-host.example/service", Shadows.shadowOf(servicePage).getLastLoadedUrl());

        // onClosePage is sent to the service page's own bridge, not to the main page's.
        BoxPage.call(servicePage, "{\"action\":\"onClosePage\"}");
        assertTrue(service.isFinishing());
    }

    private static byte[] read(String url) throws Exception {
        // This reads the whole response, for byte-for-byte comparisons.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
