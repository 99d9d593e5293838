/*
 * Robolectric tests of NativeBanner's bottom banner, found by mimo_banner_root in the decor view:
 * its size, its texts and close, reloading every Util.banner_native_timeinterval seconds while
 * isRefresh holds, video ads, and the two switches that stop it. Each test starts a fresh game;
 * SHowSplash starts the banner and idle() runs the UI work it posts.
 */
package com.unity3d.player;

import static com.vd.oilman.mi.TestSupport.advanceTimers;
import static com.vd.oilman.mi.TestSupport.idle;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vd.oilman.mi.R;
import com.vd.oilman.mi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeBannerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        activity = TestSupport.startGame();
    }

    private View banner() {
        return activity.getWindow().getDecorView().findViewById(R.id.mimo_banner_root);
    }

    private String title() {
        return ((TextView) banner().findViewById(R.id.mimo_banner_view_ad_mark)).getText().toString();
    }

    @Test
    public void aBottomBannerATenthOfTheScreenHigh() {
        NativeBanner.getInstance().SHowSplash(activity);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        // The height is screen height / 10 in integer division, e.g. 1920 px gives 192 px.
        assertEquals(Util.getScreenHeight(activity) / 10, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params.gravity);
        assertEquals("农场物语", title());
        assertEquals("种下第一颗种子，经营你的农场", ((TextView) banner().findViewById(R.id.mimo_banner_view_summary)).getText().toString());

        banner().findViewById(R.id.mimo_banner_view_close).performClick();
        idle();
        assertNull(banner());
    }

    @Test
    public void itReloadsEachIntervalUntilRefreshIsOff() throws Exception {
        NativeBanner.getInstance().SHowSplash(activity);
        idle();
        // One second short of the interval the first ad is still shown; the full interval loads
        // the next one, whose title differs.
        advanceTimers(Util.banner_native_timeinterval * 1000L - 1000);
        assertEquals("农场物语", title());
        advanceTimers(1000);
        assertEquals("城市快跑", title());
        // With isRefresh off the next tick removes the banner, and later ticks do not bring it
        // back.
        NativeBanner.getInstance().isRefresh = false;
        advanceTimers(Util.banner_native_timeinterval * 1000L);
        assertNull(banner());
        advanceTimers(Util.banner_native_timeinterval * 1000L);
        assertNull(banner());
    }

    @Test
    public void aVideoAdFillsTheBanner() throws Exception {
        TestSupport.only(5, true);
        NativeBanner.getInstance().SHowSplash(activity);
        idle();
        // For a video ad the child at index 1 spans the full width; an unchanged child count after
        // a reload shows that the reload replaces its views rather than adding more.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((ViewGroup) banner()).getChildAt(1).getLayoutParams().width);
        int children = ((ViewGroup) banner()).getChildCount();
        advanceTimers(Util.banner_native_timeinterval * 1000L);
        assertEquals(children, ((ViewGroup) banner()).getChildCount());
    }

    @Test
    public void eitherSwitchStopsItBeforeAnythingIsMade() {
        // Each switch is tried alone, banner_native_switch being reset before isShieldNative is
        // set; neither call may add a banner.
        Util.banner_native_switch = true;
        NativeBanner.getInstance().SHowSplash(activity);
        Util.banner_native_switch = false;
        Util.isShieldNative = true;
        NativeBanner.getInstance().SHowSplash(activity);
        idle();
        assertNull(banner());
    }
}
