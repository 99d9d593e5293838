/*
 * A bridge whose methods forward ad requests to the Xiaomi banner, interstitial,
 * half-interstitial, template and reward helpers, each behind its own per-format flag. Init is
 * called by MainActivity once the ad SDK is ready. Banner requests are throttled by a call counter
 * and run on the Unity activity's UI thread. Methods the SDK cannot serve reply to Unity with a
 * _functionError message.
 */
package com.ixdafen;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.BannerActivity;
import com.xiaomi.HalfInterstitialActivity;
import com.xiaomi.InterstitialActivity;
import com.xiaomi.RewardVideoActivity;
import com.xiaomi.TemplateActivity;

public class MainProxy {


    /**
     * Lazily creates the single instance on the first call; every caller, MainActivity included,
     * then shares its flags and counter.
     */
    public static MainProxy getInstance() {
        if (instance == null) {
            instance = new MainProxy();
        }
        return instance;
    }

    public static final int refreshInterval = 30;

    public static MainProxy instance;
    private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";

    private static final String INTERSTITIAL_POS_ID = "YOUR_INTERSTITIAL_POS_ID";
    private static final String REWARD_VIDEO_POS_ID = "YOUR_REWARD_VIDEO_POS_ID";
    private static final String TAG = "MainProxy";
    public ViewGroup bannerContainer;
    public RewardVideoAd_State rewardVideoState = RewardVideoAd_State.none;
    public boolean waitShowAd = false;

    enum RewardVideoAd_State {
        none, loading, loadComplete, playingBeforeReward
    }

    public boolean isCanShowBanner = true;
    int timer = 0;
    public boolean isCanShowTemplate = true;
    public boolean isCanShowInterstial = true;
    public boolean isCanShowHalfInterstial = true;

    public void Init(){
        // Only obtains the banner helper; the banner view is built later by InitBannerAd.
        // Interstitial and reward ads are initialised now.
        BannerActivity.GetInstance();
        InterstitialActivity.GetInstance().InitInterstitial();
        RewardVideoActivity.GetInstance().InitReward();
    }

    public void InitBannerAd() {
        BannerActivity.GetInstance().CreateView();
        Log.e("Mimo","mainProxy中InitBanner调用");
    }

    /**
     * Delivers msg to the method named arg on the Unity GameObject called MiProxy. The
     * unsupported-method calls below use it to report a JSON error naming the function.
     */
    private static void SendMessageToUnity(String arg, String msg) {
        UnityPlayer.UnitySendMessage("MiProxy", arg, msg);
    }

    public void ShowBannerAd() {
        // While isCanShowBanner is false, each call only counts up. Once a call finds timer at 3
        // or more, it sets the flag, requests a banner and resets timer to 0. Example: with the
        // flag false, calls one to three raise timer to 3 and show nothing; the fourth call shows
        // a banner. This class never sets the flag false.
        if (timer >=3){
            isCanShowBanner = true;
        }
        if (!isCanShowBanner){
            Log.e("Mimo", "BannerTime++");
            timer ++;
        } else {
            Log.e("Mimo", "ShowBannerAd");
            timer = 0;
            // The banner request is posted to the UI thread of UnityPlayer.currentActivity.
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerActivity.GetInstance().requestAd();
                }
            });
        }
    }

    public void ShowRewardedVideo() {
        Log.e("Mimo", "ShowRewardedVideo");
        RewardVideoActivity.GetInstance().ShowReward();
    }

    public void ShowTemplateAd() {
        // isCanShowTemplate is never cleared in this class, so a template ad is shown on every
        // call unless other code clears the flag.
        if (isCanShowTemplate) {
            Log.e("Mimo", "ShowTemplateAd");
            TemplateActivity.GetInstance().OnTemplateShow();
        }else {
            Log.e("Mimo","timerNoEnd");
        }
    }

    public void CloseTemplateAd(){
        TemplateActivity.GetInstance().CloseTemplate();
    }

    public void ShowInterstial() {
        if (isCanShowInterstial) {
            Log.e("Mimo", "ShowInterstial");
            // The flag is cleared before showing, so repeat calls only log until something sets
            // isCanShowInterstial true again. Half interstitials use their own flag in the same
            // way.
            isCanShowInterstial = false;
            InterstitialActivity.GetInstance().ShowInterstitial();
        }else {
            Log.e("Mimo","TimerNoEnd");
        }
    }

    public void ShowHalfInterstial(){
        if (isCanShowHalfInterstial) {
            Log.e("Mimo", "ShowHalfInterstial");
            isCanShowHalfInterstial = false;
            HalfInterstitialActivity.GetInstance().ShowHalfInterstitial();
        }else {
            Log.e("Mimo","TimerNoEnd");
        }
    }

    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public void showFloatView() {
        SendMessageToUnity("_functionError", "{\"function\":\"createFloatButton\",\"msg\":\"SDK不支持createFloatButton方法!\"}");
    }

    public void closeFloatView() {
        SendMessageToUnity("_functionError", "{\"function\":\"destoryFloatButton\",\"msg\":\"SDK不支持destoryFloatButton方法!\"}");
    }

    public void extendInfoSubmit(String info1, String info2, String info3, String info4, String info5, String info6, String info7) {
        SendMessageToUnity("_functionError", "{\"function\":\"extendInfoSubmit\",\"msg\":\"SDK不支持extendInfoSubmit方法!\"}");
    }

    public void IsInstallPak(String pack){
        SendMessageToUnity("_functionError", "{\"function\":\"IsInstallPak\",\"msg\":\"SDK不支持IsInstallPak方法!\"}");
    }

    public void CloseBannerAd() {
        // Removes the banner that ShowBannerAd showed; the container stays for the next one.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerContainer.removeAllViews();
            }
        });
    }

}
