/*
 * Stand-in for the store's ad SDK: loads full-screen interstitials from the stand-in inventory.
 * The last load listener is kept, so that a null ad can be played.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdInventory;

public class MMAdFullScreenInterstitial {
    public static FullScreenInterstitialAdListener lastListener;

    private final String tagId;

    public MMAdFullScreenInterstitial(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        lastListener = listener;
        MMAdInventory.serve(tagId, 1, MMFullScreenInterstitialAd::new,
                ads -> listener.onFullScreenInterstitialAdLoaded(ads.get(0)), listener::onFullScreenInterstitialAdLoadError);
    }

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }
}
