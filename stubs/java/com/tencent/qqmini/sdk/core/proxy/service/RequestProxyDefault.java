// Stand-in for the QQ mini-game SDK (not served): the SDK's default HTTP requests, sent with OkHttp.
package com.tencent.qqmini.sdk.core.proxy.service;

import com.tencent.qqmini.sdk.launcher.core.proxy.RequestProxy;
import com.tencent.qqmini.sdk.launcher.log.QMLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestProxyDefault extends RequestProxy {
    private static final String TAG = "RequestProxyDefault";
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public boolean request(String url, byte[] body, Map<String, String> header, String method, int timeout,
                           final RequestListener listener) {
        Request.Builder builder = new Request.Builder().url(url);
        String contentType = null;
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
                if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                    contentType = entry.getValue();
                }
            }
        }
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(contentType != null ? MediaType.parse(contentType) : null, body);
        }
        builder.method(method, requestBody);
        OkHttpClient callClient = client.newBuilder().callTimeout(timeout, TimeUnit.SECONDS).build();
        callClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                QMLog.e(TAG, "request failed " + call.request().url(), e);
                if (listener != null) {
                    listener.onRequestFailed(-1, String.valueOf(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    Map<String, List<String>> headers = response.headers().toMultimap();
                    if (listener == null) {
                        return;
                    }
                    listener.onRequestHeadersReceived(response.code(), headers);
                    if (response.isSuccessful()) {
                        listener.onRequestSucceed(response.code(), responseBody != null ? responseBody.bytes() : new byte[0], headers);
                    } else {
                        listener.onRequestFailed(response.code(), response.message());
                    }
                }
            }
        });
        return true;
    }
}
