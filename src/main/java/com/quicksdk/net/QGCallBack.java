package com.quicksdk.net;

/**
 * Result of a NetUtil request, delivered on the main thread. Requests that return the server's
 * reply text call onSuccess(String); the init config (NetUtil.getUrl) calls onSuccess(InitData).
 * onFailed is called when the server cannot be reached or its reply cannot be read.
 */
public interface QGCallBack {

    void onSuccess(String data);

    /**
     * An implementer must write both overloads, even when only one of them is called.
     */
    void onSuccess(InitData data);

    void onFailed(String error);
}
