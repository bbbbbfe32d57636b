// Stand-in for the GDT/Tangram ad SDK (not served): data of a reward video being played.
package com.qq.e.tg.rewardAD;

public class TangramRewardADData {
}
