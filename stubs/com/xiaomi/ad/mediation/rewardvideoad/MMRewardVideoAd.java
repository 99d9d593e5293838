/*
 * Stand-in for the store's ad SDK: a loaded rewarded video. showAd reports it shown; the last
 * shown ad keeps its listener and reward, so that a click, the reward, an error or a close can be
 * played.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;

import org.json.JSONObject;

public class MMRewardVideoAd {
    public static MMRewardVideoAd lastShown;
    public RewardVideoAdInteractionListener interactionListener;
    public final JSONObject ad;
    public final MMAdReward reward;

    public MMRewardVideoAd(JSONObject ad, MMAdReward reward) {
        this.ad = ad;
        this.reward = reward;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void showAd(Activity activity) {
        lastShown = this;
        interactionListener.onAdShown(this);
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
