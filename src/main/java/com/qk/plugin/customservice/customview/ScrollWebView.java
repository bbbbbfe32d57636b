package com.qk.plugin.customservice.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The chat page's WebView. It reports its scrolling to an OnScrollChangeListener: every change,
 * and whether the page has reached its top or its end.
 */
public class ScrollWebView extends WebView {

    private OnScrollChangeListener mOnScrollChangeListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener == null) {
            return;
        }
        // The content height is in CSS pixels; times the scale it is in view pixels.
        float contentHeight = getContentHeight() * getScale();
        // Anything within one pixel of the bottom counts as the end, because the scaled height is
        // a float. The end is checked first, so a page shorter than the view reports onPageEnd
        // even at scroll 0.
        if (contentHeight - (getHeight() + getScrollY()) < 1) {
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
