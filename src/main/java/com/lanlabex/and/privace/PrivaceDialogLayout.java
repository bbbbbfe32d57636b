package com.lanlabex.and.privace;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlabex.and.Constant;

/**
 * The privacy dialog's content, built in code: a title, the notice with links to the user
 * agreement and the privacy policy, and two buttons. A link opens its page in place of the notice
 * and relabels the right button "返回"; reLoad() brings the notice and the right button's label
 * back.
 */
public class PrivaceDialogLayout extends LinearLayout {

    /**
     * The notice reads CONTENT, then the USER link, "和", the PRIVACY link and the closing
     * sentence, in that order.
     */
    private static final String CONTENT = "亲爱的玩家，我们非常重视您的个人信息和隐私保护，请您务必谨慎阅读";
    private static final String USER = "【用户协议】";
    private static final String PRIVACY = "【隐私政策】";

    private final TextView title;
    private final ScrollView scrollView;
    private final WebView webView;
    private final TextView leftButton;
    private final TextView rightButton;
    /**
     * The right button's own label, kept so reLoad() can restore it after a link has replaced it
     * with "返回".
     */
    private String rightText;

    /**
     * Every child is built here in the order it appears, top to bottom: title, notice, web page,
     * buttons.
     */
    public PrivaceDialogLayout(Context context) {
        super(context);
        CheckUtils utils = new CheckUtils(context);
        setOrientation(VERTICAL);
        setBackground(utils.getBackground());
        setPadding(utils.dip2px(15), utils.dip2px(15), utils.dip2px(15), utils.dip2px(15));

        title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        addView(title, utils.createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(context);
        content.setTextSize(14);
        content.setTextColor(Color.DKGRAY);
        SpannableStringBuilder text = new SpannableStringBuilder(CONTENT);
        // "1" and "2" are appended to Constant.PRIVACE_USER to choose the page each link opens.
        appendLink(text, USER, "1");
        text.append("和");
        appendLink(text, PRIVACY, "2");
        text.append("，点击“同意”开始使用我们的服务。");
        content.setText(text);
        // Without LinkMovementMethod the ClickableSpans get no taps and the links do nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView = new ScrollView(context);
        scrollView.addView(content);
        // The notice and the web page take turns in this slot: only one of the two is visible at a
        // time.
        addView(scrollView, utils.createLayoutParams(LayoutParams.MATCH_PARENT, 200, 0, 10, 0, 10));

        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        // Hidden until a link is tapped; reLoad() hides it again.
        webView.setVisibility(GONE);
        addView(webView, utils.createLayoutParams(LayoutParams.MATCH_PARENT, 300, 0, 10, 0, 10));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        leftButton = createButton(context, utils, Color.DKGRAY);
        leftButton.setBackground(utils.getWrongBackground());
        rightButton = createButton(context, utils, Color.WHITE);
        rightButton.setBackground(utils.getRightBackground());
        buttons.addView(leftButton);
        buttons.addView(rightButton);
        addView(buttons, utils.createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createButton(Context context, CheckUtils utils, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(textColor);
        LayoutParams params = utils.createLayoutParams(0, 40, 5, 0, 5, 0);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        params.weight = 1;
        button.setLayoutParams(params);
        return button;
    }

    private void appendLink(SpannableStringBuilder text, String label, final String page) {
        // The span covers exactly the label just appended, from the old end of the text to the new
        // one.
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                webView.loadUrl(Constant.PRIVACE_USER + page);
                webView.setVisibility(VISIBLE);
                scrollView.setVisibility(GONE);
                leftButton.setVisibility(GONE);
                // Only the label changes; the right button keeps whatever click listener the
                // caller set through getRightButton().
                rightButton.setText("返回");
            }
        }, start, text.length(), 0);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Also remembered for reLoad(). If this is never called, reLoad() puts back an unset label.
     */
    public void setRightButton(String text) {
        rightText = text;
        rightButton.setText(text);
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public void setLeftButton(String text) {
        leftButton.setText(text);
    }

    public View getLeftButton() {
        return leftButton;
    }

    /**
     * 返回协议说明
     */
    public void reLoad() {
        webView.setVisibility(GONE);
        scrollView.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
        rightButton.setText(rightText);
    }
}
