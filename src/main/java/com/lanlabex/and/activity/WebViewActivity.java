package com.lanlabex.and.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanlabex.and.Constant;
import com.lanlabex.app.R;

/**
 * An agreement page with a title bar: the "title" extra over the "url" extra, where "-1" is the
 * user agreement and "-2" the privacy policy (Constant.PRIVACE_USER + "1" / "2").
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        TextView tvTitle = findViewById(R.id.tv_webview_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        // "-1" and "-2" stand for the agreement pages. Any other value is loaded as given.
        if ("-1".equals(url)) {
            url = Constant.PRIVACE_USER + "1";
        } else if ("-2".equals(url)) {
            url = Constant.PRIVACE_USER + "2";
        }
        webView = findViewById(R.id.webview_content);
        // JavaScript is on for the agreement page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
