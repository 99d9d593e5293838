/*
 * Stand-in for the store's ad SDK: a loaded interstitial. showAd reports it shown; the last shown
 * ad keeps its listener, so that a click or a close can be played.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import org.json.JSONObject;

public class MMFullScreenInterstitialAd {
    public static MMFullScreenInterstitialAd lastShown;
    public FullScreenInterstitialAdInteractionListener interactionListener;
    public final JSONObject ad;

    public MMFullScreenInterstitialAd(JSONObject ad) {
        this.ad = ad;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void showAd(Activity activity) {
        lastShown = this;
        interactionListener.onAdShown(this);
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String msg);
    }
}
