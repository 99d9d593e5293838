/*
 * Stand-in for the store's ad SDK: a banner ad that the SDK renders into the request's container.
 * show draws it and reports it shown once on screen; a tap on it reports a click.
 */
package com.xiaomi.ad.mediation.bannerad;

import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdInventory;

import org.json.JSONObject;

public class MMBannerAd {
    private final JSONObject ad;
    private final ViewGroup container;

    public MMBannerAd(JSONObject ad, ViewGroup container) {
        this.ad = ad;
        this.container = container;
    }

    public void show(AdBannerActionListener listener) {
        MMAdInventory.render(container, ad, v -> listener.onAdClick());
        container.post(listener::onAdShow);
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClick();
    }
}
