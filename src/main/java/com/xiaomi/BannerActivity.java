/*
 * Shows a banner ad through the Xiaomi mediation SDK for Unity. CreateView adds a container once,
 * at the bottom of Unity's activity, and hands it to MainProxy.bannerContainer; requestAd loads a
 * banner into that container and shows it. MainProxy.CloseBannerAd empties the container.
 */
package com.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdafen.MainProxy;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannerad.MMAdBanner;
import com.xiaomi.ad.mediation.bannerad.MMBannerAd;

import java.util.List;

public class BannerActivity {
    private static final String TAG = "BannerActivity";
    static BannerActivity Instance;

    /**
     * Lazy singleton without locking.
     */
    public static BannerActivity GetInstance() {
        if (Instance == null) {
            Instance = new BannerActivity();
        }
        return Instance;
    }

    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Adds the bottom container on the UI thread, the first time only.
     */
    public void CreateView() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainProxy.getInstance().bannerContainer == null) {
                    FrameLayout container = new FrameLayout(getCurrentActivity());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM;
                    getCurrentActivity().addContentView(container, params);
                    MainProxy.getInstance().bannerContainer = container;
                    Log.e("mimo banner", "layout" + container);
                }
            }
        });
    }

    /**
     * Loads one banner into MainProxy.bannerContainer and shows it; CreateView must come first.
     */
    public void requestAd() {
        MMAdBanner mAdBanner = new MMAdBanner(getCurrentActivity(), "YOUR_BANNER_AD_ID");
        mAdBanner.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.setBannerContainer(MainProxy.getInstance().bannerContainer);
        mAdBanner.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                list.get(0).show(new MMBannerAd.AdBannerActionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e("mimo banner", "onAdShow");
                    }

                    @Override
                    public void onAdClick() {
                        Log.e("mimo banner", "onAdClick");
                    }
                });
            }

            @Override
            public void onBannerAdLoadError(MMAdError mmAdError) {
                Log.e("mimo banner", "load error " + mmAdError.errorCode);
            }
        });
    }
}
