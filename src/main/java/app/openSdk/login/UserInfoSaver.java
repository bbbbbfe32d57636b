/*
 * Writes a user's nickname, avatar and login info as one JSON string under a single preference key
 * through OpenSdkLoginManager's safe save, and removes that key when the user is null.
 */
package app.openSdk.login;

import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.sdk.launcher.log.QMLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.openSdk.minigame.login.listener.UserInfoListener;
import app.openSdk.minigame.login.model.UserInfo;

/**
 * 保存用户的登录信息，为空时清除
 */
public final class UserInfoSaver implements UserInfoListener {
    public void saveUserInfo(UserInfo userInfo) {
        QMLog.i("OpenSdkLoginManager", "queryAndSaveUserInfo userInfo:" + userInfo);
        if(userInfo != null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_info_key_nick_name", userInfo.nickName);
                jsonObject.put("user_info_key_avatar", userInfo.avatar);
                // loginInfo must not be null here; a JSONException from any put is only logged, so
                // the keys put before it are still kept.
                jsonObject.put("user_info_key_login_info", userInfo.loginInfo.toLoginInfoJson());
            } catch (JSONException e) {
                QMLog.e("UserInfo", "toJsonString throw e:", e);
            }
            // Saves even after a failed put, so the stored JSON may lack the later fields.
            OpenSdkLoginManager.safeSpSaveString("key_open_sdk_user_info", jsonObject.toString());
        }else{
            OpenSdkLoginManager.safeSpRemoveKey("key_open_sdk_user_info");
        }
    }
}
