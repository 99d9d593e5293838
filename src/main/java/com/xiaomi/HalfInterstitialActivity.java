/*
 * Loads and shows a full-screen interstitial ad through the Xiaomi mediation SDK, and reports each
 * stage to Unity by sending messages to the "MiProxy" object. Unity reaches one shared instance
 * through GetInstance and calls ShowHalfInterstitial. If no ad is loaded yet, the request is kept
 * in willShow, and the load listener shows the ad as soon as it arrives. isLoad and willShow are
 * the state shared by the show path and the load listener. After a close, the next ad starts
 * loading at once, while the MainProxy show permission and the close message wait 30 seconds.
 */
package com.xiaomi;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.ixdafen.MainProxy;
import com.unity3d.player.NativeInterstitial;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class HalfInterstitialActivity {
    private static final String TAG = "HalfInterstitialActivity";

    /**
     * Built with whatever activity Unity holds when the singleton is first created, so GetInstance
     * must not run before UnityPlayer.currentActivity is set.
     */
    private MMAdFullScreenInterstitial mVerHalfVideoInterstitialAd = new MMAdFullScreenInterstitial(this.getCurrentActivity(),"YOUR_HALF_INTERSTITIAL_AD_ID");
    private MutableLiveData<MMFullScreenInterstitialAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * True only between a successful load and the next show, so each loaded ad is displayed once.
     */
    private boolean isLoad =false;
    /**
     * Set when a show is asked for before an ad is ready; the load listener consumes it and clears
     * it after showing.
     */
    private boolean willShow =false;

    static  HalfInterstitialActivity Instance;

    /**
     * Lazily creates the single shared instance with no locking, so the first call is expected
     * from one thread.
     */
    public static HalfInterstitialActivity GetInstance() {
        if (Instance == null) {
            Instance = new HalfInterstitialActivity();
        }
        return Instance;
    }

    /**
     * Each call also initializes NativeInterstitial with the current activity, then starts a fresh
     * load through requestAd.
     */
    public void InitHalfInterstitial() {
        NativeInterstitial.getInstance().initNativeInterstitial(this.getCurrentActivity());
        Log.e("mimo","OnCreate");
        mVerHalfVideoInterstitialAd.onCreate();
        requestAd();
    }

    public void requestAd() {
        // The creative and the view both use portrait 1080x1920 sizing, and the current activity
        // is passed as the host that displays the ad.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.setInsertActivity(getCurrentActivity());
        mVerHalfVideoInterstitialAd.load(adConfig,mVerHalfVideoInterstitialAdListener);
    }
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener mVerHalfVideoInterstitialAdListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
        @Override
        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            // "_HalfInterstitialLoad" is sent on every load callback, even when no ad came back;
            // "_HalfInterstitialFilled" below marks that one is actually available.
            SendMessageToUnity("_HalfInterstitialLoad", "");
            if (mmFullScreenInterstitialAd == null) {
                // A null ad is recorded as error code -100 and isLoad stays false, so the next
                // ShowHalfInterstitial call triggers another load.
                mAdError.setValue(new MMAdError(-100));
                Log.e("mimo HalfInterstitial","no ad");
            } else {
                mAd.setValue(mmFullScreenInterstitialAd);
                SendMessageToUnity("_HalfInterstitialFilled", "");
                isLoad = true;
                // A queued show request is served as soon as the ad is stored, so Unity does not
                // have to call ShowHalfInterstitial again.
                if (willShow) {
                    show();
                    willShow = false;
                }
                Log.e("mimo HalfInterstitial","set ad");
            }
 
        }

        @Override
        public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
            // Failures are only recorded and logged, and no message reaches Unity. willShow stays
            // set, so a later successful load will still show the ad.
            mAdError.setValue(mmAdError);
            Log.e("mimo HalfInterstitial","load error");
        }

    };

    /**
     * Shows a ready ad at once; otherwise it queues the show and starts a load. Each call made
     * while no ad is loaded starts another load.
     */
    public void ShowHalfInterstitial() {
        if(isLoad){
            show();
        }
        else{
            willShow = true;
            InitHalfInterstitial();
        }
    }

    private void show() {
        // Cleared first so a second call cannot show the same ad again; the next show needs a new
        // load.
        isLoad = false;
        Log.e("mimo","startShow");
        // A new interaction listener is attached on every show, before showAd, so the callbacks
        // from this display reach Unity.
        mAd.getValue().setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                Log.e("mimo HalfInterstitial","onAdShown");
                SendMessageToUnity("_HalfInterstitialShow", "");
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                Log.e("mimo HalfInterstitial","onAdClicked");
                SendMessageToUnity("_HalfInterstitialclick", "");
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                Log.e("mimo HalfInterstitial","onAdVideoComplete");
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                Log.e("mimo HalfInterstitial","onAdClosed");
                // Re-allow showing and report the close after a 30 second cooldown
                Timer timer = new Timer();
                TimerTask timerTak = new TimerTask() {
                    @Override
                    public void run() {
                        Log.e("mimo HalfInterstitial", "timerend");
                        MainProxy.getInstance().isCanShowHalfInterstial = true;
                        SendMessageToUnity("_HalfInterstitialClose", "");
                        // Cancelling the Timer inside its only task lets the Timer's background
                        // thread end after the single run.
                        timer.cancel();
                    }
                };
                Log.e("mimo HalfInterstitial", "TimerStart");
                timer.schedule(timerTak, 30000);
                Log.e("111111111", "11111111111");
                // The next ad starts loading right away, so one is usually ready by the time the
                // 30 second cooldown ends.
                InitHalfInterstitial();
                Log.e("22222222222", "222222222");

            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                Log.e("mimo HalfInterstitial","onAdVideoSkipped");
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String msg) {
                Log.e("mimo HalfInterstitial","onAdRenderFail");
            }
        });
        // Display is posted to the activity's UI thread whatever thread called show. mAd is read
        // again inside the runnable when it runs.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAd.getValue().showAd(getCurrentActivity());
            }

        });
    }
    /**
     * Reads Unity's static current activity on every call, so each use sees the activity that is
     * current at that moment.
     */
    public  Activity getCurrentActivity(){
        return UnityPlayer.currentActivity;
    }

    /**
     * Every event goes to the Unity GameObject "MiProxy". The method name carries the event, and
     * msg is always empty in this class.
     */
    private static void SendMessageToUnity(String name, String msg){
        UnityPlayer.UnitySendMessage("MiProxy", name, msg);
    }


}
