package com.lanlabex.and.privace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlabex.and.Constant;
import com.lanlabex.and.aop.SingleClick;
import com.lanlabex.and.dialog.BaseDialog;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

public final class PrivaceDialog_New {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView mTvAgreen;
        private final TextView mTvUnAgreen;
        private final WebView webView;
        private final ScrollView scrollView;
        private OnClick onItemClick;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.privace_dialog_new);
            setAnimStyle(R.style.BottomAnimStyle);
            setCancelable(false);

            mTvAgreen = findViewById(R.id.tv_agreen);
            mTvUnAgreen = findViewById(R.id.tv_unagreen);
            TextView tv1 = findViewById(R.id.tv_1);
            webView = findViewById(R.id.web_view);
            scrollView = findViewById(R.id.scroll_view);

            if (!TextUtils.isEmpty(GBUtils.getString(context, "theme"))) {
                switch (Integer.parseInt(GBUtils.getString(context, "theme"))) {
                    case 0:
                        mTvAgreen.setBackgroundResource(R.drawable.shape_dialog_button_right_bg_blue);
                        break;
                    case 1:
                        mTvAgreen.setBackgroundResource(R.drawable.shape_dialog_button_right_bg_purple);
                        break;
                    case 2:
                        mTvAgreen.setBackgroundResource(R.drawable.shape_dialog_button_right_bg_green);
                        break;
                    case 3:
                        mTvAgreen.setBackgroundResource(R.drawable.shape_dialog_button_right_bg_black);
                        break;
                    case 4:
                        mTvAgreen.setBackgroundResource(R.drawable.shape_dialog_button_right_bg_red);
                        break;
                    default:
                        mTvAgreen.setBackgroundResource(R.drawable.shape_dialog_button_right_bg_orange);
                        break;
                }
            } else {
                mTvAgreen.setBackgroundResource(R.drawable.shape_dialog_button_right_bg_blue);

            }

            String text = "   亲爱的玩家，我们非常重视您的个人信息和隐私保护,在您进入游戏前，请您务必谨慎阅读【用户协议】和【隐私政策】,并请点击“同意”开始使用我们的服务,我们将严格按照您同意的各项条款使用您的个人信息,以便为您提供更好的服务。" +
                    "\n在您使用游戏服务的过程中，我们可能会申请【存储(相册)权限用于下载缓存相关文件。如您希望通过语音、视频与其他游戏玩家互动、我们可能申请您的电话、麦克风、摄像头、地理位置权限】为您实现相关功能。" +
                    "\n上述权限均不会默认或强制开启收集信息。" +
                    "\n" +
                    "\n权限使用目的说明";

            SpannableStringBuilder spanString = new SpannableStringBuilder(text);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(Constant.PRIVACE_USER + "1");
                                webView.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                mTvUnAgreen.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("quickgame", "ClickableSpan ex: ");
                    }
                    mTvAgreen.setText("返回");
                }
            };

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(Constant.PRIVACE_USER + "2");
                                webView.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                mTvUnAgreen.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("quickgame", "ClickableSpan2 ex: ");
                    }

                    mTvAgreen.setText("返回");
                }
            };


            spanString.setSpan(clickableSpan, 43, 49, 0);
            spanString.setSpan(clickableSpan2, 50, 56, 0);
            spanString.setSpan(new NoUnderlineSpan(), 43, 49, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new NoUnderlineSpan(), 50, 56, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF774e")), 43, 49, 0);
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF774e")), 50, 56, 0);
            tv1.setMovementMethod(LinkMovementMethod.getInstance());
            tv1.setText(spanString);

            setOnClickListener(mTvAgreen, mTvUnAgreen);
        }

        public Builder getRightButton() {
            return this;
        }

        public Builder setUpdateVersion(String versionName) {
            return this;
        }

        public void setOnClickListener(OnClick listener) {
            this.onItemClick = listener;
        }

        @SingleClick
        @Override
        public void onClick(View v) {

            if (v == mTvUnAgreen) {
                dismiss();
                onItemClick.onCancelClick();
            }
            if (v == mTvAgreen) {
                String text = mTvAgreen.getText().toString();
                if (text.equals("返回")) {
                    webView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    onItemClick.onConfirmClick(text);
                    dismiss();
                }
                if (mTvAgreen.getText().toString().equals("同意")) {
                    mTvAgreen.setText("返回");
                } else {
                    mTvAgreen.setText("同意");
                    mTvUnAgreen.setVisibility(View.VISIBLE);
                }
            }
        }

        public interface OnClick {
            void onConfirmClick(String text);

            void onCancelClick();
        }

        static class NoUnderlineSpan extends UnderlineSpan {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor); // 使用链接颜色
                ds.setUnderlineText(false);
            }
        }
    }
}
