// Stand-in for the GDT/Tangram ad SDK (not served): a reward given after a reward video.
package com.qq.e.tg.rewardAD;

public class RewardResult {
}
