/*
 * Stand-in for the store's ad SDK: one feed ad from the inventory, drawn by the app itself.
 * registerView makes the click views report clicks and reports the ad shown once its container
 * is on screen. The last registered ad keeps its listener, so that an error can be played.
 */
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.MMAdInventory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MMFeedAd {
    public static MMFeedAd lastRegistered;
    public FeedAdInteractionListener interactionListener;
    public boolean destroyed;
    private final JSONObject ad;

    public MMFeedAd(JSONObject ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return MMAdInventory.text(ad, "title");
    }

    public String getDescription() {
        return MMAdInventory.text(ad, "description");
    }

    public String getBrand() {
        return MMAdInventory.text(ad, "brand");
    }

    public String getCTAText() {
        return MMAdInventory.text(ad, "cta");
    }

    public MMAdImage getIcon() {
        return MMAdInventory.image(MMAdInventory.text(ad, "icon"));
    }

    public List<MMAdImage> getImageList() {
        return MMAdInventory.images(ad);
    }

    public int getPatternType() {
        return ad.optInt("patternType");
    }

    public int getInteractionType() {
        return ad.optInt("interactionType");
    }

    /** The ad mark: a small bitmap in the inventory's logo colour, or null when it has none. */
    public Bitmap getAdLogo() {
        String logo = MMAdInventory.text(ad, "logo");
        if (logo == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(logo));
        return bitmap;
    }

    /** No video is played here: the view is a dark frame where the video would run. */
    public View getVideoView(Context context) {
        View video = new View(context);
        video.setBackgroundColor(Color.DKGRAY);
        return video;
    }

    public void registerView(Context context, ViewGroup container, ViewGroup adContent, List<View> clickViews, List<View> ctaViews,
                             FrameLayout.LayoutParams params, FeedAdInteractionListener listener, Object videoListener) {
        interactionListener = listener;
        lastRegistered = this;
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(ctaViews);
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (!destroyed) {
                    listener.onAdClicked(this);
                }
            });
        }
        container.post(() -> {
            if (!destroyed) {
                listener.onAdShown(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }
}
