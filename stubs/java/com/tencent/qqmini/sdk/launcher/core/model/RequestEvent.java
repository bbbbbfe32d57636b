// Stand-in for the QQ mini-game SDK (not served): a request from a mini game to the host, answered with ok or fail.
package com.tencent.qqmini.sdk.launcher.core.model;

public class RequestEvent {
    public String event;
    /**
     * What the host answered: null until ok() or fail(...), then "ok" or "fail".
     */
    public String result;
    public String errMsg;

    public RequestEvent() {
    }

    public RequestEvent(String event) {
        this.event = event;
    }

    public void ok() {
        result = "ok";
    }

    public void fail(String errMsg) {
        result = "fail";
        this.errMsg = errMsg;
    }
}
