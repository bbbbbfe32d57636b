// Stand-in for the GDT/Tangram ad SDK (not served): an empty banner view that loads no ad content.
package com.qq.e.tg.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * There is no ad content here: loadAD answers onNoAD on the main thread and the view stays empty.
 */
public class UnifiedBannerView extends FrameLayout {

    static final int ERROR_NO_AD = 501;

    private final UnifiedBannerADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /** Seconds between refreshes; 0 turns refreshing off. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onNoAD(new AdError(ERROR_NO_AD, "no ad"));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
