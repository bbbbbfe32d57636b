// Stand-in for the QQ connect SDK (not served): the failure callbacks of an open-API request.
package com.tencent.tauth;

import com.tencent.open.utils.HttpUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

public interface IRequestListener {

    void onHttpStatusException(HttpUtils.HttpStatusException e);

    void onIOException(IOException e);

    void onJSONException(JSONException e);

    void onMalformedURLException(MalformedURLException e);

    void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e);

    void onSocketTimeoutException(SocketTimeoutException e);

    void onUnknowException(Exception e);
}
