/*
 * Drives a full-screen interstitial ad through the Xiaomi mediation SDK for Unity, reporting load,
 * fill, show, click and close as messages to "MiProxy". ShowInterstitial either shows a loaded ad
 * or records willShow and starts a load; the load listener then shows it on arrival. isLoad and
 * willShow link the show path and the listener. Unlike the half interstitial, closing sends
 * "_InterstitialClose" immediately, and only MainProxy.isCanShowInterstial waits the 30 second
 * timer. The next ad is preloaded on every close.
 */
package com.xiaomi;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.ixdafen.MainProxy;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialActivity {
    private static final String TAG = "InterstitialActivity";

    /**
     * Created with the activity Unity holds when the singleton is first built, so GetInstance must
     * follow UnityPlayer.currentActivity being set.
     */
    private MMAdFullScreenInterstitial mFullScreenInterstitialAd = new MMAdFullScreenInterstitial(this.getCurrentActivity(),"YOUR_INTERSTITIAL_AD_ID");
    private MutableLiveData<MMFullScreenInterstitialAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * True from a successful load until show consumes the ad, which limits each ad to one display.
     */
    private boolean isLoad =false;
    /**
     * A show request waiting for a load; cleared by the load listener once it has shown the ad.
     */
    private boolean willShow =false;

    static InterstitialActivity Instance;

    /**
     * Lazy singleton without locking; all Unity-facing calls go through this one instance.
     */
    public static InterstitialActivity GetInstance() {
        if (Instance == null) {
            Instance = new InterstitialActivity();
        }
        return Instance;
    }

    /**
     * Runs the SDK onCreate on every call, then starts a new load. This is also how a close
     * triggers preloading.
     */
    public void InitInterstitial() {
        Log.e("mimo","OnCreate");
        mFullScreenInterstitialAd.onCreate();
        requestAd();
    }

    public void requestAd() {
        // Portrait 1080x1920 creative and view size, hosted by the current activity.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.setInsertActivity(getCurrentActivity());
        mFullScreenInterstitialAd.load(adConfig,mFullScreenInterstitialAdListener);
    }
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener mFullScreenInterstitialAdListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
        @Override
        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            // Sent on every load callback; "_InterstitialFilled" is the signal that an ad is
            // actually ready.
            SendMessageToUnity("_InterstitialLoad", "");
            if (mmFullScreenInterstitialAd == null) {
                // A null ad becomes error code -100. isLoad stays false, so a later
                // ShowInterstitial loads again.
                mAdError.setValue(new MMAdError(-100));
                Log.e("mimo Interstitial","no ad");
            } else {
                mAd.setValue(mmFullScreenInterstitialAd);
                SendMessageToUnity("_InterstitialFilled", "");
                isLoad = true;
                // A queued request is shown the moment the ad is stored, then cleared so it fires
                // only once.
                if (willShow) {
                    show();
                    willShow = false;
                }
                Log.e("mimo Interstitial","set ad");
            }
 
        }

        @Override
        public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
            // Load errors reach only mAdError and the log. willShow is kept, so the next
            // successful load still shows the ad.
            mAdError.setValue(mmAdError);
            Log.e("mimo Interstitial","load error");
        }

    };

    /**
     * Shows immediately when an ad is ready; otherwise it queues the show and loads. Repeated
     * calls before a load finishes each start a load.
     */
    public void ShowInterstitial() {
        if(isLoad){
            show();
        }
        else{
            willShow = true;
            InitInterstitial();
        }
    }

    private void show() {
        // Cleared before displaying, so the ad in mAd cannot be shown twice.
        isLoad = false;
        Log.e("mimo","startShow");
        // The listener is replaced on every show and must be attached before showAd so the shown,
        // click and close events are caught.
        mAd.getValue().setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                Log.e("mimo Interstitial","onAdShown");
                SendMessageToUnity("_InterstitialShow", "");
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                Log.e("mimo Interstitial","onAdClicked");
                SendMessageToUnity("_Interstitialclick", "");
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                Log.e("mimo Interstitial","onAdVideoComplete");
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                Log.e("mimo Interstitial","onAdClosed");
                // Re-allow showing after a 30 second cooldown
                Timer timer = new Timer();
                TimerTask timerTak = new TimerTask() {
                    @Override
                    public void run() {
                        Log.e("mimo Interstitial", "timerend");
                        MainProxy.getInstance().isCanShowInterstial = true;
                        // The task cancels its own Timer, so the timer thread stops after this one
                        // run.
                        timer.cancel();
                    }
                };
                Log.e("mimo Interstitial", "TimerStart");
                timer.schedule(timerTak, 30000);
                Log.e("33333333", "333333");
                // The next ad loads while the cooldown runs. Unity hears of the close right away
                // here, not after the 30 seconds.
                InitInterstitial();
                SendMessageToUnity("_InterstitialClose", "");
                Log.e("44444444", "44444444");

            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                Log.e("mimo Interstitial","onAdVideoSkipped");
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String msg) {
                Log.e("mimo Interstitial","onAdRenderFail");
            }
        });
        // showAd runs on the UI thread, and mAd is read again when the runnable executes.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAd.getValue().showAd(getCurrentActivity());
            }

        });
    }
    /**
     * Reads Unity's static current activity fresh on each call.
     */
    public  Activity getCurrentActivity(){
        return UnityPlayer.currentActivity;
    }

    /**
     * Events go to the "MiProxy" GameObject, with the event as the method name and an empty
     * message.
     */
    private static void SendMessageToUnity(String name, String msg){
        UnityPlayer.UnitySendMessage("MiProxy", name, msg);
    }


}
