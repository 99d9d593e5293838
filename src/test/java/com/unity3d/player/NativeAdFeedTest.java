/*
 * Robolectric tests of NativeAdFeed's overlay in the started game: its texts, masks and close
 * button, how the ad's pattern type decides which image views show, and what a load error and
 * Util.isShieldNative do. show() asks for an ad, runs queued UI work and returns view_ad_container
 * from the decor view, or null when nothing was added. NativeInterstitialTest reuses the two
 * static helpers.
 */
package com.unity3d.player;

import static com.vd.oilman.mi.TestSupport.idle;
import static com.vd.oilman.mi.TestSupport.miProxy;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vd.oilman.mi.R;
import com.vd.oilman.mi.TestSupport;
import com.xiaomi.ad.mediation.MMAdInventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdFeedTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        activity = TestSupport.startGame();
    }

    private View show() {
        NativeAdFeed.getInstance().ShowAd();
        idle();
        return activity.getWindow().getDecorView().findViewById(R.id.view_ad_container);
    }

    /**
     * Expected visibilities are given in this order: large image, icon, video container, first
     * composite image.
     */
    static void assertVisibility(View overlay, int large, int icon, int video, int compos) {
        assertEquals(large, overlay.findViewById(R.id.view_large_image).getVisibility());
        assertEquals(icon, overlay.findViewById(R.id.view_icon).getVisibility());
        assertEquals(video, overlay.findViewById(R.id.view_video_container).getVisibility());
        assertEquals(compos, overlay.findViewById(R.id.composImg1).getVisibility());
    }

    static void assertLoads(View overlay, int image) throws InterruptedException {
        // Images are drawn outside the main thread, so the check polls until the ImageView has a
        // drawable.
        TestSupport.waitFor(() -> ((ImageView) overlay.findViewById(image)).getDrawable() != null);
    }

    @Test
    public void theOverlayShowsInPlaceOfTheBannerUntilClosed() {
        View overlay = show();
        // The download layout stays hidden and the overlay shows the ad's title, call-to-action
        // text and logo.
        assertEquals(View.GONE, overlay.findViewById(R.id.view_ad_download_layout).getVisibility());
        assertEquals("农场物语", ((TextView) overlay.findViewById(R.id.view_title)).getText().toString());
        assertEquals("立即下载", ((TextView) overlay.findViewById(R.id.view_ad_cta)).getText().toString());
        assertNotNull(((ImageView) overlay.findViewById(R.id.view_ad_logo)).getDrawable());
        // mask_down is clickable while native_touch_switch is false, so taps on it do not pass
        // through.
        assertTrue(overlay.findViewById(R.id.mask_down).isClickable());
        // Showing the overlay first hides the banner: CloseBanner is the first event, and
        // NativeBanner's refresh stops until the close.
        assertEquals("CloseBanner", miProxy().get(0));
        assertFalse(NativeBanner.getInstance().isRefresh);

        // Closing removes the overlay, sends ShowBanner and turns NativeBanner's refresh back on.
        overlay.findViewById(R.id.closeBtn).performClick();
        idle();
        assertNull(overlay.getParent());
        assertTrue(miProxy().contains("ShowBanner"));
        assertTrue(NativeBanner.getInstance().isRefresh);
    }

    @Test
    public void imagesAreDrawnByPatternType() throws Exception {
        // Each TestSupport.only call sets the pattern type and a flag for the next ad; type 1
        // draws the large image, 2 the icon whichever the flag, 3 the icon plus composite images,
        // and 5 fills the video container with one view.
        TestSupport.only(1, true);
        View overlay = show();
        assertVisibility(overlay, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        assertLoads(overlay, R.id.view_large_image);
        TestSupport.only(2, true);
        assertLoads(show(), R.id.view_icon);
        TestSupport.only(2, false);
        overlay = show();
        assertVisibility(overlay, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        assertLoads(overlay, R.id.view_icon);
        TestSupport.only(3, true);
        overlay = show();
        assertVisibility(overlay, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        assertLoads(overlay, R.id.composImg3);
        TestSupport.only(5, true);
        overlay = show();
        assertVisibility(overlay, View.GONE, View.GONE, View.VISIBLE, View.GONE);
        assertEquals(1, ((android.view.ViewGroup) overlay.findViewById(R.id.view_video_container)).getChildCount());
        // With native_touch_switch on, mask_down is no longer clickable.
        Util.native_touch_switch = true;
        assertFalse(show().findViewById(R.id.mask_down).isClickable());
    }

    @Test
    public void aLoadErrorRemovesTheOverlayAndShieldingShowsNothing() {
        // With no fill, show() finds no overlay; with isShieldNative set, even a reloaded offer
        // gives no overlay and no event.
        MMAdInventory.offer.clear();
        assertNull(show());
        Util.isShieldNative = true;
        MMAdInventory.reload();
        assertNull(show());
        assertTrue(miProxy().isEmpty());
    }
}
