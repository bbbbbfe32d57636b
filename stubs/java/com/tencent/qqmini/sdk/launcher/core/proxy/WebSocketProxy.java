// Stand-in for the QQ mini-game SDK (not served): the host app's web sockets for mini games.
package com.tencent.qqmini.sdk.launcher.core.proxy;

import java.util.Map;

public abstract class WebSocketProxy {
    public abstract boolean connectSocket(int socketTaskID, String url, Map<String, String> header,
                                          String protocols, int timeout, WebSocketListener listener);

    public abstract boolean send(int socketTaskID, byte[] data);

    public abstract boolean send(int socketTaskID, String data);

    public abstract boolean closeSocket(int socketTaskID, int code, String reason);

    /**
     * Socket events for the game; the SDK passes one to connectSocket.
     */
    public interface WebSocketListener {
    }
}
