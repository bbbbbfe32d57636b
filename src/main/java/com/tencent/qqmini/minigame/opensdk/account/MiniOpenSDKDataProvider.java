/*
 * Shares the open SDK configuration across processes through this content provider's call method.
 * When ProcessUtil reports the main process, the static getter reads the login manager directly.
 * Other processes ask the provider through the content resolver and unparcel the returned bundle.
 * The provider answers three method names: return the config, set the QQ and WeChat app ids, and
 * report whether OAuth is used. A fetched config is cached in a volatile field only once its app
 * ids are initialized.
 */
package com.tencent.qqmini.minigame.opensdk.account;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.utils.ProcessUtil;

public class MiniOpenSDKDataProvider extends ContentProvider
{
    /**
     * Holds the first config seen with isAppIdInit set; once filled, later calls return it without
     * asking the login manager again.
     */
    public volatile OpenSdkConfig cachedOpenSdkConfig;
    
    public static OpenSdkConfig getOpenSdkConfig(final Context context) {
        if (context == null) {
            return null;
        }
        if (ProcessUtil.isMainProcess(context)) {
            return OpenSdkLoginManager.getOpenSdkConfig();
        }
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        // The authority is built by substituting the package name into the placeholder, so each
        // application addresses its own provider.
        final Bundle result = contentResolver.call(Uri.parse("content://${applicationId}.qqminisdk.oauth.data.provider".replace("${applicationId}", context.getPackageName())), "mini_game_oauth_provider_method_get_open_sdk_config", null, null);
        if (result == null) {
            return null;
        }
        // The class loader must be set so the parcelable config can be unmarshalled in this
        // process.
        result.setClassLoader(OpenSdkConfig.class.getClassLoader());
        return result.getParcelable("key_open_sdk_config");
    }
    
    public static void updateOpenSdkConfig(final Context context, final String qqAppId, final String wxAppId) {
        if (context == null) {
            return;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("key_open_sdk_qq_app_id", qqAppId);
        bundle.putString("key_open_sdk_wx_app_id", wxAppId);
        // Sends both ids to the provider, which hands them to the login manager; the reply bundle
        // is not read.
        contentResolver.call(Uri.parse("content://${applicationId}.qqminisdk.oauth.data.provider".replace("${applicationId}", context.getPackageName())), "mini_game_oauth_provider_method_set_open_sdk_app_id", null, bundle);
    }
    
    @Override
    public Bundle call(final String method, final String arg, final Bundle bundle) {
        if ("mini_game_oauth_provider_method_get_open_sdk_config".equals(method)) {
            OpenSdkConfig openSdkConfig;
            // Uses the cache when it is set. Otherwise the config is fetched from the login
            // manager and cached only if its app ids are initialized, so an uninitialized config
            // is still returned but fetched again on the next call.
            if ((openSdkConfig = this.cachedOpenSdkConfig) == null && (openSdkConfig = OpenSdkLoginManager.getOpenSdkConfig()) != null && openSdkConfig.isAppIdInit) {
                this.cachedOpenSdkConfig = openSdkConfig;
            }
            final Bundle result = new Bundle();
            // The config may be null, and the client's getParcelable then yields null.
            result.putParcelable("key_open_sdk_config", openSdkConfig);
            return result;
        }
        if ("mini_game_oauth_provider_method_set_open_sdk_app_id".equals(method)) {
            if (bundle == null) {
                // Without a bundle there are no ids to apply, so the request falls back to the
                // base handling.
                return super.call(method, arg, bundle);
            }
            OpenSdkLoginManager.updateOpenSdkConfigAppId(bundle.getString("key_open_sdk_qq_app_id"), bundle.getString("key_open_sdk_wx_app_id"));
        }
        else {
            if ("provider_method_get_is_use_oauth".equals(method)) {
                OpenSdkConfig openSdkConfig;
                if ((openSdkConfig = this.cachedOpenSdkConfig) == null && (openSdkConfig = OpenSdkLoginManager.getOpenSdkConfig()) != null && openSdkConfig.isAppIdInit) {
                    this.cachedOpenSdkConfig = openSdkConfig;
                }
                final Bundle result = new Bundle();
                // A missing config counts as not using OAuth.
                final boolean use = openSdkConfig!=null&&openSdkConfig.isUseOauth();
                result.putBoolean("KEY_IS_USE_OAUTH", use);
                QMLog.d("DataProvider", "PROVIDER_METHOD_GET_IS_USE_OAUTH isUseOauth :" + use + ", " + "sdkConfig:" + openSdkConfig);
                return result;
            }
            // Any other method name goes to the base provider's default behaviour.
            return super.call(method, arg, bundle);
        }
        // After the ids are stored, the set method returns the base class result instead of a
        // bundle of its own.
        return super.call(method, arg, bundle);
    }
    
    /**
     * The row-based operations hold no data: they report zero rows or null.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }
    
    @Override
    public String getType(final Uri uri) {
        return null;
    }
    
    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }
    
    /**
     * No setup is needed at creation, because the cache fills lazily on the first call.
     */
    @Override
    public boolean onCreate() {
        return true;
    }
    
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }
    
    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
