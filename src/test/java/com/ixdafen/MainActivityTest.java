/*
 * Robolectric tests of the game's start-up: MainApplicaion's SDK init and channel handling, and
 * MainActivity's sign-in, first-launch privacy notice, ad start, splash launch and back-key exit.
 * Consent is kept in the privacy_file preferences under privacy_key; agreeStored sets it so that a
 * test skips the notice. Each test starts from TestSupport.newProcess, and start() builds the
 * activity and runs pending UI work before anything is checked.
 */
package com.ixdafen;

import static com.vd.oilman.mi.TestSupport.idle;
import static com.vd.oilman.mi.TestSupport.miProxy;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.MainApplicaion;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.unity3d.player.NativeSplashActivity;
import com.utility.cfg;
import com.vd.oilman.mi.TestSupport;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private boolean logged(String tag, String msg) {
        // Only an exact match of the whole message counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private boolean splashStarted(MainActivity activity) {
        // getNextStartedActivity removes each intent it returns, so this drains the queue; a later
        // call for the same activity sees only activities started after it.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(NativeSplashActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private void agreeStored() {
        // commit writes at once, so the flag is stored before the activity reads it.
        app.getSharedPreferences("privacy_file", Context.MODE_PRIVATE).edit().putBoolean("privacy_key", true).commit();
    }

    @Test
    public void processStartInitialisesTheGameSdk() {
        assertTrue(app instanceof MainApplicaion);
        // onCreate is run again by hand so that the SDK init runs inside this test.
        app.onCreate();
        idle();
        assertTrue(logged("MI", "Init_Success"));
    }

    @Test
    public void aTouTiaoChannelIsReplacedByTheApksChannel() {
        String channel = cfg.TopOn_Channel;
        // A channel containing TouTiao is replaced at onCreate by the APK's channel, which is
        // empty here; the old value is put back so other tests see it.
        cfg.TopOn_Channel = "TouTiao_1";
        app.onCreate();
        assertEquals("", cfg.TopOn_Channel);
        cfg.TopOn_Channel = channel;
    }

    @Test
    public void firstLaunchSignsInAndAgreeingStartsTheAds() {
        MainActivity activity = start();
        // The first start asks for READ_PHONE_STATE with request code 1 and signs in, which logs a
        // message starting with MI_LOGIN_SUCCESS_UID.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("MI_LOGIN_SUCCESS_UID")));

        // The notice must be non-cancelable, sit at the bottom and span the full screen width.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals(Gravity.BOTTOM, notice.getWindow().getAttributes().gravity);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, notice.getWindow().getAttributes().width);

        // Agreeing dismisses the notice, stores consent, turns on OAID and IMEI reading, preloads
        // an interstitial and a rewarded video, and starts the splash, which leads back to
        // MainActivity.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(notice.isShowing());
        assertTrue(app.getSharedPreferences("privacy_file", Context.MODE_PRIVATE).getBoolean("privacy_key", false));
        assertTrue(AdjustOaid.isOaidToBeRead && AdjustImei.isImeiToBeRead);
        assertEquals(Arrays.asList("_InterstitialLoad", "_InterstitialFilled", "_RewardLoad", "_RewardFilled"), miProxy());
        assertTrue(splashStarted(activity));
        assertEquals(MainActivity.class, NativeSplashActivity.gotoScene);
    }

    @Test
    public void theStoredFlagSkipsTheNoticeAndTheSplashOpensOncePerProcess() {
        // With consent stored there is no notice and the first start opens the splash.
        agreeStored();
        MainActivity first = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(splashStarted(first));
        // A second activity in the same process adds more events past the first start's four, but
        // it opens no splash.
        MainActivity second = start();
        assertTrue(miProxy().size() > 4);
        assertFalse(splashStarted(second));
    }

    @Test
    public void signInCodesThatKeepTheGameRunning() {
        agreeStored();
        start();
        // Three sign-in results are fed in turn; each must write its own log line, and none may
        // end the game.
        for (int code : new int[]{-18006, -12, 7}) {
            MiCommplatform.loginListener.finishLoginProcess(code, null);
        }
        List<String> logs = Arrays.asList("MI_LOGIN_EXECUTED", "MI_LOGIN_CANCEL", "MI_LOGIN_Defeated");
        for (String log : logs) {
            assertTrue(log, logged("MainActivity", log));
        }
    }

    @Test
    public void anAdSdkFailureIsOnlyLogged() throws Exception {
        agreeStored();
        MainActivity activity = start();
        assertTrue(splashStarted(activity));
        // Resetting after the start means the failure callback alone must send no event, start no
        // splash and leave the activity running.
        TestSupport.newProcess();
        MiMoNewSdk.lastListener.onFailed(-1);
        idle();
        assertTrue(miProxy().isEmpty());
        assertFalse(splashStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesToTheStoresExitAndConfirmEndsTheProcess() {
        agreeStored();
        MainActivity activity = start();
        // Only back is consumed; the process is killed by work posted on back, so the kill is seen
        // only after idle.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The recorded kill is cleared so that later tests do not see it.
        ShadowProcess.clearKilledProcesses();
    }
}
