/* Stand-in for the store's ad SDK: the reward that a rewarded video grants. */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
    public final int count;
    public final String name;

    public MMAdReward(int count, String name) {
        this.count = count;
        this.name = name;
    }
}
