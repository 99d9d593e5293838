/*
 * Tests the native splash screen under Robolectric. Each test starts NativeSplashActivity from a
 * fresh process state, moves java.util.Timer on through TestSupport.advanceTimers and checks
 * whether the activity started MainActivity. The ads come from MMAdInventory's offer, which a test
 * narrows with TestSupport.only or empties. MMFeedAd.lastRegistered holds the feed ad the splash
 * registered, so a test can fire that ad's listener itself.
 */
package com.unity3d.player;

import static com.vd.oilman.mi.TestSupport.advanceTimers;
import static com.vd.oilman.mi.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdafen.MainActivity;
import com.vd.oilman.mi.R;
import com.vd.oilman.mi.TestSupport;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdInventory;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeSplashActivityTest {
    @Before
    public void setUp() throws Exception {
        // Cancels pending timers, nulls the app's statics and reloads the ad offer, so no test
        // sees state left by an earlier one.
        TestSupport.newProcess();
        // switched() recognises the next screen by MainActivity's class name, so the splash must
        // be pointed at that class.
        NativeSplashActivity.gotoScene = MainActivity.class;
        // Reset here so that a null after a launch means this test registered no ad.
        MMFeedAd.lastRegistered = null;
    }

    private NativeSplashActivity splash() {
        // setup() runs create, start and resume; idle() then runs the messages those steps posted
        // to the main looper.
        NativeSplashActivity activity = Robolectric.buildActivity(NativeSplashActivity.class).setup().get();
        idle();
        return activity;
    }

    private boolean switched(NativeSplashActivity activity) {
        // getNextStartedActivity removes the intent it returns, so after one switch a second call
        // answers false unless another start happened.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started; a start of any other class also counts as no switch.
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void showsTheAdCountsDownAndMovesOn() throws Exception {
        NativeSplashActivity activity = splash();
        ImageView image = activity.findViewById(R.id.view_large_image);
        // The image arrives from background loading, so the test polls with real time instead of
        // idling once.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_video_container).getVisibility());
        TextView countDown = activity.findViewById(R.id.countDown);
        View close = activity.findViewById(R.id.closeBtn);
        // Trace: the close button is invisible at the checks for n = 4 and 3 and visible from n =
        // 2 on. After each tick the text shows n, so five ticks end on "0", still without a
        // switch.
        for (int n = 4; n >= 0; n--) {
            assertEquals(n >= 3 ? View.INVISIBLE : View.VISIBLE, close.getVisibility());
            advanceTimers(1000);
            assertEquals(String.valueOf(n), countDown.getText().toString());
            assertFalse(switched(activity));
        }
        assertEquals(View.VISIBLE, close.getVisibility());
        // The sixth tick, one second after "0", starts MainActivity.
        advanceTimers(1000);
        assertTrue(switched(activity));
    }

    @Test
    public void closeMovesOnOnceAndLeavesNoSplashBehind() throws Exception {
        NativeSplashActivity activity = splash();
        // Two ticks, the point at which the first test finds the close button visible.
        advanceTimers(1000);
        advanceTimers(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeBtn).getVisibility());
        activity.findViewById(R.id.closeBtn).performClick();
        // The click switches at once, with no timer tick needed.
        assertTrue(switched(activity));
        assertTrue(activity.isFinishing());
        // Four more ticks make six in all, the count at which the first test sees the timed
        // switch. Because switched() consumed the first start, a second start from the timer would
        // show here.
        for (int n = 2; n >= -1; n--) {
            advanceTimers(1000);
        }
        assertFalse(switched(activity));
    }

    @Test
    public void aVideoAdFillsTheVideoContainer() throws Exception {
        // Narrows the offer to one ad of pattern 5, icon kept; the assertions below expect the
        // video container for it.
        TestSupport.only(5, true);
        NativeSplashActivity activity = splash();
        FrameLayout video = activity.findViewById(R.id.view_video_container);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_large_image).getVisibility());
        // The view added to the video container fills the container's height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getChildAt(0).getLayoutParams().height);
        assertFalse(switched(activity));
    }

    @Test
    public void noFillARenderErrorOrAnUnknownPatternMoveOnAtOnce() throws Exception {
        // With an empty offer the load is answered with a NO_FILL error, and the splash moves on
        // at once.
        MMAdInventory.offer.clear();
        assertTrue(switched(splash()));

        // Restores the full offer; an ad that loads normally keeps the splash open.
        MMAdInventory.reload();
        NativeSplashActivity activity = splash();
        assertFalse(switched(activity));
        // Calls the registered ad's error callback as the SDK would on a render failure.
        MMFeedAd.lastRegistered.interactionListener.onAdError(MMFeedAd.lastRegistered, new MMAdError(-1, "render"));
        assertTrue(switched(activity));

        TestSupport.only(1, true);
        // Rewrites the one offered ad's patternType to 9, which the test expects the splash to
        // treat as unknown. The rewrite is made on a parsed copy that replaces the entry.
        MMAdInventory.offer.set(0, new JSONObject(MMAdInventory.offer.get(0).toString()).put("patternType", 9));
        assertTrue(switched(splash()));
    }

    @Test
    public void shieldedNativeAdsMakeNoRequest() {
        // Set after setUp, which clears it, so only this test runs with native ads shielded.
        Util.isShieldNative = true;
        assertTrue(switched(splash()));
        // Still null, so no feed ad was registered.
        assertNull(MMFeedAd.lastRegistered);
    }
}
