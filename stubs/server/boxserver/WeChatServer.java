// Stand-in for WeChat's sign-in server (api.weixin.qq.com, a sign-in service not to be had): a small https proxy on this machine that answers its OAuth paths.
package boxserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * WeChat's sign-in server, plain. {@link #useAsProxy()} (called by {@link BoxServer#useAsProxy()})
 * makes a certificate for api.weixin.qq.com with the JDK's keytool, has this JVM trust it
 * (javax.net.ssl.trustStore, the default SSL context and HttpsURLConnection's factory), listens on a
 * free port of 127.0.0.1 and sets https.proxyHost / https.proxyPort to it. A CONNECT to
 * api.weixin.qq.com:443 is answered here over TLS; any other host is refused.
 * {@link #authorize(String, String)} is the WeChat app's side: the user agrees and the app gets a code.
 * <pre>
 * GET /sns/oauth2/access_token?appid&amp;secret&amp;code  -> access_token, expires_in, refresh_token, openid, scope
 * GET /sns/oauth2/refresh_token?appid&amp;refresh_token -> a new access_token for that refresh token
 * GET /sns/userinfo?access_token&amp;openid               -> openid, nickname, headimgurl
 * a refusal: {"errcode":N,"errmsg":"..."}
 * </pre>
 * The same appid and user give the same openid; a code holds for the appid it was given for.
 */
public final class WeChatServer {

    private static final String HOST = "api.weixin.qq.com";
    private static final String PASSWORD = "wechat";
    private static final Gson GSON = new Gson();

    private static ServerSocket proxy;
    private static SSLContext tls;
    /** code -> {appid, user}; refresh token -> {appid, openid}; access token -> openid; openid -> user. */
    private static final Map<String, String[]> codes = new HashMap<>();
    private static final Map<String, String[]> refreshTokens = new HashMap<>();
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String> users = new HashMap<>();

    private WeChatServer() {
    }

    /** Starts it once per JVM and makes it the JVM's https proxy; returns its port. */
    public static synchronized int useAsProxy() {
        if (proxy == null) {
            try {
                trustOwnCertificate();
                proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (Exception e) {
                throw new IllegalStateException("WeChat stand-in cannot start", e);
            }
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = proxy.accept();
                        new Thread(() -> serve(socket), "wechat-server").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "wechat-proxy");
            accept.setDaemon(true);
            accept.start();
            log("listening on 127.0.0.1:" + proxy.getLocalPort() + " as the https proxy for " + HOST);
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        return proxy.getLocalPort();
    }

    /** The WeChat app's side: the user agrees to sign in to the app with this appid; the code it gets. */
    public static synchronized String authorize(String appId, String user) {
        String code = BoxServer.randomToken();
        codes.put(code, new String[]{appId, user});
        return code;
    }

    /** A keystore with a new key and certificate for the host (keytool), trusted by this JVM from now. */
    private static void trustOwnCertificate() throws Exception {
        File keys = new File(Files.createTempDirectory("wechat-tls").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys.toPath())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // clients: a trust manager made from now on (OkHttp makes its own) reads the trust store
        // properties; the default context and HttpsURLConnection's factory trust it too
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keyStore);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** One client connection: CONNECT to the host, then one request over TLS. */
    private static void serve(Socket socket) {
        try (Socket raw = socket) {
            InputStream in = raw.getInputStream();
            String[] connect = readHead(in).split(" ");
            OutputStream out = raw.getOutputStream();
            if (connect.length < 2 || !"CONNECT".equals(connect[0]) || !(HOST + ":443").equals(connect[1])) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(raw, HOST, 443, true)) {
                secure.setUseClientMode(false);
                String[] request = readHead(secure.getInputStream()).split(" ");
                String body = request.length < 2 ? null : answer(URI.create(request[1]));
                String status = body == null ? "404 Not Found" : "200 OK";
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                OutputStream secureOut = secure.getOutputStream();
                secureOut.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                secureOut.write(bytes);
                secureOut.flush();
                log("GET " + (request.length < 2 ? "?" : request[1].replaceAll("\\?.*", "")) + " -> " + body);
            }
        } catch (IOException e) {
            log("connection ended: " + e);
        }
    }

    /** The reply to a path, or null for an unknown path. */
    static synchronized String answer(URI uri) {
        Map<String, String> query = new HashMap<>();
        BoxServer.parseForm(uri.getRawQuery(), query);
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (uri.getPath()) {
            case "/sns/oauth2/access_token": {
                // A code stays valid after use and never expires in this stub, while WeChat
                // accepts a code only once and drops it after five minutes.
                String[] granted = codes.get(query.getOrDefault("code", ""));
                // Only the appid is compared; the secret and grant_type are ignored, while WeChat
                // refuses a wrong secret.
                if (granted == null || !granted[0].equals(query.get("appid"))) {
                    return error(40029, "invalid code");
                }
                String openId = openId(granted[0], granted[1]);
                users.put(openId, granted[1]);
                String refreshToken = BoxServer.randomToken();
                refreshTokens.put(refreshToken, new String[]{granted[0], openId});
                return tokens(reply, openId, refreshToken);
            }
            case "/sns/oauth2/refresh_token": {
                String[] refresh = refreshTokens.get(query.getOrDefault("refresh_token", ""));
                if (refresh == null || !refresh[0].equals(query.get("appid"))) {
                    return error(40030, "invalid refresh_token");
                }
                return tokens(reply, refresh[1], query.get("refresh_token"));
            }
            case "/sns/userinfo": {
                String openId = accessTokens.get(query.getOrDefault("access_token", ""));
                if (openId == null) {
                    return error(40001, "invalid credential, access_token is invalid");
                }
                if (!openId.equals(query.get("openid"))) {
                    return error(40003, "invalid openid");
                }
                // This reply carries only openid, nickname and headimgurl; WeChat's also has sex,
                // province, city, country and privilege.
                reply.put("openid", openId);
                reply.put("nickname", users.get(openId));
                reply.put("headimgurl", "http://wx-head.example/files/img/" + openId + ".png");
                return GSON.toJson(reply);
            }
            default:
                return null;
        }
    }

    private static String tokens(Map<String, Object> reply, String openId, String refreshToken) {
        String accessToken = BoxServer.randomToken();
        // Access tokens here never expire, though the reply says expires_in 7200; WeChat's stop
        // working after that many seconds.
        accessTokens.put(accessToken, openId);
        reply.put("access_token", accessToken);
        reply.put("expires_in", 7200);
        reply.put("refresh_token", refreshToken);
        reply.put("openid", openId);
        reply.put("scope", "snsapi_userinfo");
        return GSON.toJson(reply);
    }

    private static String error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", code);
        reply.put("errmsg", message);
        return GSON.toJson(reply);
    }

    /** The user's id for one app: the same appid and user always give the same one. */
    private static String openId(String appId, String user) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((appId + "\n" + user).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("o");
            for (int i = 0; i < 13; i++) {
                id.append(String.format("%02x", digest[i]));
            }
            return id.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first line of a request head; the header lines after it are read and dropped. */
    private static String readHead(InputStream in) throws IOException {
        String first = readLine(in);
        while (!readLine(in).isEmpty()) {
            // headers: none is needed
        }
        return first;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private static void log(String line) {
        System.out.println("[wechat] " + line);
    }
}
