/*
 * Robolectric tests of MainProxy's interstitial, half-screen interstitial and rewarded video
 * calls, and of the calls it answers with a function error. Each test starts from
 * TestSupport.newProcess; some then start the whole game, whose MainActivity preloads ads, while
 * others build only UnityPlayerActivity so that nothing is loaded yet. Ad callbacks are fired by
 * hand through the interaction listeners of the last shown ad, and results are read from the
 * miProxy() event list, the isCanShow flags and Robolectric's log.
 */
package com.ixdafen;

import static com.vd.oilman.mi.TestSupport.advanceTimers;
import static com.vd.oilman.mi.TestSupport.idle;
import static com.vd.oilman.mi.TestSupport.miProxy;
import static org.junit.Assert.*;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;
import com.vd.oilman.mi.R;
import com.vd.oilman.mi.TestSupport;
import com.xiaomi.InterstitialActivity;
import com.xiaomi.RewardVideoActivity;
import com.xiaomi.ad.mediation.MMAdInventory;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    private MainProxy proxy;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        proxy = MainProxy.getInstance();
    }

    /** Only the Unity activity, before MainActivity's ad SDK has preloaded anything. */
    private void unity() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private String last() {
        // Reads the newest event; an empty list makes get(-1) throw IndexOutOfBoundsException.
        return miProxy().get(miProxy().size() - 1);
    }

    @Test
    public void anInterstitialShowsAndComesBack30SecondsAfterItsClose() throws Exception {
        // With the game started an interstitial is already loaded, so ShowInterstial shows it at
        // once, sends only _InterstitialShow and drops isCanShowInterstial.
        TestSupport.startGame();
        proxy.ShowInterstial();
        assertFalse(proxy.isCanShowInterstial);
        assertEquals(Arrays.asList("_InterstitialShow"), miProxy());
        MMFullScreenInterstitialAd ad = MMFullScreenInterstitialAd.lastShown;
        ad.interactionListener.onAdClicked(ad);
        ad.interactionListener.onAdClosed(ad);
        assertEquals(Arrays.asList("_InterstitialShow", "_Interstitialclick", "_InterstitialClose"), miProxy());
        // Once the close has been handled, idle runs the next preload, whose last event is
        // _InterstitialFilled.
        idle();
        assertEquals("_InterstitialFilled", last());
        // Within 30 s of the close a show sends nothing new, so the last event is still Filled.
        proxy.ShowInterstial();
        assertEquals("_InterstitialFilled", last());
        // At 30 000 ms the flag comes back and the preloaded ad shows.
        advanceTimers(30000);
        assertTrue(proxy.isCanShowInterstial);
        proxy.ShowInterstial();
        assertEquals("_InterstitialShow", last());
    }

    @Test
    public void aShowWithNothingLoadedQueuesAndShowsOnArrival() {
        unity();
        // With nothing preloaded both calls send nothing until idle; then each one loads, fills
        // and shows, in call order, interstitial first.
        proxy.ShowInterstial();
        proxy.ShowRewardedVideo();
        assertTrue(miProxy().isEmpty());
        idle();
        assertEquals(Arrays.asList("_InterstitialLoad", "_InterstitialFilled", "_InterstitialShow", "_RewardLoad", "_RewardFilled", "_RewardShow"), miProxy());
    }

    @Test
    public void aNullAdIsErrorMinus100AndTheNextShowLoadsAgain() {
        unity();
        MMAdInventory.offer.clear();
        // Loading with an empty offer and then delivering null by hand sends only the two Load
        // events, and the reward's error carries code -100.
        InterstitialActivity.GetInstance().InitInterstitial();
        RewardVideoActivity.GetInstance().InitReward();
        idle();
        MMAdFullScreenInterstitial.lastListener.onFullScreenInterstitialAdLoaded(null);
        MMAdRewardVideo.lastListener.onRewardVideoAdLoaded(null);
        assertEquals(Arrays.asList("_InterstitialLoad", "_RewardLoad"), miProxy());
        assertEquals(-100, RewardVideoActivity.GetInstance().getAdError().getValue().errorCode);
        // After reload a show loads again and reaches _InterstitialShow.
        MMAdInventory.reload();
        proxy.ShowInterstial();
        idle();
        assertEquals("_InterstitialShow", last());
    }

    @Test
    public void aHalfInterstitialShowsBesideANativeOneAndReportsItsClose30SecondsLater() throws Exception {
        Activity activity = TestSupport.startGame();
        proxy.ShowHalfInterstial();
        // mask_up in the decor view shows that a native interstitial overlay was added beside the
        // half interstitial.
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.mask_up));
        idle();
        assertTrue(miProxy().containsAll(Arrays.asList("_HalfInterstitialLoad", "_HalfInterstitialFilled", "_HalfInterstitialShow")));
        MMFullScreenInterstitialAd ad = MMFullScreenInterstitialAd.lastShown;
        ad.interactionListener.onAdClicked(ad);
        assertEquals("_HalfInterstitialclick", last());
        ShadowLog.clear();
        // The close preloads again at once, but both _HalfInterstitialClose and the flag wait 30
        // s: neither appears before advanceTimers(30000), and both appear after it.
        ad.interactionListener.onAdClosed(ad);
        idle();
        assertTrue(miProxy().contains("_HalfInterstitialFilled"));
        assertFalse(miProxy().contains("_HalfInterstitialClose") || proxy.isCanShowHalfInterstial);
        advanceTimers(30000);
        assertEquals("_HalfInterstitialClose", last());
        assertTrue(proxy.isCanShowHalfInterstial);
    }

    @Test
    public void aRewardedVideoRewardsAndPreloadsTheNextOnClose() {
        TestSupport.startGame();
        proxy.ShowRewardedVideo();
        MMRewardVideoAd ad = MMRewardVideoAd.lastShown;
        ad.interactionListener.onAdClicked(ad);
        ad.interactionListener.onAdReward(ad, ad.reward);
        // An error callback with a null error still sends _rewardVideoError.
        ad.interactionListener.onAdError(ad, null);
        ad.interactionListener.onAdClosed(ad);
        idle();
        // Each callback sends one event in firing order; the close then preloads the next video,
        // so the list ends with Load and Filled and the next show is immediate.
        assertEquals(Arrays.asList("_RewardShow", "_Rewardclick", "_rewardVideoComplete", "_rewardVideoError", "_RewardClose",
                "_RewardLoad", "_RewardFilled"), miProxy());
        proxy.ShowRewardedVideo();
        assertEquals("_RewardShow", last());
    }

    @Test
    public void callsTheStoreCannotServeAnswerWithAFunctionError() {
        // Each unsupported call logs one message under the Unity tag, a JSON body naming the
        // function and a message, in call order; the float view calls are named createFloatButton
        // and destoryFloatButton there.
        proxy.showFloatView();
        proxy.closeFloatView();
        proxy.extendInfoSubmit("1", "2", "3", "4", "5", "6", "7");
        proxy.IsInstallPak("com.example");
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        assertEquals(Arrays.asList(
                "MiProxy._functionError({\"function\":\"createFloatButton\",\"msg\":\"SDK不支持createFloatButton方法!\"})",
                "MiProxy._functionError({\"function\":\"destoryFloatButton\",\"msg\":\"SDK不支持destoryFloatButton方法!\"})",
                "MiProxy._functionError({\"function\":\"extendInfoSubmit\",\"msg\":\"SDK不支持extendInfoSubmit方法!\"})",
                "MiProxy._functionError({\"function\":\"IsInstallPak\",\"msg\":\"SDK不支持IsInstallPak方法!\"})"), messages);
    }
}
