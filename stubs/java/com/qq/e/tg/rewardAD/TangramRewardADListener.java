// Stand-in for the GDT/Tangram ad SDK (not served): reward video events.
package com.qq.e.tg.rewardAD;

import com.qq.e.comm.util.AdError;

public interface TangramRewardADListener {

    void onADLoad();

    void onADCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onADComplete();

    void onADClose();

    void onError(AdError error);

    void onADPlay(TangramRewardADData data);

    void onReward(RewardResult rewardResult);
}
