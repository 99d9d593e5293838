/*
 * Stand-in for the store's ad SDK: loads template ads from the stand-in inventory. The last load
 * keeps its listener, so that an answer can be played.
 */
package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdInventory;

import java.util.List;

public class MMAdTemplate {
    public static TemplateAdListener lastListener;
    private final String tagId;

    public MMAdTemplate(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        lastListener = listener;
        MMAdInventory.serve(tagId, config.adCount, ad -> new MMTemplateAd(ad, config.container),
                listener::onTemplateAdLoaded, listener::onTemplateAdLoadError);
    }

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> ads);

        void onTemplateAdLoadError(MMAdError error);
    }
}
