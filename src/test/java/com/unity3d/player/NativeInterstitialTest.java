/*
 * Robolectric tests of NativeInterstitial's full-screen overlay in the started game: its masks,
 * its close button that appears after two seconds, the wait of
 * Util.native_interstitial_timeinterval seconds before another one, the switches that block taps,
 * load errors and pattern types. show() asks for an ad, runs queued UI work and returns
 * view_ad_container from the decor view, or null when none was added.
 */
package com.unity3d.player;

import static com.vd.oilman.mi.TestSupport.idle;
import static com.vd.oilman.mi.TestSupport.idleFor;
import static com.vd.oilman.mi.TestSupport.miProxy;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vd.oilman.mi.R;
import com.vd.oilman.mi.TestSupport;
import com.xiaomi.ad.mediation.MMAdInventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInterstitialTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        activity = TestSupport.startGame();
    }

    private View show() {
        NativeInterstitial.getInstance().ShowAd();
        idle();
        return overlay();
    }

    private View overlay() {
        return activity.getWindow().getDecorView().findViewById(R.id.view_ad_container);
    }

    @Test
    public void aFullScreenOverlayWhoseCloseComesAfterTwoSeconds() {
        View overlay = show();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        // mask_up is a third of the screen high in integer division, e.g. 1920 px gives 640 px,
        // and blocks taps by default.
        assertEquals(Util.getScreenHeight(activity) / 3, overlay.findViewById(R.id.mask_up).getLayoutParams().height);
        assertTrue(overlay.findViewById(R.id.mask_up).isClickable());
        assertEquals("CloseBanner", miProxy().get(0));
        View close = overlay.findViewById(R.id.closeBtn);
        // The close button is INVISIBLE at first and becomes visible after 2000 ms; clicking it
        // removes the overlay and sends ShowBanner.
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleFor(2000);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(close.performClick());
        idle();
        assertNull(overlay());
        assertTrue(miProxy().contains("ShowBanner"));
    }

    @Test
    public void aNewOneOnlyAfterTheInterval() {
        // Right after a close, a second show adds nothing; once the interval has passed, a show
        // adds a new overlay.
        show().findViewById(R.id.closeBtn).performClick();
        idle();
        assertNull(show());
        idleFor(Util.native_interstitial_timeinterval * 1000L);
        assertNotNull(show());
    }

    @Test
    public void theSwitchesKeepCloseAndMasksFromTaps() {
        // With both switches on, the close button appears but cannot be clicked and neither mask
        // takes taps.
        Util.native_close_switch = true;
        Util.native_ClickFullScreen_switch = true;
        View overlay = show();
        idleFor(2000);
        View close = overlay.findViewById(R.id.closeBtn);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(close.isClickable());
        assertFalse(overlay.findViewById(R.id.mask_up).isClickable() || overlay.findViewById(R.id.mask_down).isClickable());
    }

    @Test
    public void aLoadErrorRemovesTheOverlay() {
        // With the offer cleared no overlay is left behind.
        MMAdInventory.offer.clear();
        assertNull(show());
    }

    @Test
    public void imagesAreDrawnByPatternType() throws Exception {
        // Each row holds pattern type, flag (1 for true) and the four expected visibilities; loads
        // holds the image to wait for in the same row order, with 0 for the video case, where no
        // image is awaited.
        int[][] cases = {{1, 1, View.VISIBLE, View.GONE, View.GONE, View.GONE}, {2, 0, View.GONE, View.VISIBLE, View.GONE, View.GONE},
                {3, 1, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE}, {5, 1, View.GONE, View.GONE, View.VISIBLE, View.GONE}};
        int[] loads = {R.id.view_large_image, R.id.view_icon, R.id.composImg3, 0};
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            // Each case restarts the process and the game, so the interval left by an earlier show
            // cannot block the next one.
            TestSupport.newProcess();
            TestSupport.only(c[0], c[1] == 1);
            activity = TestSupport.startGame();
            View overlay = show();
            NativeAdFeedTest.assertVisibility(overlay, c[2], c[3], c[4], c[5]);
            if (loads[i] != 0) {
                NativeAdFeedTest.assertLoads(overlay, loads[i]);
            }
        }
    }
}
