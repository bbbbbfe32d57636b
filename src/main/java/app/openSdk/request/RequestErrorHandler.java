/*
 * Makes every request failure callback shown here clear the saved user login. Each handler casts
 * itself to QQOpenSdkHelper$mdO6784Ooo, reads the listener in val$mdO6784Ooo and, when it is set,
 * calls UserInfoSaver.saveUserInfo(null), which removes the stored preference key. Callbacks not
 * overridden here are left to subclasses, since the class is abstract.
 */
package app.openSdk.request;

import com.tencent.open.utils.HttpUtils;
import com.tencent.qqmini.minigame.opensdk.qq.QQOpenSdkHelper$mdO6784Ooo;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

import app.openSdk.login.UserInfoSaver;
import app.openSdk.minigame.login.listener.UserInfoListener;

/**
 * 请求出错时清除已保存的用户信息
 */
public abstract class RequestErrorHandler implements IRequestListener {
    @Override
    public void onHttpStatusException(HttpUtils.HttpStatusException e) {
        // Works only when this object is a QQOpenSdkHelper$mdO6784Ooo and its listener is a
        // UserInfoSaver; otherwise the casts throw ClassCastException. The exception e is not
        // used.
        UserInfoListener listener = ((QQOpenSdkHelper$mdO6784Ooo) this).val$mdO6784Ooo;
        // With no listener there is nothing to clear, so the failure is dropped silently.
        if(listener != null){
            ((UserInfoSaver) listener).saveUserInfo(null);
        }
    }

    @Override
    public void onIOException(IOException e) {
        UserInfoListener listener = ((QQOpenSdkHelper$mdO6784Ooo) this).val$mdO6784Ooo;
        if(listener != null){
            ((UserInfoSaver) listener).saveUserInfo(null);
        }
    }

    @Override
    public void onJSONException(JSONException e) {
        UserInfoListener listener = ((QQOpenSdkHelper$mdO6784Ooo) this).val$mdO6784Ooo;
        if(listener != null){
            ((UserInfoSaver) listener).saveUserInfo(null);
        }
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        UserInfoListener listener = ((QQOpenSdkHelper$mdO6784Ooo) this).val$mdO6784Ooo;
        if(listener != null){
            ((UserInfoSaver) listener).saveUserInfo(null);
        }
    }

    @Override
    public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
        // Losing the network also discards the saved login, the same as every other failure here.
        UserInfoListener listener = ((QQOpenSdkHelper$mdO6784Ooo) this).val$mdO6784Ooo;
        if(listener != null){
            ((UserInfoSaver) listener).saveUserInfo(null);
        }
    }

    @Override
    public void onSocketTimeoutException(SocketTimeoutException e) {
        UserInfoListener listener = ((QQOpenSdkHelper$mdO6784Ooo) this).val$mdO6784Ooo;
        if(listener != null){
            ((UserInfoSaver) listener).saveUserInfo(null);
        }
    }

    @Override
    public void onUnknowException(Exception e) {
        // Catch-all for failures not matched above; it clears the saved info in the same way.
        UserInfoListener listener = ((QQOpenSdkHelper$mdO6784Ooo) this).val$mdO6784Ooo;
        if(listener != null){
            ((UserInfoSaver) listener).saveUserInfo(null);
        }
    }
}
