package com.quicksdk.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One request to the box server, sent by DataManager.requestHttp. T is the type the reply is mapped
 * to, taken from the anonymous subclass (new HttpRequest&lt;QGUserInfo&gt;() {...}). Both callbacks
 * run on the main thread.
 */
public abstract class HttpRequest<T> {

    private String url;
    private String params;
    private boolean post;

    public abstract void onSuccess(T data);

    public abstract void onFailed(int code, String message);

    /**
     * The form-encoded parameters (QGParameter.create()): the body of a POST, the query of a GET.
     */
    public HttpRequest<T> addParameter(String params) {
        // Replaces rather than appends, so a second call drops the first string.
        this.params = params;
        return this;
    }

    public HttpRequest<T> post() {
        this.post = true;
        return this;
    }

    public HttpRequest<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    String getUrl() {
        return url;
    }

    String getParams() {
        return params;
    }

    boolean isPost() {
        return post;
    }

    /**
     * The T of the subclass; String when it cannot be told.
     */
    Type getResultType() {
        // Only the direct superclass is read, so T must be written where HttpRequest itself is
        // extended. A raw subclass gets String.
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return String.class;
    }
}
