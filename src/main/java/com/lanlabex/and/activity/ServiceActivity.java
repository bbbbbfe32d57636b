package com.lanlabex.and.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.app.R;

/**
 * A page of the box opened over it (customer service, the toolbox games): the "url" extra in a
 * WebView with the same JObject bridge as the box page. The page closes it with the bridge's
 * onClosePage, which finishes getActivity().
 */
public class ServiceActivity extends Activity {

    /**
     * The latest open page, set in onCreate and cleared in onDestroy.
     */
    private static Activity activity;

    private WebView webView;

    /**
     * The open page, or null when none is open.
     */
    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_service);

        webView = findViewById(R.id.service_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());

        QuickJsInterface jsInterface = new QuickJsInterface();
        jsInterface.setWebviewObject(webView);
        // The bridge gets this screen so onClosePage can finish it.
        jsInterface.setServiceActivity(this);
        webView.addJavascriptInterface(jsInterface, "JObject");

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history. Only on its first page does Back close
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer page opened in the meantime keeps its
        // reference.
        if (activity == this) {
            activity = null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
