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

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat's H5 pay (and the other web pay types): the "url" extra in a WebView, every page loaded
 * with the "referer" extra as its Referer, as WeChat's pay page checks it. A link into an app
 * (weixin://wap/pay?..., alipays://...) is handed to that app and this page closes; the box page
 * learns the result by polling its order.
 */
public class WeChatWebPayActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);

        // Final so the WebViewClient below can send the same header on every load.
        final Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", getIntent().getStringExtra("referer"));
        Log.d("gamebox", "WeChatWebPay payType " + getIntent().getIntExtra("payType", 0));

        webView = findViewById(R.id.pay_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // The WebView's own loads would not carry extraHeaders, so http(s) links are
                    // reloaded here with the Referer.
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                Log.d("gamebox", "WeChatWebPay open app: " + url);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // finish runs only after startActivity succeeds. On failure the page stays
                    // open behind the toast.
                    finish();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WeChatWebPayActivity.this, "请安装最新的微信客户端", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        // The first load carries the Referer too.
        webView.loadUrl(getIntent().getStringExtra("url"), extraHeaders);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
