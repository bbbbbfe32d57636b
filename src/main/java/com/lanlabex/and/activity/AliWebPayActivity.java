package com.lanlabex.and.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanlabex.app.R;

/**
 * Alipay's web cashier (pay type 2): the "url" extra, a cashier URL or the form page the server
 * made, in a WebView. A link into the Alipay app (alipays://...) is handed to the app; the page
 * learns the result by polling its order.
 */
public class AliWebPayActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);

        webView = findViewById(R.id.pay_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in this WebView. Returning false lets it load them itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                Log.d("gamebox", "AliWebPay open app: " + url);
                try {
                    // Any other scheme is handed to the app that handles it, and this page stays
                    // open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AliWebPayActivity.this, "未检测到支付宝客户端，请安装后重试。", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        String url = getIntent().getStringExtra("url");
        // An http(s) value is loaded as a URL. Anything else is taken as HTML markup and loaded
        // with a null base URL.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed here so the WebView does not outlive the screen.
        webView.destroy();
        super.onDestroy();
    }
}
