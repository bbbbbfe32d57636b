// Stand-in for the QQ mini-game SDK (not served): a request from a mini game to the mini-game backend.
package com.tencent.qqmini.sdk.request;

public abstract class ProtoBufRequest {
    /**
     * Backend requests need the player signed in unless a request says otherwise.
     */
    public boolean requireLogin() {
        return true;
    }
}
