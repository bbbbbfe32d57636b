package com.lanlabex.and.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lanlabex.and.activity.SubUidAdapter;
import com.lanlabex.and.data.SubUidData;
import com.lanlabex.and.Constant;
import com.lanlabex.app.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.quicksdk.entity.QGUserInfo;
import com.quicksdk.net.DataManager;
import com.quicksdk.net.HttpRequest;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;
import com.quicksdk.net.QGParameter;
import com.quicksdk.videoplay.CommitData;
import com.quicksdk.videoplay.VideoCallBack;
import com.quicksdk.videoplay.VideoData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import boxserver.BoxServer;

/**
 * The network layer against the box server's replacement, reached through the http proxy setting
 * with the app's own host: accounts, SMS codes, tokens, real name, sub-accounts, init config and
 * update download, videos and comments, an image upload, and a crash report from QGCrashHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    private Activity activity;

    /**
     * Runs once for the class: every request to the app's host then goes through the proxy setting
     * to BoxServer, as the class comment says.
     */
    @BeforeClass
    public static void startServer() {
        BoxServer.useAsProxy();
    }

    @Before
    public void setUp() {
        // Registered users, SMS codes, the one-key limit and the version or theme set by one test
        // would otherwise carry into the next.
        BoxServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records what a QGCallBack got, and on which thread. */
    private static class Reply implements QGCallBack {
        String text;
        InitData init;
        String error;
        boolean onMain;
        boolean done;

        @Override
        public void onSuccess(String data) {
            text = data;
            finish();
        }

        @Override
        public void onSuccess(InitData data) {
            init = data;
            finish();
        }

        @Override
        public void onFailed(String message) {
            error = message;
            finish();
        }

        private void finish() {
            // await(Reply) asserts this, so a callback delivered on a worker thread fails the test
            // even when its data is right.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * For text replies only: after onFailed or onSuccess(InitData), text is null and this
         * throws.
         */
        JSONObject json() throws Exception {
            return new JSONObject(text);
        }
    }

    /**
     * Unlike Reply, this does not record the thread, so video callbacks are not checked for the
     * main thread.
     */
    private static class VideoReply implements VideoCallBack {
        Object data;
        String error;
        boolean done;

        @Override
        public void onSuccess(Object obj) {
            data = obj;
            done = true;
        }

        @Override
        public void onFailed(String msg) {
            error = msg;
            done = true;
        }
    }

    /**
     * Lets one polling loop serve both reply types and any other condition given as a lambda.
     */
    private interface Done {
        boolean done();
    }

    /** Runs the main looper until the reply came (callbacks are posted there). */
    private static void await(Done done) throws InterruptedException {
        // 15 s deadline; fail() throws, so the loop cannot outlive it.
        long end = System.currentTimeMillis() + 15000;
        while (!done.done()) {
            if (System.currentTimeMillis() > end) {
                fail("no reply from the box server");
            }
            // Posted callbacks run only when the test thread idles the main looper; without this
            // the reply never arrives and the loop times out.
            ShadowLooper.idleMainLooper();
            // Gives request threads time to work; at 10 ms per round, 15 s allows about 1500
            // polls.
            Thread.sleep(10);
        }
    }

    private Reply await(Reply reply) throws InterruptedException {
        await(() -> reply.done);
        assertTrue("callback on the main thread", reply.onMain);
        return reply;
    }

    private VideoReply await(VideoReply reply) throws InterruptedException {
        await(() -> reply.done);
        return reply;
    }

    private String device() {
        return QGSdkUtils.getDeviceID(activity);
    }

    private JSONObject register(String user, String password) throws Exception {
        Reply reply = new Reply();
        NetUtil.RegisterByUser(activity, "1", device(), "", Constant.PRODUCT_ID, user, password, Constant.CHANNEL_ID, reply);
        return await(reply).json();
    }

    private JSONObject login(String user, String password) throws Exception {
        Reply reply = new Reply();
        NetUtil.loginByUserName(activity, "1", device(), "", Constant.PRODUCT_ID, user, password, Constant.CHANNEL_ID, "cps", reply);
        return await(reply).json();
    }

    @Test
    public void registerThenPasswordLoginAndAWrongPasswordIsRefused() throws Exception {
        JSONObject registered = register("player01", "abc12345");
        assertEquals("true", registered.getString("status"));
        assertEquals("player01", registered.getJSONObject("data").getString("userName"));

        // The same name is refused whatever the password.
        assertEquals("该账号已被注册", register("player01", "other123").getString("message"));

        JSONObject ok = login("player01", "abc12345");
        assertEquals("true", ok.getString("status"));
        JSONObject data = ok.getJSONObject("data");
        assertFalse(data.getString("authToken").isEmpty());
        // Login returns the uid issued at registration.
        assertEquals(registered.getJSONObject("data").getString("uid"), data.getString("uid"));

        JSONObject wrong = login("player01", "abc12346");
        assertEquals("false", wrong.getString("status"));
        assertEquals("账号或密码错误", wrong.getString("message"));

        // autoLogin accepts the issued token and refuses a made-up one
        Reply auto = new Reply();
        NetUtil.autoLogin(activity, "1", device(), data.getString("authToken"), Constant.PRODUCT_ID, Constant.CHANNEL_ID, "1", auto);
        // getString also reads a JSON boolean as "true" or "false"; Boolean.valueOf treats
        // anything but "true" (any case) as false.
        assertTrue(Boolean.valueOf(await(auto).json().getString("status")));
        Reply bad = new Reply();
        NetUtil.autoLogin(activity, "1", device(), "nosuchtoken", Constant.PRODUCT_ID, Constant.CHANNEL_ID, "1", bad);
        assertFalse(Boolean.valueOf(await(bad).json().getString("status")));
    }

    @Test
    public void smsCodesLogInAndResetThePassword() throws Exception {
        Reply send = new Reply();
        NetUtil.sendPhoneCode(activity, "1", device(), "", Constant.PRODUCT_ID, "13800138000", Constant.CHANNEL_ID, "1", send);
        assertEquals("true", await(send).json().getString("status"));
        // The code the server generated for this number; the test reads it here because no SMS is
        // sent.
        String code = BoxServer.lastSmsCode("13800138000");
        assertNotNull(code);

        // Always differs from the real code: 000000 unless the real code is 000000 itself, then
        // 111111.
        String wrongCode = code.equals("000000") ? "111111" : "000000";
        Reply wrong = new Reply();
        NetUtil.loginByPhone(activity, "1", device(), "", Constant.PRODUCT_ID, "13800138000", wrongCode, Constant.CHANNEL_ID, "cps", wrong);
        assertEquals("验证码错误或已过期", await(wrong).json().getString("message"));

        Reply login = new Reply();
        NetUtil.loginByPhone(activity, "1", device(), "", Constant.PRODUCT_ID, "13800138000", code, Constant.CHANNEL_ID, "cps", login);
        assertEquals("true", await(login).json().getString("status"));

        // a code is used once
        Reply again = new Reply();
        NetUtil.loginByPhone(activity, "1", device(), "", Constant.PRODUCT_ID, "13800138000", code, Constant.CHANNEL_ID, "cps", again);
        assertEquals("false", await(again).json().getString("status"));

        // reset (type 4): an unbound phone gets no code
        Reply unbound = new Reply();
        NetUtil.sendPhoneCode(activity, "1", device(), "", Constant.PRODUCT_ID, "13900139000", Constant.CHANNEL_ID, "4", unbound);
        assertEquals("该手机号未绑定账号", await(unbound).json().getString("message"));

        Reply send4 = new Reply();
        NetUtil.sendPhoneCode(activity, "1", device(), "", Constant.PRODUCT_ID, "13800138000", Constant.CHANNEL_ID, "4", send4);
        // Awaited only so the reset code exists before lastSmsCode is read below; the reply is not
        // checked.
        await(send4);
        Reply reset = new Reply();
        NetUtil.forgetPassword(activity, "1", device(), "", Constant.PRODUCT_ID, "13800138000",
                BoxServer.lastSmsCode("13800138000"), Constant.CHANNEL_ID, "newpass1", reset);
        assertEquals("true", await(reset).json().getString("status"));
        // The phone number works as a user name with the new password.
        assertEquals("true", login("13800138000", "newpass1").getString("status"));
    }

    @Test
    public void oneKeyLoginGivesQGUserInfoThroughDataManager() throws Exception {
        final List<Object> got = new ArrayList<>();
        // The server takes the phone number from this token; autoLogin below returns it as
        // "phone".
        String params = new QGParameter(activity).addParameter("openType", "18").addParameter("userOpenId", "0")
                .addParameter("access_token", "carrier-13700137000-x").addParameter("appid", "YOUR_APP_ID").create();
        HttpRequest<QGUserInfo> request = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo info) {
                got.add(info);
            }

            @Override
            public void onFailed(int code, String message) {
                // A failure lands in got as a "code:message" string, so the cast below throws
                // instead of passing.
                got.add(code + ":" + message);
            }
        }.addParameter(params).post().setUrl(Constant.BOX_HOST + "/v1/user/userLoginByOtherSdk");
        DataManager.getInstance().requestHttp(request, "userInfo");
        await(() -> !got.isEmpty());
        QGUserInfo info = (QGUserInfo) got.get(0);
        // The QGUserInfo carries an id and an auth token that autoLogin accepts.
        assertFalse(info.getId().isEmpty());

        Reply auto = new Reply();
        NetUtil.autoLogin(activity, "1", device(), info.getAuthtoken(), Constant.PRODUCT_ID, Constant.CHANNEL_ID, "1", auto);
        JSONObject data = await(auto).json().getJSONObject("data");
        assertEquals("13700137000", data.getString("phone"));

        // the daily limit of one-key logins per device
        BoxServer.setOneKeyDailyLimit(1);
        got.clear();
        // The login above already used the single allowed one for this device, so this identical
        // request must be refused.
        HttpRequest<QGUserInfo> second = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo info) {
                got.add(info);
            }

            @Override
            public void onFailed(int code, String message) {
                got.add(code + ":" + message);
            }
        }.addParameter(params).post().setUrl(Constant.BOX_HOST + "/v1/user/userLoginByOtherSdk");
        DataManager.getInstance().requestHttp(second, "userInfo");
        await(() -> !got.isEmpty());
        assertTrue(String.valueOf(got.get(0)), String.valueOf(got.get(0)).contains("超过限制"));
    }

    @Test
    public void realNameGatesSubAccountsShownBySubUidAdapter() throws Exception {
        register("player02", "abc12345");
        String token = login("player02", "abc12345").getJSONObject("data").getString("authToken");
        // getSubUid is given no token; the login is stored under "authToken" before it is called.
        GBUtils.saveString(activity, "authToken", token);

        Reply before = new Reply();
        NetUtil.getSubUid(activity, "1000000001", before);
        // Code 3 before real-name verification, 0 after it.
        assertEquals(3, new Gson().fromJson(await(before).text, SubUidData.class).getCode());

        Reply badId = new Reply();
        // The two ID numbers differ only in the last character; the server refuses this one and
        // accepts the next.
        NetUtil.checkRealName(activity, "1", device(), token, Constant.PRODUCT_ID, "张三", "110105194912310021", Constant.CHANNEL_ID, badId);
        assertFalse(await(badId).json().getBoolean("status"));

        Reply goodId = new Reply();
        NetUtil.checkRealName(activity, "1", device(), token, Constant.PRODUCT_ID, "张三", "11010519491231002X", Constant.CHANNEL_ID, goodId);
        assertTrue(await(goodId).json().getBoolean("status"));

        Reply after = new Reply();
        NetUtil.getSubUid(activity, "1000000001", after);
        SubUidData subUidData = new Gson().fromJson(await(after).text, SubUidData.class);
        assertEquals(0, subUidData.getCode());
        String subUid = subUidData.getData().get(0).getUid();

        GBUtils.saveString(activity, "themecolor", "#07C160");
        SubUidAdapter adapter = new SubUidAdapter(activity, "", "0", subUidData);
        // Built with a bare FrameLayout as parent and view type 0, no RecyclerView needed.
        SubUidAdapter.MiniGameVH vh = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(vh, 0);
        assertEquals("小号1", ((TextView) vh.itemView.findViewById(R.id.tv_title)).getText().toString());
        // The row carries its uid as the view tag.
        assertEquals(subUid, vh.itemView.getTag());

        Reply identify = new Reply();
        NetUtil.timmerCheckIdentify(activity, subUid, "action", identify);
        JSONObject checked = await(identify).json();
        assertEquals("0", checked.getString("code"));
        // The server echoes the "from" argument back.
        assertEquals("action", checked.getString("from"));

        Reply other = new Reply();
        NetUtil.timmerCheckIdentify(activity, "99999", "action", other);
        // A uid that does not belong to this account gets a message containing "不符".
        assertTrue(await(other).json().getString("message").contains("不符"));

        Reply game = new Reply();
        NetUtil.getGameInfo(activity, "1000000002", game);
        assertEquals(1, await(game).json().getJSONObject("data").getInt("wxLogin"));
    }

    @Test
    public void initConfigOffersTheUpdateAndTheCertAndApkDownload() throws Exception {
        // Version 200 with the focus flag set; true comes back as isFocus "1" and the number as
        // the string "200".
        BoxServer.setNewestVersion(200, "2.0.0", true, "修复问题");
        BoxServer.setTheme("FC4C29");
        Reply reply = new Reply();
        NetUtil.getUrl(activity, reply);
        InitData data = await(reply).init;
        assertNotNull(data);
        assertEquals("FC4C29", data.getAppAuthInfo().getTheme());
        assertEquals("http://api.app-host.example/share", data.getShareDomain());
        assertEquals("200", data.getMaxVersionInfo().getAppVersionNo());
        assertEquals("1", data.getMaxVersionInfo().getIsFocus());
        assertTrue(data.getMaxVersionInfo().getSize().endsWith(" Mb"));

        // The update link is fetched directly, outside NetUtil, through the same proxy.
        HttpURLConnection connection = (HttpURLConnection) new URL(data.getMaxVersionInfo().getAppLink()).openConnection();
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                apk.write(buffer, 0, n);
            }
        }
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(apk.toByteArray()))) {
            // An APK is a zip; getNextEntry() returns null for anything else, and the test then
            // fails with a NullPointerException.
            assertEquals("AndroidManifest.xml", zip.getNextEntry().getName());
        }

        Reply cert = new Reply();
        // The reply text is the file name; the same name goes to prefs under "oaidCertFile" and
        // the file under files/cert.
        NetUtil.getOaidCert(activity, data.getOaidCert().getDownloadUrl(), cert);
        assertEquals("com.lanlabex.app.cert.pem", await(cert).text);
        assertEquals("com.lanlabex.app.cert.pem", GBUtils.getString(activity, "oaidCertFile"));
        assertTrue(new File(activity.getFilesDir(), "cert/com.lanlabex.app.cert.pem").length() > 0);

        // Version 0 with empty fields means no update: appVersionNo comes back as "".
        BoxServer.setNewestVersion(0, "", false, "");
        Reply none = new Reply();
        NetUtil.getUrl(activity, none);
        assertEquals("", await(none).init.getMaxVersionInfo().getAppVersionNo());
    }

    @Test
    public void videosKeepLikesAndComments() throws Exception {
        register("player03", "abc12345");
        String token = login("player03", "abc12345").getJSONObject("data").getString("authToken");

        VideoData videos = (VideoData) await(videoList(token)).data;
        assertEquals(3, videos.getData().size());
        String id = videos.getData().get(0).getId();
        assertEquals(0, videos.getData().get(0).getIsMyLike());

        // postLike takes no callback, so the test polls the list until likeNum reaches 1.
        NetUtil.postLike(activity, "p", id, token, Constant.PRODUCT_ID);
        await(() -> {
            try {
                // The inner await runs the looper itself; InterruptedException is wrapped because
                // Done.done() cannot throw it.
                return ((VideoData) await(videoList(token)).data).getData().get(0).getLikeNum() == 1;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1, ((VideoData) await(videoList(token)).data).getData().get(0).getIsMyLike());

        VideoReply empty = new VideoReply();
        // An empty comment arrives through onFailed with the server's message.
        NetUtil.postCommit(activity, Integer.valueOf(id), token, Constant.PRODUCT_ID, "p", "", empty);
        assertEquals("评论内容不能为空", await(empty).error);

        VideoReply posted = new VideoReply();
        NetUtil.postCommit(activity, Integer.valueOf(id), token, Constant.PRODUCT_ID, "p", "真好玩", posted);
        // postCommit hands over the raw JSON string, while getCommit below hands over a parsed
        // CommitData.
        CommitData reply = JSON.parseObject((String) await(posted).data, CommitData.class);
        assertEquals("真好玩", reply.getData().get(0).getComment());
        assertEquals("player03", reply.getData().get(0).getSendNickName());

        VideoReply comments = new VideoReply();
        NetUtil.getCommit(activity, "p", id, comments);
        CommitData list = (CommitData) await(comments).data;
        assertEquals(1, list.getData().size());
        // commentNum is a string in VideoData.
        assertEquals("1", ((VideoData) await(videoList(token)).data).getData().get(0).getCommentNum());
    }

    private VideoReply videoList(String token) {
        VideoReply reply = new VideoReply();
        NetUtil.getVideo(activity, token, reply);
        return reply;
    }

    @Test
    public void pickedImagesAreUploadedAndThePageGetsTheirUrls() throws Exception {
        // A 40×40 PNG in a single color, written where a picker result would point.
        File picked = new File(activity.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff07c160);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        List<LocalMedia> selectList = new ArrayList<>();
        selectList.add(new LocalMedia(picked.getPath(), "image/png"));

        // as MainActivity.onActivityResult calls it for the picker's result (request 188)
        GBUtils.getInstance().uploadImagePath(activity, selectList, "50", "writeThread", webView);
        // The upload ends with the page being called, so the first loaded URL marks completion.
        await(() -> Shadows.shadowOf(webView).getLastLoadedUrl() != null);

        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:onNativeCallback('"));
        // The payload between "('" and "')" is Base64 of the UTF-8 JSON the page receives.
        JSONObject page = new JSONObject(new String(Base64.decode(
                url.substring(url.indexOf("('") + 2, url.lastIndexOf("')")), Base64.DEFAULT), "UTF-8"));
        assertEquals("selectImage", page.getString("action"));
        assertEquals("writeThread", page.getJSONObject("params").getString("type"));
        String stored = page.getJSONObject("params").getJSONArray("path").getString(0);
        assertTrue(stored, stored.startsWith("http://api.app-host.example/files/upload/"));

        HttpURLConnection connection = (HttpURLConnection) new URL(stored).openConnection();
        assertEquals(200, connection.getResponseCode());
        // Served as image/jpeg, although the picked file was a PNG.
        assertEquals("image/jpeg", connection.getContentType());
    }

    @Test
    public void qgCrashHandlerReportsACrash() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        // The default handler is process-wide; it is restored in finally so later tests keep their
        // own.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before initCrashHandler, so passedOn having one entry shows the crash was
        // passed on to the handler that was default at that point.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            QGCrashHandler.getInstance().initCrashHandler(activity);
            // Called directly on the test thread rather than by throwing, which would end the
            // test.
            QGCrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            await(() -> !BoxServer.crashReports().isEmpty());
            assertEquals("boom", BoxServer.crashReports().get(0).get("crashName"));
            assertTrue(BoxServer.crashReports().get(0).get("crashTarce").contains("IllegalStateException"));
            assertEquals(1, passedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void aPathTheServerDoesNotKnowGivesOnFailed() throws Exception {
        String host = Constant.BOX_HOST;
        // BOX_HOST is static and shared by every test, so the finally block puts it back even when
        // an assertion fails.
        Constant.BOX_HOST = "http://api.app-host.example/nothing";
        try {
            Reply reply = new Reply();
            NetUtil.getShareDomain(activity, reply);
            assertNull(await(reply).text);
            // onFailed gets the status as "HTTP 404" and text stays null.
            assertEquals("HTTP 404", reply.error);
        } finally {
            Constant.BOX_HOST = host;
        }
    }
}
