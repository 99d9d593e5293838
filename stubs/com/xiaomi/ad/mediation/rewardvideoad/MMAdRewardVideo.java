/*
 * Stand-in for the store's ad SDK: loads rewarded videos from the stand-in inventory, each with
 * the reward that the request names. The last load listener is kept, so that a null ad can be
 * played.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdInventory;

public class MMAdRewardVideo {
    public static RewardVideoAdListener lastListener;

    private final String tagId;

    public MMAdRewardVideo(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        lastListener = listener;
        MMAdInventory.serve(tagId, 1, ad -> new MMRewardVideoAd(ad, new MMAdReward(config.rewardCount, config.rewardName)),
                ads -> listener.onRewardVideoAdLoaded(ads.get(0)), listener::onRewardVideoAdLoadError);
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
