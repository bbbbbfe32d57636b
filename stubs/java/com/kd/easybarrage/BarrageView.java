// Small working replacement for easybarrage (not served): shows barrage texts flying right to left.
package com.kd.easybarrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Each added barrage becomes a TextView on the next of ROWS lines, crossing the view from its
 * right edge to past its left edge in FLY_MS; barrages on the same line start GAP_MS apart. The
 * TextView is removed when it has crossed.
 */
public class BarrageView extends FrameLayout {

    private static final int ROWS = 5;
    private static final long FLY_MS = 8000;
    private static final long GAP_MS = 1500;

    private final long[] nextStart = new long[ROWS];
    private int added;

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBarrage(Barrage barrage) {
        final TextView text = new TextView(getContext());
        text.setText(barrage.getContent());
        text.setTextColor(Color.WHITE);
        text.setSingleLine(true);
        int row = added++ % ROWS;
        long now = SystemClock.uptimeMillis();
        long start = Math.max(now, nextStart[row]);
        nextStart[row] = start + GAP_MS;
        long delay = start - now;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (row * 24 * getResources().getDisplayMetrics().density);
        text.setVisibility(INVISIBLE);
        addView(text, params);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FLY_MS);
        animator.setStartDelay(delay);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                text.setVisibility(VISIBLE);
                text.setTranslationX(getWidth() - f * (getWidth() + text.getWidth()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(text);
            }
        });
        animator.start();
    }
}
