/*
 * Stand-in for the store's ad SDK: a template ad that the SDK renders into the request's
 * container. showAd draws it, reports it rendered, then shown once on screen; a tap on it reports
 * a click. The last shown ad keeps its listener, so that a dismissal can be played.
 */
package com.xiaomi.ad.mediation.template;

import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdInventory;

import org.json.JSONObject;

public class MMTemplateAd {
    public static MMTemplateAd lastShown;
    public TemplateAdInteractionListener interactionListener;
    private final JSONObject ad;
    private final ViewGroup container;

    public MMTemplateAd(JSONObject ad, ViewGroup container) {
        this.ad = ad;
        this.container = container;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        interactionListener = listener;
        lastShown = this;
        MMAdInventory.render(container, ad, v -> listener.onAdClicked());
        listener.onAdLoaded();
        container.post(listener::onAdShow);
    }

    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdRenderFailed();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
