package com.lanlabex.and.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlabex.and.Constant;
import com.luck.picture.lib.entity.LocalMedia;
import com.quicksdk.net.DataManager;
import com.quicksdk.net.HttpRequest;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;
import com.quicksdk.net.QGParameter;
import com.quicksdk.videoplay.CommitData;
import com.quicksdk.videoplay.VideoCallBack;
import com.quicksdk.videoplay.VideoData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The box server's API (Constant.BOX_HOST + /v1/...). Every call is a form POST built with
 * QGParameter and sent through DataManager; the callbacks run on the main thread.
 * <p>
 * QGCallBack.onSuccess(String) gets the server's reply text, {"status":...,"message":...,"data":...}
 * (the callers read status themselves); onFailed(String) means no reply could be had. VideoCallBack
 * gets the parsed reply on status true and the server's message on status false.
 */
public class NetUtil {

    private static final String TAG = "NetUtil";

    /**
     * Init config: login types, share domain, theme, OAID cert and the newest app version.
     */
    public static void getUrl(Context context, final QGCallBack callBack) {
        // The reply is parsed into InitData. On failure only the message is passed on; the code is
        // dropped.
        HttpRequest<InitData> request = new HttpRequest<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String message) {
                callBack.onFailed(message);
            }
        };
        // Only the common fields of QGParameter are sent.
        request.addParameter(new QGParameter(context).create()).post().setUrl(Constant.BOX_HOST + "/v1/system/init");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * Downloads the OAID cert to files/cert/&lt;last path segment of url&gt; and saves that name as
     * "oaidCertFile", where MiitHelper reads it. onSuccess gets the file name.
     */
    public static void getOaidCert(final Context context, String url, final QGCallBack callBack) {
        // Example: ".../cert/abc.pem" gives "abc.pem". A url without "/" keeps the whole url. One
        // ending in "/" gives an empty name, so the write below fails and onFailed is called.
        final String fileName = url.substring(url.lastIndexOf("/") + 1);
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String cert) {
                File dir = new File(context.getFilesDir(), "cert");
                // The result of mkdirs is not checked; a dir that is still missing shows up as the
                // IOException below.
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    // Written as UTF-8, replacing any earlier file of the same name.
                    out.write(cert.getBytes("UTF-8"));
                } catch (IOException e) {
                    callBack.onFailed(e.toString());
                    return;
                }
                // The name is saved only after a complete write, and onSuccess comes last.
                GBUtils.saveString(context, "oaidCertFile", fileName);
                callBack.onSuccess(fileName);
            }

            @Override
            public void onFailed(int code, String message) {
                callBack.onFailed(message);
            }
        };
        // No post() call and no parameters here, unlike the box calls; the url is used exactly as
        // given.
        request.setUrl(url);
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * Account (or bound phone) and password. data: the account with its authToken.
     */
    public static void loginByUserName(Context context, String manageUid, String deviceId, String authToken,
                                       String productId, String userName, String password, String channelId,
                                       String cpsId, QGCallBack callBack) {
        // The common fields come first, then the login-specific ones.
        QGParameter parameter = common(context, manageUid, deviceId, authToken, productId, channelId)
                .addParameter("userName", userName)
                .addParameter("password", password)
                .addParameter("cpsId", cpsId);
        // The reply text is passed on unchecked; the caller reads status and data itself.
        send("/v1/user/loginByUserName", parameter, callBack);
    }

    /**
     * Phone and the SMS code of type "1"; an unknown phone gets a new account.
     */
    public static void loginByPhone(Context context, String manageUid, String deviceId, String authToken,
                                    String productId, String phone, String code, String channelId,
                                    String cpsId, QGCallBack callBack) {
        QGParameter parameter = common(context, manageUid, deviceId, authToken, productId, channelId)
                .addParameter("phone", phone)
                .addParameter("code", code)
                .addParameter("cpsId", cpsId);
        send("/v1/user/loginByPhone", parameter, callBack);
    }

    /**
     * Sends an SMS code; type "1" for login, "4" for a password reset.
     */
    public static void sendPhoneCode(Context context, String manageUid, String deviceId, String authToken,
                                     String productId, String phone, String channelId, String type,
                                     QGCallBack callBack) {
        QGParameter parameter = common(context, manageUid, deviceId, authToken, productId, channelId)
                .addParameter("phone", phone)
                .addParameter("type", type);
        send("/v1/user/sendPhoneCode", parameter, callBack);
    }

    /**
     * Logs in with a token the server issued. data: the account with its authToken.
     */
    public static void autoLogin(Context context, String manageUid, String deviceId, String authToken,
                                 String productId, String channelId, String loginType, QGCallBack callBack) {
        // loginType tells the server which kind of token authToken is.
        QGParameter parameter = common(context, manageUid, deviceId, authToken, productId, channelId)
                .addParameter("loginType", loginType);
        send("/v1/user/autoLogin", parameter, callBack);
    }

    public static void RegisterByUser(Context context, String manageUid, String deviceId, String authToken,
                                      String productId, String userName, String password, String channelId,
                                      QGCallBack callBack) {
        QGParameter parameter = common(context, manageUid, deviceId, authToken, productId, channelId)
                .addParameter("userName", userName)
                .addParameter("password", password);
        send("/v1/user/register", parameter, callBack);
    }

    /**
     * Sets a new password for the account bound to phone, with the SMS code of type "4".
     */
    public static void forgetPassword(Context context, String manageUid, String deviceId, String authToken,
                                      String productId, String phone, String code, String channelId,
                                      String password, QGCallBack callBack) {
        QGParameter parameter = common(context, manageUid, deviceId, authToken, productId, channelId)
                .addParameter("phone", phone)
                .addParameter("code", code)
                .addParameter("password", password);
        send("/v1/user/forgetPassword", parameter, callBack);
    }

    public static void checkRealName(Context context, String manageUid, String deviceId, String authToken,
                                     String productId, String realName, String idCard, String channelId,
                                     QGCallBack callBack) {
        QGParameter parameter = common(context, manageUid, deviceId, authToken, productId, channelId)
                .addParameter("realName", realName)
                .addParameter("idCard", idCard);
        send("/v1/user/checkRealName", parameter, callBack);
    }

    /**
     * Real-name and anti-addiction check of a sub-account for the saved "authToken". The reply is
     * {"code":"0" when it may play, "message", "from": the from sent}.
     */
    public static void timmerCheckIdentify(Context context, String uid, String from, QGCallBack callBack) {
        // Uses the saved token, not one passed in, so this works only after a login has stored
        // "authToken".
        QGParameter parameter = new QGParameter(context)
                .addParameter("authToken", GBUtils.getString(context, "authToken"))
                .addParameter("uid", uid)
                .addParameter("from", from);
        send("/v1/user/checkIdentify", parameter, callBack);
    }

    /**
     * Sub-accounts of the saved "authToken" in a game: {"code", "message", "data":[{uid, nickName}]}.
     */
    public static void getSubUid(Context context, String appId, QGCallBack callBack) {
        QGParameter parameter = new QGParameter(context)
                .addParameter("authToken", GBUtils.getString(context, "authToken"))
                .addParameter("appId", appId);
        send("/v1/user/getSubUid", parameter, callBack);
    }

    /**
     * {"data":{"wxLogin":0|1, ...}}
     */
    public static void getGameInfo(Context context, String appId, QGCallBack callBack) {
        QGParameter parameter = new QGParameter(context).addParameter("appId", appId);
        send("/v1/game/getGameInfo", parameter, callBack);
    }

    /**
     * {"code":"0","data":"&lt;share landing page URL&gt;"}
     */
    public static void getShareDomain(Context context, QGCallBack callBack) {
        send("/v1/system/getShareDomain", new QGParameter(context), callBack);
    }

    /**
     * The short-video feed; onSuccess gets a VideoData.
     */
    public static void getVideo(Context context, String authToken, VideoCallBack callBack) {
        QGParameter parameter = new QGParameter(context).addParameter("authToken", authToken);
        sendVideo("/v1/video/getVideo", parameter, VideoData.class, callBack);
    }

    /**
     * Comments of a video, newest first; onSuccess gets a CommitData.
     */
    public static void getCommit(Context context, String productId, String videoId, VideoCallBack callBack) {
        QGParameter parameter = new QGParameter(context)
                .addParameter("productId", productId)
                .addParameter("videoId", videoId);
        sendVideo("/v1/video/getCommit", parameter, CommitData.class, callBack);
    }

    /**
     * Posts a comment; onSuccess gets the reply text, whose data[0] is the new comment.
     */
    public static void postCommit(Context context, int videoId, String authToken, String productCode,
                                  String productId, String content, VideoCallBack callBack) {
        // videoId is an int here, while getCommit and like send it as a String.
        QGParameter parameter = new QGParameter(context)
                .addParameter("videoId", videoId)
                .addParameter("authToken", authToken)
                .addParameter("productCode", productCode)
                .addParameter("productId", productId)
                .addParameter("content", content);
        sendVideo("/v1/video/postCommit", parameter, String.class, callBack);
    }

    /**
     * Fire and forget: the result is only logged and never reaches the caller.
     */
    public static void postLike(Context context, String productId, String videoId, String authToken, String productCode) {
        like("/v1/video/postLike", context, productId, videoId, authToken, productCode);
    }

    public static void unLike(Context context, String productId, String videoId, String authToken, String productCode) {
        like("/v1/video/unLike", context, productId, videoId, authToken, productCode);
    }

    /**
     * GBUtils.uploadImagePath: uploads the picked images (LocalMedia: the compressed file when
     * there is one), each re-encoded as JPEG at quality rate, to
     * /v1/upload/image, then hands the stored URLs to the page as
     * {"action":"selectImage","params":{"type":type,"path":[url...]}}. When one fails, the page
     * gets nothing and a toast tells the user.
     */
    public static void uploadImagePath(final Activity activity, final List list, final String rate,
                                       final String type, final WebView webView) {
        // The OkHttp calls block, so the uploads run on their own thread, and results go back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray urls = new JSONArray();
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Uploads run one at a time in list order, so the URLs keep the order of the
                    // pick. The first failure stops the rest and throws away the URLs already
                    // collected.
                    for (Object item : list) {
                        LocalMedia media = (LocalMedia) item;
                        // The compressed copy is preferred when there is one.
                        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
                        // rate must be an integer string such as "50". Anything else throws here
                        // and counts as a failed upload.
                        urls.put(uploadImage(client, path, Integer.parseInt(rate), type));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "uploadImagePath failed: " + e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("type", type);
                            params.put("path", urls);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("action", "selectImage");
                            jsonObject.put("params", params);
                            // callJsFunc posts to the page again, which is harmless here on the UI
                            // thread.
                            GBUtils.callJsFunc(jsonObject, webView);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }, "uploadImagePath").start();
    }

    private static String uploadImage(OkHttpClient client, String path, int quality, String type) throws IOException {
        // decodeFile returns null for a missing, unreadable or non-image file, and that becomes a
        // failed upload.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Re-encoded as JPEG whatever the source format; quality runs from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        String name = new File(path).getName();
        // Example: "IMG_1.png" is sent as "IMG_1.jpg". ".hidden" becomes ".hidden.jpg", because
        // only a dot after the first character counts.
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("selectImage", name + ".jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .build();
        Request request = new Request.Builder().url(Constant.BOX_HOST + "/v1/upload/image").post(body).build();
        // try-with-resources closes the response and its body, even when the checks below throw.
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            JsonObject reply = JsonParser.parseString(text).getAsJsonObject();
            // A missing or false status fails the whole batch. So does a reply that is not JSON,
            // through the parse exception.
            if (!reply.has("status") || !reply.get("status").getAsBoolean()) {
                throw new IOException("upload refused: " + text);
            }
            // data.url must be present; if it is not, the exception also fails the batch.
            return reply.getAsJsonObject("data").get("url").getAsString();
        }
    }

    private static QGParameter common(Context context, String manageUid, String deviceId, String authToken,
                                      String productId, String channelId) {
        // productId and channelId go out under the names productCode and channelCode.
        return new QGParameter(context)
                .addParameter("manageUid", manageUid)
                .addParameter("deviceId", deviceId)
                .addParameter("authToken", authToken)
                .addParameter("productCode", productId)
                .addParameter("channelCode", channelId);
    }

    /**
     * The reply text passes through unchecked, and the failure code is dropped.
     */
    private static void send(String path, QGParameter parameter, final QGCallBack callBack) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String message) {
                callBack.onFailed(message);
            }
        };
        request.addParameter(parameter.create()).post().setUrl(Constant.BOX_HOST + path);
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * On status true VideoCallBack.onSuccess gets the reply parsed as type (String: the reply
     * text); otherwise onFailed gets the server's message.
     */
    private static void sendVideo(String path, QGParameter parameter, final Class<?> type, final VideoCallBack callBack) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                JsonObject reply;
                try {
                    // Gson signals a parse error with a RuntimeException. A reply that is not
                    // JSON, or JSON that is not an object, goes to onFailed.
                    reply = JsonParser.parseString(data).getAsJsonObject();
                } catch (RuntimeException e) {
                    callBack.onFailed("bad reply: " + data);
                    return;
                }
                if (!reply.has("status") || !reply.get("status").getAsBoolean()) {
                    // A missing status counts as false. The server's message is preferred,
                    // otherwise the whole reply is passed on.
                    callBack.onFailed(reply.has("message") ? reply.get("message").getAsString() : data);
                } else if (type == String.class) {
                    // type String skips Gson and hands on the raw reply text.
                    callBack.onSuccess(data);
                } else {
                    // Gson maps the whole reply object onto type, status and message included.
                    callBack.onSuccess(new Gson().fromJson(reply, type));
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callBack.onFailed(message);
            }
        };
        request.addParameter(parameter.create()).post().setUrl(Constant.BOX_HOST + path);
        DataManager.getInstance().requestHttp(request);
    }

    private static void like(final String path, Context context, String productId, String videoId,
                             String authToken, String productCode) {
        QGParameter parameter = new QGParameter(context)
                .addParameter("productId", productId)
                .addParameter("videoId", videoId)
                .addParameter("authToken", authToken)
                .addParameter("productCode", productCode);
        // Neither outcome reaches a caller; both are only logged.
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, path + ": " + data);
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e(TAG, path + " failed: " + message);
            }
        };
        request.addParameter(parameter.create()).post().setUrl(Constant.BOX_HOST + path);
        DataManager.getInstance().requestHttp(request);
    }
}
