/*
 * Registers a WebSocket proxy for the mini SDK in which connect, both send overloads and close
 * each write one error-level log line and return false; no socket is opened and the listener
 * passed to connectSocket is never called.
 */
package com.quicksdk.proxy.impl;

import android.util.Log;

import com.tencent.qqmini.sdk.annotation.ProxyService;
import com.tencent.qqmini.sdk.launcher.core.proxy.WebSocketProxy;

import java.util.Map;

@ProxyService(proxy = WebSocketProxy.class)
public class WebSocketProxyImpl extends WebSocketProxy {




    @Override
    public boolean connectSocket(int socketTaskID, String url, Map<String, String> header, String protocols, int timeout, WebSocketListener listener) {

        Log.e("WebSocketProxyImpl",url);
        return false;


    }

    @Override
    public boolean send(int socketTaskID, byte[] data) {

        Log.e("WebSocketProxyImpl","send1");
        return false;
    }

    /**
     * Logs send2, while the byte[] overload logs send1, so the log shows which form was used.
     */
    @Override
    public boolean send(int socketTaskID, String data) {

        Log.e("WebSocketProxyImpl","send2");

        return false;
    }

    @Override
    public boolean closeSocket(int socketTaskID, int code, String reason) {

        Log.e("WebSocketProxyImpl","closesocket");

        return false;
    }



}
