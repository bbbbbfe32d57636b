// Stand-in for the QQ mini-game SDK (not served): the OkHttp client it downloads with.
package com.tencent.qqmini.minigame.external.net;

import okhttp3.OkHttpClient;

public class MiniOkHttpClientFactory {
    private static OkHttpClient downloadClient;

    public static synchronized OkHttpClient getDownloadClient() {
        if (downloadClient == null) {
            downloadClient = new OkHttpClient();
        }
        return downloadClient;
    }
}
