/*
 * Stand-in for the store's ad network (no such class in the real SDK): the ads on offer, read from
 * inventory.json beside this file. A load is answered on the main thread with the next ads of the
 * offer in turn for its ad slot, as many as the request asks for, or with a load error when
 * nothing is on offer.
 * Tests may change the offer; reload() restores it.
 */
package com.xiaomi.ad.mediation;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public class MMAdInventory {
    public static final int NO_FILL = -300;
    public static final List<JSONObject> offer = new ArrayList<>();
    private static final Map<String, Integer> next = new HashMap<>();

    static {
        reload();
    }

    public static void reload() {
        offer.clear();
        next.clear();
        try (InputStream in = MMAdInventory.class.getResourceAsStream("inventory.json")) {
            JSONArray ads = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < ads.length(); i++) {
                offer.add(ads.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("inventory.json unreadable", e);
        }
    }

    public static <T> void serve(String tagId, int count, Function<JSONObject, T> make, Consumer<List<T>> loaded, Consumer<MMAdError> failed) {
        Handler main = new Handler(Looper.getMainLooper());
        if (offer.isEmpty()) {
            main.post(() -> failed.accept(new MMAdError(NO_FILL, "no fill")));
            return;
        }
        List<T> ads = new ArrayList<>();
        int from = next.getOrDefault(tagId, 0);
        for (int i = 0; i < Math.max(count, 1) && i < offer.size(); i++) {
            ads.add(make.apply(offer.get((from + i) % offer.size())));
        }
        next.put(tagId, from + ads.size());
        main.post(() -> loaded.accept(ads));
    }

    public static String text(JSONObject ad, String key) {
        return ad.optString(key, null);
    }

    public static MMAdImage image(String url) {
        return url == null ? null : new MMAdImage(url);
    }

    public static List<MMAdImage> images(JSONObject ad) {
        List<MMAdImage> list = new ArrayList<>();
        JSONArray urls = ad.optJSONArray("images");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            list.add(new MMAdImage(urls.optString(i)));
        }
        return list;
    }

    /**
     * How the SDK draws an ad that it renders itself (template, banner): its title and text, in
     * place of what the container held; a tap on it goes to click.
     */
    public static void render(ViewGroup container, JSONObject ad, View.OnClickListener click) {
        TextView view = new TextView(container.getContext());
        view.setText(text(ad, "title") + "\n" + text(ad, "description"));
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(16, 16, 16, 16);
        view.setOnClickListener(click);
        container.removeAllViews();
        container.addView(view);
    }
}
