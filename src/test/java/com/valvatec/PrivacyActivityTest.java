/*
 * Tests the privacy gate that the launch intent opens. On a first launch PrivacyActivity shows a
 * PrivacyDialog. Agreeing stores hasShow_pri = 1 in Par_Data and starts MainActivity, while
 * quitting finishes with nothing stored. Each test starts from TestSupport.newProcess, launches
 * through launch() and reads the dialogs back from ShadowDialog. The start of the next screen
 * comes after real time has passed and without idling the main looper, so startedAfter sleeps.
 * theJumpWaitsForUtilInit shows that this start also waits for Util.isInit.
 */
package com.valvatec;

import static com.vd.oilman.mi.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.ixdafen.MainActivity;
import com.unity3d.player.Util;
import com.utility.cfg;
import com.vd.oilman.mi.R;
import com.vd.oilman.mi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    private PrivacyActivity launch() {
        // The package's launch intent, so the activity gets the intent that a home-screen tap
        // would give it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private int stored() {
        // Reads the flag that agreeing stores; 0 is the default when nothing was stored.
        return app.getSharedPreferences("Par_Data", Context.MODE_PRIVATE).getInt("hasShow_pri", 0);
    }

    private Intent startedAfter(Activity activity, long ms) throws InterruptedException {
        // The start arrives during this sleep, with no looper idling, so real time is what lets it
        // happen. The intent returned is consumed, so each call sees only starts made since the
        // last call.
        Thread.sleep(ms);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheDialogAndEnterOpensTheGame() throws Exception {
        PrivacyActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The window width is 80% of the display width, truncated: on a 320-pixel-wide display
        // that is 256.
        assertEquals((int) (metrics.widthPixels * 0.8), dialog.getWindow().getAttributes().width);
        assertNotNull(dialog.findViewById(R.id.btn_exit));

        dialog.findViewById(R.id.btn_enter).performClick();
        // Enter dismisses the dialog and stores the flag at once; only the start of the game
        // waits.
        assertFalse(dialog.isShowing());
        assertEquals(1, stored());
        Intent next = startedAfter(activity, 400);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theKeyPhraseIsBlueLargeAndOpensTheFullText() {
        PrivacyActivity activity = launch();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        String key = activity.getString(R.string.privacy_tips_key1);
        // Spans are queried at the first character of the key phrase's first occurrence.
        int start = text.toString().indexOf(key);
        ForegroundColorSpan colour = text.getSpans(start, start, ForegroundColorSpan.class)[0];
        assertEquals(activity.getColor(R.color.colorBlue), colour.getForegroundColor());
        AbsoluteSizeSpan size = text.getSpans(start, start, AbsoluteSizeSpan.class)[0];
        // getDip() true means the size 18 is in dip units, not pixels.
        assertTrue(size.getDip() && size.getSize() == 18);
        ClickableSpan link = text.getSpans(start, start, ClickableSpan.class)[0];
        // The link ends exactly where the key phrase ends.
        assertEquals(start + key.length(), text.getSpanEnd(link));

        // The click only posts the work that opens the full text; idle() runs it, after which the
        // newest dialog is that AlertDialog.
        link.onClick(tips);
        idle();
        AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertEquals(cfg.privacyTitle(), ((TextView) full.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(cfg.privacyText, ((TextView) full.findViewById(R.id.tv_content)).getText().toString());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The full-text window is as tall as the display.
        assertEquals(metrics.heightPixels, full.getWindow().getAttributes().height);
    }

    @Test
    public void quitStoresNothingSoTheNextLaunchAsksAgain() {
        PrivacyActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Quit leaves the flag at its default 0, which is why the next launch asks again.
        assertEquals(0, stored());

        launch();
        // The second launch creates a new dialog instead of showing the first one again.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theStoredFlagSkipsTheDialog() throws Exception {
        // commit() writes synchronously, so the flag is in place before the launch reads it.
        app.getSharedPreferences("Par_Data", Context.MODE_PRIVATE).edit().putInt("hasShow_pri", 1).commit();
        PrivacyActivity activity = launch();
        // Robolectric resets ShadowDialog between tests, so null means this launch showed no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), startedAfter(activity, 400).getComponent().getClassName());
    }

    @Test
    public void theJumpWaitsForUtilInit() throws Exception {
        PrivacyActivity activity = launch();
        // Cleared after the launch and before the click; while it stays false, no start follows
        // the click.
        Util.isInit = false;
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        assertNull(startedAfter(activity, 400));
        // No new click is made, so the pending jump must keep waiting and then proceed once the
        // flag is set.
        Util.isInit = true;
        assertNotNull(startedAfter(activity, 400));
    }

    @Test
    public void readsTextAssetsLineByLine() {
        PrivacyActivity activity = launch();
        // Each line is appended with "\n", the last one included, so "a\r\nb" gives "a\nb\n": CRLF
        // becomes LF and a trailing newline is added.
        assertEquals("a\nb\n", PrivacyActivity.getString(new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8))));
        assertTrue(activity.initAssets("user_agreement.txt").startsWith("用户协议\n"));
        // A missing asset gives null rather than an exception.
        assertNull(activity.initAssets("missing.txt"));
    }
}
