// Stand-in for the GDT/Tangram ad SDK (not served): a reward video ad that loads no ad content.
package com.qq.e.tg.rewardAD;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.pi.ICustomAdDataGenerator;
import com.qq.e.comm.util.AdError;

/**
 * There is no ad content here: loadAD and showAD answer onError on the main thread.
 */
public class TangramRewardAD {

    static final int ERROR_NO_AD = 501;

    private final TangramRewardADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean videoVolumeOn = true;
    private ICustomAdDataGenerator customAdDataGenerator;

    public TangramRewardAD(Context context, String appId, String posId, TangramRewardADListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored here; the SDK applies it to the ad video's sound.
     */
    public void setVideoVolumeOn(boolean on) {
        videoVolumeOn = on;
    }

    public void setCustomAdDataGenerator(ICustomAdDataGenerator generator) {
        customAdDataGenerator = generator;
    }

    public void loadAD() {
        noAd();
    }

    public void showAD() {
        noAd();
    }

    private void noAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new AdError(ERROR_NO_AD, "no ad"));
            }
        });
    }
}
