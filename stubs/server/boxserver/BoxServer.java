// Replacement of the box's own server (Constant.BOX_HOST, not to be had): a small HTTP server on this machine that does the server's work in memory.
package boxserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The box server's replacement. It keeps accounts, SMS codes, tokens, real-name state,
 * sub-accounts, games, videos, comments, likes, uploads and crash reports in memory and answers the
 * app's requests (NetUtil, DataManager, the update and app downloads).
 *
 * <h3>Start and point the app at it</h3>
 * {@link #start()} starts it on a free port of 127.0.0.1 (once per JVM) and returns the port.
 * {@link #useAsProxy()} sets the JVM's http.proxyHost / http.proxyPort to it and clears
 * http.nonProxyHosts, so every plain-http request of OkHttp and HttpURLConnection, to the app's
 * *.example hosts too, reaches this server in absolute form ("POST http://api.app-host.example/v1/...");
 * no code line names this machine. URLs in replies use the Host the request named. It also starts
 * WeChat's sign-in stand-in ({@link WeChatServer}) as the https proxy.
 * {@link #main} runs it alone. Tests read {@link #smsLog()} / {@link #lastSmsCode(String)} and
 * change the config with the static setters; {@link #reset()} restores the start state.
 *
 * <h3>Replies</h3>
 * JSON {"status":true|false,"code":...,"message":"...","data":...}; a refusal is status false with
 * the reason in message (HTTP 200). Parameters come form-encoded (body or query).
 *
 * <h3>Paths</h3>
 * <pre>
 * POST /v1/system/init               InitData: accountLgStatus, mainLoginType, showAliPhoneLogin,
 *                                    shareDomain, appAuthInfo.theme, oaidCert.downloadUrl,
 *                                    maxVersionInfo{appVersionNo ("" = none), appVersionName,
 *                                    appLink, size, isFocus, remark}
 * POST /v1/system/getShareDomain     {"code":"0","data":"&lt;host&gt;/share"}
 * POST /v1/system/crashReport        keeps the report
 * POST /v1/user/register             userName, password             -> data: account + authToken
 * POST /v1/user/loginByUserName      userName (or bound phone), password
 * POST /v1/user/sendPhoneCode        phone, type ("1" login, "4" reset); the code goes to the log
 * POST /v1/user/loginByPhone         phone, code (type 1); a new phone gets an account
 * POST /v1/user/forgetPassword       phone, code (type 4), password
 * POST /v1/user/autoLogin            authToken
 * POST /v1/user/userLoginByOtherSdk  openType, userOpenId, access_token, deviceId -> data.userInfo
 *                                    {id, authtoken}; openType 18 (carrier one-key): the phone is
 *                                    the 11-digit number inside the token (else the token keys the
 *                                    account), and a device may do it oneKeyDailyLimit times a day
 * POST /v1/user/checkRealName        authToken, realName, idCard (18 chars, GB 11643 check digit)
 * POST /v1/user/checkIdentify        authToken, uid, from -> {"code":"0" may play,...,"from"}
 * POST /v1/user/getSubUid            authToken, appId -> {"code":0|1 none|3 real name first,
 *                                    "data":[{uid,nickName}]}
 * POST /v1/game/getGameInfo          appId -> data {appId, name, wxLogin}
 * POST /v1/video/getVideo            authToken -> data [{id, auther, autherIcon, videoSrc, poster,
 *                                    notes, likeNum, commentNum, isMyLike}]
 * POST /v1/video/getCommit           videoId -> data [{autherIcon, comment, sendNickName}] newest first
 * POST /v1/video/postCommit          videoId, authToken, content -> data[0] is the new comment
 * POST /v1/video/postLike, unLike    videoId, authToken
 * POST /v1/upload/image (/v1/upload/*) multipart file part(s) -> data.url, served back
 * GET  /files/upload/&lt;name&gt;          an upload
 * GET  /files/apk/&lt;name&gt;.apk          an APK-like zip (update, app downloads)
 * GET  /files/cert/&lt;name&gt;            the OAID cert (PEM text)
 * GET  /files/img/&lt;name&gt;.png          a generated picture (avatars, posters)
 * GET  /files/video/&lt;name&gt;.mp4        a video file placeholder
 * GET  /share?appid=&amp;uid=           share landing page
 * GET  /app/agreement?type=1|2       user agreement / privacy policy page
 * </pre>
 */
public final class BoxServer {

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long CODE_TTL_MS = 5 * 60 * 1000;

    private static HttpServer server;

    // ---------------- config ----------------
    private static int accountLgStatus;
    private static int mainLoginType;
    private static boolean showAliPhoneLogin;
    private static String theme;
    private static String newestVersionNo;
    private static String newestVersionName;
    private static boolean newestForced;
    private static String newestRemark;
    private static int oneKeyDailyLimit;

    // ---------------- data ----------------
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final List<String> smsLog = new ArrayList<>();
    private static final Map<String, List<String[]>> subUids = new HashMap<>();
    private static final Map<String, Game> games = new LinkedHashMap<>();
    private static final List<Video> videos = new ArrayList<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, byte[]> apks = new HashMap<>();
    private static final Map<String, Integer> oneKeyCounts = new HashMap<>();
    private static final List<Map<String, String>> crashReports = new ArrayList<>();
    private static int nextUid;
    private static int nextUpload;

    static {
        reset();
    }

    private BoxServer() {
    }

    // ======================================================================
    // start, proxy, config
    // ======================================================================

    /**
     * Starts the server once per JVM on 127.0.0.1 and returns its port.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            server.createContext("/", BoxServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "box-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            log("box server listening on 127.0.0.1:" + port());
        }
        return port();
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /**
     * Starts the server and makes it the JVM's http proxy, so the app's *.example hosts reach it.
     * Returns the port.
     */
    public static synchronized int useAsProxy() {
        WeChatServer.useAsProxy();
        int port = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Back to the start state: default config, no accounts, the seed games and videos.
     */
    public static synchronized void reset() {
        accountLgStatus = 0;
        mainLoginType = 1;
        showAliPhoneLogin = true;
        theme = "07C160";
        newestVersionNo = "";
        newestVersionName = "";
        newestForced = false;
        newestRemark = "";
        oneKeyDailyLimit = 5;
        users.clear();
        tokens.clear();
        codes.clear();
        smsLog.clear();
        subUids.clear();
        games.clear();
        videos.clear();
        uploads.clear();
        oneKeyCounts.clear();
        crashReports.clear();
        nextUid = 10001;
        nextUpload = 1;
        addGame("1000000001", "方块消除", false);
        addGame("1000000002", "星际探险", true);
        addGame("1000000003", "开心农场", false);
        addVideo("盒子官方", "新游上线，快来体验");
        addVideo("游戏达人", "三分钟通关技巧");
        addVideo("萌新玩家", "第一次玩就上瘾了");
    }

    /**
     * The newest app version the init config offers; versionNo 0 means none.
     */
    public static synchronized void setNewestVersion(int versionNo, String versionName, boolean forced, String remark) {
        newestVersionNo = versionNo > 0 ? String.valueOf(versionNo) : "";
        newestVersionName = versionName;
        newestForced = forced;
        newestRemark = remark;
    }

    public static synchronized void setLoginConfig(int accountLgStatus, int mainLoginType, boolean showAliPhoneLogin) {
        BoxServer.accountLgStatus = accountLgStatus;
        BoxServer.mainLoginType = mainLoginType;
        BoxServer.showAliPhoneLogin = showAliPhoneLogin;
    }

    /**
     * One of 1CC1FA, 6633CC, 07C160, 404A4C, FC4C29, FF7E0C.
     */
    public static synchronized void setTheme(String theme) {
        BoxServer.theme = theme;
    }

    public static synchronized void setOneKeyDailyLimit(int limit) {
        oneKeyDailyLimit = limit;
    }

    public static synchronized void addGame(String appId, String name, boolean wxLogin) {
        games.put(appId, new Game(appId, name, wxLogin));
    }

    /**
     * Every SMS the server sent, as logged.
     */
    public static synchronized List<String> smsLog() {
        return new ArrayList<>(smsLog);
    }

    /**
     * The code of the last SMS sent to phone, or null.
     */
    public static synchronized String lastSmsCode(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            String line = smsLog.get(i);
            if (line.startsWith("[SMS] to " + phone + ":")) {
                return line.replaceAll(".*验证码是(\\d{6}).*", "$1");
            }
        }
        return null;
    }

    public static synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashReports);
    }

    public static void main(String[] args) throws Exception {
        int port = start();
        System.out.println("box server on 127.0.0.1:" + port
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + " -Dhttp.nonProxyHosts=)");
        Thread.currentThread().join();
    }

    // ======================================================================
    // HTTP
    // ======================================================================

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            List<Part> parts = new ArrayList<>();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parts = parseMultipart(body, contentType);
                for (Part part : parts) {
                    if (part.fileName == null) {
                        params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                    }
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }

            if (path.startsWith("/files/")) {
                serveFile(exchange, path);
            } else if (path.equals("/share") || path.equals("/app/agreement")) {
                String html = path.equals("/share") ? sharePage(params) : agreementPage(params);
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject reply;
                synchronized (BoxServer.class) {
                    reply = api(path, params, parts, base);
                }
                if (reply == null) {
                    reply = fail(404, "not found: " + path);
                    sendJson(exchange, 404, reply);
                } else {
                    sendJson(exchange, 200, reply);
                }
                log(exchange.getRequestMethod() + " " + path + " -> " + reply.get("status") + " "
                        + (reply.has("message") ? reply.get("message").getAsString() : ""));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, fail(500, e.toString()));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject api(String path, Map<String, String> p, List<Part> parts, String base) {
        switch (path) {
            case "/v1/system/init":
                return ok("", initData(base));
            case "/v1/system/getShareDomain": {
                JsonObject reply = ok("", null);
                reply.addProperty("code", "0");
                reply.addProperty("data", base + "/share");
                return reply;
            }
            case "/v1/system/crashReport":
                crashReports.add(new HashMap<>(p));
                return ok("", null);
            case "/v1/user/register":
                return register(p, base);
            case "/v1/user/loginByUserName":
                return loginByUserName(p, base);
            case "/v1/user/sendPhoneCode":
                return sendPhoneCode(p);
            case "/v1/user/loginByPhone":
                return loginByPhone(p, base);
            case "/v1/user/forgetPassword":
                return forgetPassword(p);
            case "/v1/user/autoLogin": {
                User user = userOf(p.get("authToken"));
                if (user == null) {
                    return fail(1, "登录已失效，请重新登录");
                }
                return ok("登录成功", accountData(user, p.get("authToken"), base));
            }
            case "/v1/user/userLoginByOtherSdk":
                return loginByOtherSdk(p, base);
            case "/v1/user/checkRealName":
                return checkRealName(p);
            case "/v1/user/checkIdentify":
                return checkIdentify(p);
            case "/v1/user/getSubUid":
                return getSubUid(p);
            case "/v1/game/getGameInfo": {
                Game game = games.get(p.get("appId"));
                if (game == null) {
                    return fail(1, "游戏不存在");
                }
                JsonObject data = new JsonObject();
                data.addProperty("appId", game.appId);
                data.addProperty("name", game.name);
                data.addProperty("wxLogin", game.wxLogin ? 1 : 0);
                return ok("", data);
            }
            case "/v1/video/getVideo":
                return getVideo(p, base);
            case "/v1/video/getCommit": {
                Video video = videoOf(p.get("videoId"));
                if (video == null) {
                    return fail(1, "视频不存在");
                }
                return ok("", comments(video));
            }
            case "/v1/video/postCommit":
                return postCommit(p, base);
            case "/v1/video/postLike":
            case "/v1/video/unLike": {
                User user = userOf(p.get("authToken"));
                Video video = videoOf(p.get("videoId"));
                if (user == null) {
                    return fail(1, "请先登录");
                }
                if (video == null) {
                    return fail(2, "视频不存在");
                }
                if (path.endsWith("postLike")) {
                    video.likes.add(user.uid);
                } else {
                    video.likes.remove(user.uid);
                }
                JsonObject data = new JsonObject();
                data.addProperty("likeNum", video.likes.size());
                return ok("", data);
            }
            default:
                if (path.startsWith("/v1/upload/")) {
                    return upload(parts, p, base);
                }
                return null;
        }
    }

    // ======================================================================
    // accounts
    // ======================================================================

    private static JsonObject register(Map<String, String> p, String base) {
        String userName = p.getOrDefault("userName", "");
        String password = p.getOrDefault("password", "");
        if (!userName.matches("[A-Za-z0-9_]{6,20}")) {
            return fail(1, "账号需为6-20位字母或数字");
        }
        if (password.length() < 6 || password.length() > 20) {
            return fail(2, "密码需为6-20位");
        }
        if (findUser(userName) != null) {
            return fail(3, "该账号已被注册");
        }
        User user = newUser(userName, null);
        user.passwordHash = hash(user.uid, password);
        return ok("注册成功", accountData(user, newToken(user), base));
    }

    private static JsonObject loginByUserName(Map<String, String> p, String base) {
        User user = findUser(p.getOrDefault("userName", ""));
        if (user == null || user.passwordHash == null
                || !user.passwordHash.equals(hash(user.uid, p.getOrDefault("password", "")))) {
            return fail(1, "账号或密码错误");
        }
        return ok("登录成功", accountData(user, newToken(user), base));
    }

    private static JsonObject sendPhoneCode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String type = p.getOrDefault("type", "");
        if (!phone.matches("1\\d{10}")) {
            return fail(1, "手机号格式不正确");
        }
        if (!type.equals("1") && !type.equals("4")) {
            return fail(2, "验证码类型错误");
        }
        if (type.equals("4") && findUser(phone) == null) {
            return fail(3, "该手机号未绑定账号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone + "|" + type, new Code(code, System.currentTimeMillis() + CODE_TTL_MS));
        String sms = "[SMS] to " + phone + ": 您的验证码是" + code + "，5分钟内有效 (type " + type + ")";
        smsLog.add(sms);
        log(sms);
        return ok("验证码已发送", null);
    }

    /**
     * True when code is the live code of phone and type; a code is used once.
     */
    private static boolean takeCode(String phone, String type, String code) {
        Code sent = codes.get(phone + "|" + type);
        if (sent == null || sent.expiresAt < System.currentTimeMillis() || !sent.code.equals(code)) {
            return false;
        }
        codes.remove(phone + "|" + type);
        return true;
    }

    private static JsonObject loginByPhone(Map<String, String> p, String base) {
        String phone = p.getOrDefault("phone", "");
        if (!takeCode(phone, "1", p.getOrDefault("code", ""))) {
            return fail(1, "验证码错误或已过期");
        }
        User user = findUser(phone);
        if (user == null) {
            user = newUser(phone, phone);
        }
        return ok("登录成功", accountData(user, newToken(user), base));
    }

    private static JsonObject forgetPassword(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String password = p.getOrDefault("password", "");
        if (password.length() < 6 || password.length() > 20) {
            return fail(2, "密码需为6-20位");
        }
        if (!takeCode(phone, "4", p.getOrDefault("code", ""))) {
            return fail(1, "验证码错误或已过期");
        }
        User user = findUser(phone);
        if (user == null) {
            return fail(3, "该手机号未绑定账号");
        }
        user.passwordHash = hash(user.uid, password);
        return ok("密码修改成功", null);
    }

    private static JsonObject loginByOtherSdk(Map<String, String> p, String base) {
        String openType = p.getOrDefault("openType", "");
        String accessToken = p.getOrDefault("access_token", "");
        String openId = p.getOrDefault("userOpenId", "");
        if (accessToken.isEmpty()) {
            return fail(1, "access_token不能为空");
        }
        User user;
        if (openType.equals("18")) {
            String day = LocalDate.now() + "|" + p.getOrDefault("deviceId", "");
            int count = oneKeyCounts.getOrDefault(day, 0);
            if (count >= oneKeyDailyLimit) {
                return fail(2, "今日一键登录次数超过限制");
            }
            oneKeyCounts.put(day, count + 1);
            String phone = accessToken.replaceAll(".*?(1\\d{10}).*", "$1");
            String key = phone.matches("1\\d{10}") ? phone : "18:" + accessToken;
            user = findUser(key);
            if (user == null) {
                user = newUser(key, phone.matches("1\\d{10}") ? phone : null);
            }
        } else {
            String key = openType + ":" + (openId.isEmpty() || openId.equals("0") ? accessToken : openId);
            user = findUser(key);
            if (user == null) {
                user = newUser(key, null);
            }
        }
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("id", user.uid);
        userInfo.addProperty("userName", user.userName);
        userInfo.addProperty("authtoken", newToken(user));
        JsonObject data = new JsonObject();
        data.add("userInfo", userInfo);
        return ok("登录成功", data);
    }

    private static JsonObject checkRealName(Map<String, String> p) {
        User user = userOf(p.get("authToken"));
        if (user == null) {
            return fail(1, "登录已失效，请重新登录");
        }
        String name = p.getOrDefault("realName", "").trim();
        String idCard = p.getOrDefault("idCard", "").trim().toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return fail(2, "请输入正确的姓名");
        }
        if (birthDate(idCard) == null) {
            return fail(3, "身份证号码不正确");
        }
        user.realName = name;
        user.idCard = idCard;
        return ok("实名认证成功", null);
    }

    /**
     * The birth date of a valid 18-character ID number (GB 11643 check digit), else null.
     */
    static LocalDate birthDate(String idCard) {
        if (!idCard.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != idCard.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) || birth.getYear() < 1900 ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static JsonObject checkIdentify(Map<String, String> p) {
        String from = p.getOrDefault("from", "");
        User user = userOf(p.get("authToken"));
        String code;
        String message;
        if (user == null) {
            code = "1";
            message = "authToken已失效，请重新登录";
        } else if (!owns(user, p.getOrDefault("uid", ""))) {
            code = "2";
            message = "小号与账号信息不符";
        } else if (user.idCard == null) {
            code = "3";
            message = "根据国家规定，进入游戏前需完成实名认证";
        } else if (birthDate(user.idCard).plusYears(18).isAfter(LocalDate.now()) && !minorMayPlay(LocalDateTime.now())) {
            code = "4";
            message = "根据国家规定，未成年人仅可在周五、周六、周日20时至21时进行游戏";
        } else {
            code = "0";
            message = "";
        }
        JsonObject reply = ok(message, null);
        reply.addProperty("code", code);
        reply.addProperty("from", from);
        return reply;
    }

    static boolean minorMayPlay(LocalDateTime now) {
        DayOfWeek day = now.getDayOfWeek();
        boolean weekend = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        return weekend && now.getHour() == 20;
    }

    private static boolean owns(User user, String uid) {
        if (user.uid.equals(uid)) {
            return true;
        }
        for (Map.Entry<String, List<String[]>> entry : subUids.entrySet()) {
            if (entry.getKey().startsWith(user.uid + "|")) {
                for (String[] sub : entry.getValue()) {
                    if (sub[0].equals(uid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A user's first request for a known game opens one sub-account there.
     */
    private static JsonObject getSubUid(Map<String, String> p) {
        User user = userOf(p.get("authToken"));
        String appId = p.getOrDefault("appId", "");
        JsonObject reply;
        if (user == null) {
            reply = fail(1, "请先登录");
        } else if (!games.containsKey(appId)) {
            reply = fail(1, "该游戏暂无小号");
        } else if (user.idCard == null) {
            reply = fail(3, "根据国家规定，进入游戏前需完成实名认证");
        } else {
            List<String[]> subs = subUids.computeIfAbsent(user.uid + "|" + appId, k -> new ArrayList<>());
            if (subs.isEmpty()) {
                subs.add(new String[]{user.uid + "-" + appId.substring(Math.max(0, appId.length() - 4)) + "-1", "小号1"});
            }
            JsonArray data = new JsonArray();
            for (String[] sub : subs) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", sub[0]);
                item.addProperty("nickName", sub[1]);
                data.add(item);
            }
            reply = ok("", data);
            reply.addProperty("code", 0);
        }
        return reply;
    }

    private static User newUser(String userName, String phone) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.userName = userName;
        user.phone = phone;
        user.nickName = phone != null ? "用户" + phone.substring(7) : userName.contains(":") ? "用户" + user.uid : userName;
        users.put(user.uid, user);
        return user;
    }

    /**
     * By account name or bound phone.
     */
    private static User findUser(String nameOrPhone) {
        for (User user : users.values()) {
            if (user.userName.equals(nameOrPhone) || nameOrPhone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private static User userOf(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    private static String newToken(User user) {
        String token = randomToken();
        tokens.put(token, user.uid);
        return token;
    }

    /** 32 random hex digits. */
    static String randomToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static JsonObject accountData(User user, String token, String base) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("userName", user.userName);
        data.addProperty("nickName", user.nickName);
        data.addProperty("phone", user.phone == null ? "" : user.phone);
        data.addProperty("avatar", base + "/files/img/avatar-" + user.uid + ".png");
        data.addProperty("isRealName", user.idCard == null ? 0 : 1);
        data.addProperty("authToken", token);
        return data;
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ======================================================================
    // init config, videos, uploads
    // ======================================================================

    private static JsonObject initData(String base) {
        JsonObject data = new JsonObject();
        data.addProperty("accountLgStatus", accountLgStatus);
        data.addProperty("mainLoginType", mainLoginType);
        data.addProperty("showAliPhoneLogin", showAliPhoneLogin);
        data.addProperty("shareDomain", base + "/share");
        JsonObject appAuthInfo = new JsonObject();
        appAuthInfo.addProperty("theme", theme);
        data.add("appAuthInfo", appAuthInfo);
        JsonObject oaidCert = new JsonObject();
        oaidCert.addProperty("downloadUrl", base + "/files/cert/com.lanlabex.app.cert.pem");
        data.add("oaidCert", oaidCert);
        JsonObject version = new JsonObject();
        version.addProperty("appVersionNo", newestVersionNo);
        version.addProperty("appVersionName", newestVersionName);
        if (newestVersionNo.isEmpty()) {
            version.addProperty("appLink", "");
            version.addProperty("size", "");
        } else {
            String name = "lanlabex_v" + newestVersionNo + ".apk";
            version.addProperty("appLink", base + "/files/apk/" + name);
            version.addProperty("size", String.format("%.1f Mb", apk(name).length / 1048576.0));
        }
        version.addProperty("isFocus", newestForced ? "1" : "0");
        version.addProperty("remark", newestRemark);
        data.add("maxVersionInfo", version);
        return data;
    }

    private static void addVideo(String auther, String notes) {
        Video video = new Video();
        video.id = String.valueOf(videos.size() + 1);
        video.auther = auther;
        video.notes = notes;
        videos.add(video);
    }

    private static Video videoOf(String id) {
        for (Video video : videos) {
            if (video.id.equals(id)) {
                return video;
            }
        }
        return null;
    }

    private static JsonObject getVideo(Map<String, String> p, String base) {
        User user = userOf(p.get("authToken"));
        JsonArray data = new JsonArray();
        for (Video video : videos) {
            JsonObject item = new JsonObject();
            item.addProperty("id", video.id);
            item.addProperty("auther", video.auther);
            item.addProperty("autherIcon", base + "/files/img/auther-" + video.id + ".png");
            item.addProperty("videoSrc", base + "/files/video/" + video.id + ".mp4");
            item.addProperty("poster", base + "/files/img/poster-" + video.id + ".png");
            item.addProperty("notes", video.notes);
            item.addProperty("likeNum", video.likes.size());
            item.addProperty("commentNum", String.valueOf(video.comments.size()));
            item.addProperty("isMyLike", user != null && video.likes.contains(user.uid) ? 1 : 0);
            data.add(item);
        }
        return ok("", data);
    }

    private static JsonArray comments(Video video) {
        JsonArray data = new JsonArray();
        for (String[] comment : video.comments) {
            JsonObject item = new JsonObject();
            item.addProperty("autherIcon", comment[0]);
            item.addProperty("comment", comment[1]);
            item.addProperty("sendNickName", comment[2]);
            data.add(item);
        }
        return data;
    }

    private static JsonObject postCommit(Map<String, String> p, String base) {
        User user = userOf(p.get("authToken"));
        Video video = videoOf(p.get("videoId"));
        String content = p.getOrDefault("content", "").trim();
        if (user == null) {
            return fail(1, "请先登录");
        }
        if (video == null) {
            return fail(2, "视频不存在");
        }
        if (content.isEmpty()) {
            return fail(3, "评论内容不能为空");
        }
        video.comments.add(0, new String[]{base + "/files/img/avatar-" + user.uid + ".png", content, user.nickName});
        return ok("评论成功", comments(video));
    }

    private static JsonObject upload(List<Part> parts, Map<String, String> p, String base) {
        String url = null;
        for (Part part : parts) {
            if (part.fileName != null) {
                String name = (nextUpload++) + "-" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(name, part.data);
                url = base + "/files/upload/" + name;
                log("upload kept: " + name + " (" + part.data.length + " bytes, type " + p.get("type") + ")");
            }
        }
        if (url == null) {
            return fail(1, "没有文件");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return ok("上传成功", data);
    }

    // ======================================================================
    // files and pages
    // ======================================================================

    private static void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes = null;
        String type = "application/octet-stream";
        synchronized (BoxServer.class) {
            if (path.startsWith("/files/upload/")) {
                bytes = uploads.get(name);
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : type;
            } else if (path.startsWith("/files/apk/") && name.endsWith(".apk")) {
                bytes = apk(name);
                type = "application/vnd.android.package-archive";
            }
        }
        if (path.startsWith("/files/cert/")) {
            bytes = cert(name).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.startsWith("/files/img/") && name.endsWith(".png")) {
            bytes = png(name);
            type = "image/png";
        } else if (path.startsWith("/files/video/") && name.endsWith(".mp4")) {
            bytes = mp4(name);
            type = "video/mp4";
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, bytes);
        }
        log("GET " + path + " -> " + (bytes == null ? 404 : bytes.length + " bytes"));
    }

    /**
     * An APK-like zip: a manifest text, a dex-sized blob and the name; the same bytes every time
     * for the same name.
     */
    private static byte[] apk(String name) {
        byte[] cached = apks.get(name);
        if (cached != null) {
            return cached;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.lanlabex.app\" file=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                byte[] dex = new byte[1258291];
                new Random(name.hashCode()).nextBytes(dex);
                ZipEntry entry = new ZipEntry("classes.dex");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(dex.length);
                CRC32 crc = new CRC32();
                crc.update(dex);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(dex);
                zip.closeEntry();
            }
            cached = out.toByteArray();
            apks.put(name, cached);
            return cached;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String cert(String name) {
        byte[] body = new byte[600];
        new Random(name.hashCode()).nextBytes(body);
        String b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.UTF_8)).encodeToString(body);
        return "-----BEGIN CERTIFICATE-----\n" + b64 + "\n-----END CERTIFICATE-----\n";
    }

    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /**
     * Not a playable video: an ISO-BMFF ftyp box and an empty mdat, enough for a download.
     */
    private static byte[] mp4(String name) {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
    }

    private static String sharePage(Map<String, String> p) {
        Game game;
        synchronized (BoxServer.class) {
            game = games.get(p.getOrDefault("appid", ""));
        }
        String title = game != null ? game.name : "游戏盒子";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1><p>好友 " + escape(p.getOrDefault("uid", ""))
                + " 邀请你一起玩</p><p>appid: " + escape(p.getOrDefault("appid", "")) + "</p></body></html>";
    }

    private static String agreementPage(Map<String, String> p) {
        String title = "2".equals(p.get("type")) ? "隐私政策" : "用户协议";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + title + "正文。</p></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ======================================================================
    // plumbing
    // ======================================================================

    private static JsonObject ok(String message, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("code", 0);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", GSON.toJsonTree(data));
        }
        return reply;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                }
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String line, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void log(String line) {
        System.out.println("[box] " + line);
    }

    private static class User {
        String uid;
        String userName;
        String phone;
        String nickName;
        String passwordHash;
        String realName;
        String idCard;
    }

    private static class Code {
        final String code;
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private static class Game {
        final String appId;
        final String name;
        final boolean wxLogin;

        Game(String appId, String name, boolean wxLogin) {
            this.appId = appId;
            this.name = name;
            this.wxLogin = wxLogin;
        }
    }

    private static class Video {
        String id;
        String auther;
        String notes;
        final Set<String> likes = new LinkedHashSet<>();
        /**
         * {autherIcon, comment, sendNickName}, newest first.
         */
        final List<String[]> comments = new ArrayList<>();
    }

    private static class Part {
        String name;
        String fileName;
        byte[] data;
    }
}
