/* Stand-in for the store's ad SDK: loads feed ads from the stand-in inventory. */
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdInventory;

import java.util.List;

public class MMAdFeed {
    private final String tagId;

    public MMAdFeed(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FeedAdListener listener) {
        MMAdInventory.serve(tagId, config.adCount, MMFeedAd::new, listener::onFeedAdLoaded, listener::onFeedAdLoadError);
    }

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> ads);

        void onFeedAdLoadError(MMAdError error);
    }
}
