/* Stand-in for the store's ad SDK: loads banner ads from the stand-in inventory. */
package com.xiaomi.ad.mediation.bannerad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdInventory;

import java.util.List;

public class MMAdBanner {
    private final String tagId;

    public MMAdBanner(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        MMAdInventory.serve(tagId, config.adCount, ad -> new MMBannerAd(ad, config.container),
                listener::onBannerAdLoaded, listener::onBannerAdLoadError);
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> ads);

        void onBannerAdLoadError(MMAdError error);
    }
}
