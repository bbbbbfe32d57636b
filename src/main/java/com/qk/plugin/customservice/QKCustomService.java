package com.qk.plugin.customservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qk.plugin.customservice.customview.ScrollWebView;
import com.qk.plugin.customservice.service.QKJS_JAVA;
import com.qk.plugin.customservice.utils.CommonUtils;
import com.qk.plugin.customservice.utils.ParamUtils;
import com.qk.plugin.customservice.view.ChatActivity;

/**
 * The customer-service chat: one WebView with the QKJS_JAVA bridge ("JObject"), shared by every
 * ChatActivity, so a reopened chat keeps its page.
 * <p>
 * setCustomServiceBean builds URL, the chat page for that user and role; goChatActivity creates
 * the WebView on first use and opens ChatActivity, which loads URL unless isLoad says the page
 * is already there.
 */
public class QKCustomService {

    private static final String TAG = "qk.cs";
    /**
     * The chat page, before the user's parameters.
     */
    private static final String CHAT_PAGE = "http://cs.app-host.example/chat/index";

    /**
     * The chat page for the current bean, loaded by ChatActivity.
     */
    public static String URL = CHAT_PAGE;

    private static QKCustomService instance;

    /**
     * Whether the shared WebView holds URL's page: set once the page has finished loading without
     * a main-frame error, cleared when URL changes.
     */
    public boolean isLoad = false;

    private ScrollWebView webView;

    private QKCustomService() {
    }

    /**
     * The instance is created on the first call without locking, so calls are expected from a
     * single thread.
     */
    public static QKCustomService getInstance() {
        if (instance == null) {
            instance = new QKCustomService();
        }
        return instance;
    }

    public ScrollWebView getWebView() {
        return webView;
    }

    public void setCustomServiceBean(CustomServiceBean bean) {
        CustomServiceBean.setBean(bean);
        // Uri.Builder encodes every value, so spaces or non-ASCII text reach the page intact. The
        // fixed parameter order makes the same bean give the same string, which the comparison
        // below relies on.
        String url = Uri.parse(CHAT_PAGE).buildUpon()
                .appendQueryParameter("uid", bean.getUid())
                .appendQueryParameter("username", bean.getUsername())
                .appendQueryParameter("roleBalance", bean.getRolebalance())
                .appendQueryParameter("roleId", bean.getNickNameId())
                .appendQueryParameter("roleName", bean.getNickName())
                .appendQueryParameter("rolePartyName", bean.getNickNameNote())
                .appendQueryParameter("roleServerName", bean.getRoleServerName())
                .appendQueryParameter("productCode", ParamUtils.getProductCode(bean.getProductCode()))
                .appendQueryParameter("vipLevel", bean.getVipLevel())
                .appendQueryParameter("isShowUploadPhoto", bean.isShowUploadPhoto() ? "1" : "0")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("deviceName", CommonUtils.getDeviceName())
                .appendQueryParameter("sessionId", ParamUtils.getSessionID())
                .build().toString();
        // Another user or role gets its own page, so the shared WebView must load it again.
        if (!url.equals(URL)) {
            URL = url;
            // Clearing isLoad makes the next ChatActivity load the new URL into the existing
            // WebView.
            isLoad = false;
        }
    }

    /**
     * Opens the chat from the activity (on its UI thread). The WebView is made with this activity
     * and its bridge is registered on it; the bridge's download receiver is registered on the
     * application, as the WebView outlives this activity.
     */
    public void goChatActivity(Activity activity) {
        // The WebView is made once and reused, so every later chat shares the one built with the
        // first activity.
        if (webView == null) {
            webView = createWebView(activity);
        }
        Log.d(TAG, "goChatActivity " + URL);
        activity.startActivity(new Intent(activity, ChatActivity.class));
    }

    private ScrollWebView createWebView(Activity activity) {
        ScrollWebView wb = new ScrollWebView(activity);
        WebSettings settings = wb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The page reaches the bridge as JObject. It becomes visible to pages loaded after this
        // call.
        wb.addJavascriptInterface(new QKJS_JAVA(activity, wb), "JObject");
        wb.setWebViewClient(new WebViewClient() {
            // This flag is set by an error during the current load and reset when the next load
            // starts.
            private boolean failed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                failed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This form of the callback reports only errors on the main resource, so a failing
                // image or script does not mark the page as failed.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "chat page error " + errorCode + " " + description);
                failed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // An error page still finishes loading. The failed flag keeps it from counting as
                // loaded, so the next chat loads URL again.
                isLoad = !failed;
            }
        });
        return wb;
    }
}
