/*
 * Loads and shows a rewarded video ad through the Xiaomi mediation SDK and tells Unity, via
 * "MiProxy", when the ad loads, fills, shows, is clicked, fails, grants its reward or closes.
 * ShowReward shows a loaded ad or sets willShow and loads one; the load listener then shows it.
 * isLoad and willShow are shared by both paths. Each close starts the next load at once, with no
 * cooldown timer. The LiveData getters expose the current ad and the last load error to other
 * code.
 */
package com.xiaomi;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoActivity {
    private static final String TAG = "RewardVideoActivity";
    /**
     * Constructed with the activity current when GetInstance first creates the singleton, so
     * Unity's activity must already exist.
     */
    private MMAdRewardVideo mAdRewardVideo = new MMAdRewardVideo(this.getCurrentActivity(),"YOUR_REWARD_VIDEO_AD_ID");
    private MutableLiveData<MMRewardVideoAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * True only while a loaded ad has not yet been shown.
     */
    private boolean isLoad =false;
    private boolean willShow =false;

    /**
     * Exposes the LiveData holding the latest loaded ad, set by the load listener.
     */
    public MutableLiveData<MMRewardVideoAd> getAd() {
        return mAd;
    }

    /**
     * Exposes the LiveData holding the last load error, including the -100 code used for a null
     * ad.
     */
    public MutableLiveData<MMAdError> getAdError() {
        return mAdError;
    }
    static  RewardVideoActivity Instance;

    public static RewardVideoActivity GetInstance() {
        if (Instance == null) {
            Instance = new RewardVideoActivity();
        }
        return Instance;
    }



    /**
     * Shows a ready ad, or queues a show and starts a load. Each call made while nothing is loaded
     * starts another load.
     */
    public void ShowReward() {
        if(isLoad){
            Show();
        }
        else{
            willShow = true;
            InitReward();
        }
    }

    private void Show() {
        // Cleared before display so the same ad is not shown twice.
        isLoad = false;
        mAd.getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd ad) {
                Log.e("mimo reward","onAdShown");
                SendMessageToUnity("_RewardShow", "");
            }

            @Override
            public void onAdClicked(MMRewardVideoAd ad) {
                Log.e("mimo reward","onAdClicked");
                SendMessageToUnity("_Rewardclick", "");
            }

            // Playback errors are reported to Unity as "_rewardVideoError", separately from load
            // errors, which are only stored.
            @Override
            public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                Log.e("mimo reward","onAdError");
                SendMessageToUnity("_rewardVideoError", "");
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd ad) {
                Log.e("mimo reward","onAdVideoComplete");

            }

            @Override
            public void onAdClosed(MMRewardVideoAd ad) {
                Log.e("mimo reward","onAdClosed");
                // The next ad is preloaded before Unity is told of the close, so a quick follow-up
                // ShowReward may find one ready.
                InitReward();
                SendMessageToUnity("_RewardClose", "");
            }

            @Override
            public void onAdReward(MMRewardVideoAd ad, MMAdReward rewardInfo) {
                Log.e("mimo reward","onAdReward");
                SendMessageToUnity("_rewardVideoComplete", "");
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd ad) {
                Log.e("mimo reward","onAdVideoSkipped");

            }

        });
        // Unlike the interstitial classes, showAd is called directly on the thread that reached
        // Show.
        mAd.getValue().showAd(getCurrentActivity());
    }

    /**
     * Runs the SDK onCreate on every call before a fresh load.
     */
    public void InitReward() {
        mAdRewardVideo.onCreate();
        requestAd();
    }

    public void requestAd() {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true; 
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        // The reward amount, name and user id are sent with each load request.
        adConfig.rewardCount = 5;
        adConfig.rewardName = "金币";
        adConfig.userId = "test1234";
        // The current activity is set as the one that plays the rewarded video.
        adConfig.setRewardVideoActivity(getCurrentActivity());
        mAdRewardVideo.load(adConfig,mRewardVideoAdListener);
    }
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener = new MMAdRewardVideo.RewardVideoAdListener(){
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
            // Sent on every load callback; "_RewardFilled" follows only when an ad actually
            // arrived.
            SendMessageToUnity("_RewardLoad", "");
            if(mmRewardVideoAd != null) {
                Log.e("mimo reward", "reward load success");
                mAd.setValue(mmRewardVideoAd);
                SendMessageToUnity("_RewardFilled", "");
                isLoad = true;
                // Serves a queued show as soon as the ad is stored, then clears the request.
                if(willShow){
                    Show();
                    willShow = false;
                }
            }
            else{
                // A null ad is stored as error -100 and isLoad stays false, so the next ShowReward
                // loads again.
                mAdError.setValue(new MMAdError(-100));
                Log.e("mimo reward", "reward load error");
            }
        }

        @Override
        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
            // Errors are only stored, and willShow stays set for the next successful load.
            mAdError.setValue(mmAdError);
        }
    };
    public  Activity getCurrentActivity(){
            // Reads Unity's static current activity fresh on each call.
            return UnityPlayer.currentActivity;
    }

    private static void SendMessageToUnity(String name, String msg){
        // Sends the event as a method call on the Unity GameObject "MiProxy", with an empty
        // message.
        UnityPlayer.UnitySendMessage("MiProxy", name, msg);
    }
}
