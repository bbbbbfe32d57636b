package com.qk.plugin.customservice.utils;

/**
 * An EventBus message between the chat bridge and ChatActivity: a payload and the code that says
 * what it is (161 page loaded, 174 close, 175 select image ...).
 */
public class EventCenter<T> {

    private T msg;
    private int resultCode;

    public EventCenter(T msg, int resultCode) {
        this.msg = msg;
        this.resultCode = resultCode;
    }

    /**
     * The payload comes back as Object, so callers cast it to the type that belongs to the code.
     */
    public Object getMsg() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }
}
