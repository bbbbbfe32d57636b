package com.quicksdk.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends HttpRequests to the box server off the main thread and hands the mapped reply to the
 * request on the main thread.
 * <p>
 * The server answers {"status":true|false,"code":int,"message":"...","data":...}. On status true
 * the "data" value (or, with a key, data[key]) is mapped to the request's T with Gson; on status
 * false onFailed(code, message) is called. A request typed String and sent without a key gets the
 * reply text as it came, whatever its status.
 */
public class DataManager {

    private static final String TAG = "DataManager";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * One shared client, so every request uses the same OkHttp connection pool and dispatcher.
     */
    private static DataManager instance;

    private final OkHttpClient client;
    private final Gson gson = new Gson();

    private DataManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so callers on different threads get the same instance.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public <T> void requestHttp(HttpRequest<T> request) {
        requestHttp(request, null);
    }

    public <T> void requestHttp(final HttpRequest<T> request, final String key) {
        Request httpRequest;
        try {
            // Request.Builder rejects a URL it cannot parse with IllegalArgumentException. That is
            // reported through onFailed on the main thread like any other failure.
            httpRequest = build(request);
        } catch (IllegalArgumentException e) {
            failed(request, -1, "bad url: " + request.getUrl());
            return;
        }
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, request.getUrl() + " failed: " + e);
                failed(request, -1, e.getMessage() == null ? e.toString() : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // The body is read in full and the response closed before parsing, so the
                    // connection is released whatever happens next.
                    text = response.body() == null ? "" : response.body().string();
                } finally {
                    response.close();
                }
                // A non-2xx answer fails with its HTTP code, and the body is not looked at.
                if (!response.isSuccessful()) {
                    failed(request, response.code(), "HTTP " + response.code());
                    return;
                }
                deliver(request, key, text);
            }
        });
    }

    private Request build(HttpRequest<?> request) {
        String params = request.getParams() == null ? "" : request.getParams();
        Request.Builder builder = new Request.Builder();
        if (request.isPost()) {
            builder.url(request.getUrl()).post(RequestBody.create(FORM, params));
        } else if (params.length() > 0) {
            // Adds the parameters to any existing query, e.g. "u?x=1" with "k=v" gives
            // "u?x=1&k=v".
            builder.url(request.getUrl() + (request.getUrl().contains("?") ? "&" : "?") + params);
        } else {
            builder.url(request.getUrl());
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final HttpRequest<T> request, String key, String text) {
        Type type = request.getResultType();
        // Raw-text path with no JSON parsing, so replies with status false also reach onSuccess.
        if (key == null && type == String.class) {
            succeeded(request, (T) text);
            return;
        }
        try {
            JsonObject reply = JsonParser.parseString(text).getAsJsonObject();
            // A missing "status" counts as false.
            boolean status = reply.has("status") && reply.get("status").getAsBoolean();
            if (!status) {
                int code = reply.has("code") ? reply.get("code").getAsInt() : -1;
                String message = reply.has("message") ? reply.get("message").getAsString() : "";
                failed(request, code, message);
                return;
            }
            JsonElement data = reply.get("data");
            if (key != null) {
                // With a key, a missing key or non-object data gives null.
                data = data != null && data.isJsonObject() ? data.getAsJsonObject().get(key) : null;
            }
            T result;
            if (type == String.class) {
                // A String result gets primitives as their text, objects and arrays as JSON text,
                // and null as "".
                result = (T) (data == null || data.isJsonNull() ? ""
                        : data.isJsonPrimitive() ? data.getAsString() : data.toString());
            } else {
                // Missing data maps to null.
                result = gson.fromJson(data, type);
            }
            succeeded(request, result);
        } catch (RuntimeException e) {
            Log.e(TAG, request.getUrl() + " bad reply: " + text);
            failed(request, -1, "bad reply: " + e.getMessage());
        }
    }

    private <T> void succeeded(final HttpRequest<T> request, final T result) {
        // Successes and failures both reach the request on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.onSuccess(result);
            }
        });
    }

    private void failed(final HttpRequest<?> request, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.onFailed(code, message);
            }
        });
    }
}
