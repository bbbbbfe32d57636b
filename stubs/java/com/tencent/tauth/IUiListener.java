// Stand-in for the QQ connect SDK (not served): the login/share result callback.
package com.tencent.tauth;

public interface IUiListener {

    /** The answer as a JSONObject (login: openid, access_token, pay_token, expires_in, expires_time). */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
