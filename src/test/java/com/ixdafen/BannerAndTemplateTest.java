/*
 * Robolectric tests of MainProxy's banner and template ads inside the started game activity. Each
 * test starts from TestSupport.newProcess and TestSupport.startGame, drives MainProxy's public
 * calls, runs queued UI work with idle(), then checks the views in the activity's content frame
 * and the ordered event names that miProxy() returns. Template hold-back times are checked by
 * advancing timers. Listeners kept on MMTemplateAd.lastShown and MMAdTemplate.lastListener are
 * fired by hand to act as the ad SDK.
 */
package com.ixdafen;

import static com.vd.oilman.mi.TestSupport.idle;
import static com.vd.oilman.mi.TestSupport.miProxy;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vd.oilman.mi.TestSupport;
import com.xiaomi.TemplateActivity;
import com.xiaomi.ad.mediation.MMAdInventory;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerAndTemplateTest {
    private Activity activity;
    private MainProxy proxy;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        activity = TestSupport.startGame();
        proxy = MainProxy.getInstance();
    }

    private ViewGroup content() {
        // The content frame is the parent that both the banner container and the template
        // container are expected to join.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void aBannerShowsAtTheBottomUntilClosed() {
        // Calling InitBannerAd twice checks that the container is added only once: the content
        // frame then holds exactly one child, placed at the bottom.
        proxy.InitBannerAd();
        proxy.InitBannerAd();
        ViewGroup banner = proxy.bannerContainer;
        assertSame(content(), banner.getParent());
        assertEquals(1, content().getChildCount());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // ShowBannerAd posts its work, so the container holds the loaded banner only after idle()
        // has run.
        proxy.ShowBannerAd();
        idle();
        assertEquals(1, banner.getChildCount());
        proxy.CloseBannerAd();
        idle();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void theCounterHoldsBackBannersUntilItReachesThree() {
        proxy.InitBannerAd();
        // With isCanShowBanner false, calls 1, 2 and 3 only count timer up to 1, 2 and 3 and show
        // nothing; the fourth call finds timer at 3, resets it to 0 and shows a banner.
        proxy.isCanShowBanner = false;
        for (int call = 1; call <= 3; call++) {
            proxy.ShowBannerAd();
            assertEquals(call, proxy.timer);
        }
        idle();
        assertEquals(0, proxy.bannerContainer.getChildCount());
        proxy.ShowBannerAd();
        idle();
        assertEquals(0, proxy.timer);
        assertEquals(1, proxy.bannerContainer.getChildCount());
    }

    @Test
    public void aTemplateAdShowsInItsBottomContainerUntilClosed() {
        proxy.ShowTemplateAd();
        idle();
        ViewGroup container = TemplateActivity.GetInstance().mContainer;
        assertSame(content(), container.getParent());
        // Padding order is left, top, right, bottom: 100 px on each side and 150 px below, none on
        // top.
        assertArrayEquals(new int[]{100, 0, 100, 150},
                new int[]{container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom()});
        assertEquals(1, container.getChildCount());
        // One show on a fresh process sends filled, load and show, in that order.
        assertEquals(Arrays.asList("_NativeFilled", "_NativeLoad", "_NativeShow"), miProxy());

        // Closing hides the container (GONE) but keeps it in place, so the next show makes the
        // same container visible and the content frame still has one child.
        proxy.CloseTemplateAd();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        proxy.ShowTemplateAd();
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void aClickOrADismissalHoldsTemplatesBackFor30Seconds() throws Exception {
        proxy.ShowTemplateAd();
        idle();
        // Firing the click listener of the template shown last starts the hold-back and sends
        // _NativeClick.
        MMTemplateAd.lastShown.interactionListener.onAdClicked();
        assertFalse(proxy.isCanShowTemplate);
        assertEquals("_NativeClick", miProxy().get(miProxy().size() - 1));
        int sent = miProxy().size();
        // While held back a show sends nothing, so the event count stays at sent.
        proxy.ShowTemplateAd();
        idle();
        assertEquals(sent, miProxy().size());
        // After 29 000 ms the hold still applies; the next 1000 ms lifts it, so it lasts exactly
        // 30 s.
        TestSupport.advanceTimers(29000);
        assertFalse(proxy.isCanShowTemplate);
        TestSupport.advanceTimers(1000);
        assertTrue(proxy.isCanShowTemplate);

        // A dismissal starts the same 30-second hold and sends _NativeClose.
        MMTemplateAd.lastShown.interactionListener.onAdDismissed();
        assertFalse(proxy.isCanShowTemplate);
        assertEquals("_NativeClose", miProxy().get(miProxy().size() - 1));
        TestSupport.advanceTimers(30000);
        assertTrue(proxy.isCanShowTemplate);
    }

    @Test
    public void aStoredTemplateIsShownOnTheUiThreadWhenTheGameAsks() throws Exception {
        // Two shows are queued before idle, and a third comes later from another thread; together
        // they yield the six events asserted at the end.
        proxy.ShowTemplateAd();
        proxy.ShowTemplateAd();
        idle();
        Throwable[] thrown = new Throwable[1];
        // The third call runs on a plain thread, as a game thread would; any Throwable is kept in
        // thrown so the test thread can assert after join that the call did not throw.
        Thread game = new Thread(() -> {
            try {
                proxy.ShowTemplateAd();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        game.start();
        game.join();
        assertNull(thrown[0]);
        idle();
        assertEquals(Arrays.asList("_NativeFilled", "_NativeLoad", "_NativeFilled", "_NativeShow", "_NativeLoad", "_NativeShow"), miProxy());
    }

    @Test
    public void withNoFillOrAnEmptyListNothingShowsAndTheNextShowLoadsAgain() {
        // With the offer cleared the load gets no fill; an empty list is then delivered by hand
        // and must send no event and add no view.
        MMAdInventory.offer.clear();
        proxy.ShowTemplateAd();
        idle();
        MMAdTemplate.lastListener.onTemplateAdLoaded(new ArrayList<>());
        assertTrue(miProxy().isEmpty());
        assertEquals(0, TemplateActivity.GetInstance().mContainer.getChildCount());
        // After reload, the next show loads afresh and gives the full three-event sequence.
        MMAdInventory.reload();
        proxy.ShowTemplateAd();
        idle();
        assertEquals(Arrays.asList("_NativeFilled", "_NativeLoad", "_NativeShow"), miProxy());
    }
}
