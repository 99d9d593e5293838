/*
 * Starts the app as a phone would, under Robolectric: the manifest's application and launcher
 * activity. It prints the texts on screen and saves target/screen-1.png. With -Dcalls=A,B,... it
 * then taps through the privacy gate and the notice as a player does, calls each named method on
 * MainProxy.getInstance() (ShowBannerAd), or on NativeAdFeed, NativeBanner or NativeInterstitial
 * (NativeBanner.SHowSplash), as the game's C# does,
 * prints the messages that reach MiProxy and saves target/screen-2.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dcalls=ShowBannerAd]
 */
package com.vd.oilman.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.ixdafen.MainProxy;
import com.unity3d.player.NativeAdFeed;
import com.unity3d.player.NativeBanner;
import com.unity3d.player.NativeInterstitial;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a JUnit test so that Robolectric loads the manifest and resources. Native graphics mode
 * lets draw() paint real pixels into the PNGs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The dialogs showing at the last show() call; the privacy tap takes its enter button from the
     * first of them.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The intent a home screen sends, limited to this package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is taken as the launcher; with no match, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("application: " + app.getClass().getName() + ", launcher: " + info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // One second of looper clock, with real time in between for any threads the start runs.
        wait(1);
        show(activity, "screen-1");

        // Without -Dcalls, the run ends after the first screen.
        String calls = System.getProperty("calls", "");
        if (calls.isEmpty()) {
            return;
        }
        dialogs.get(0).findViewById(R.id.btn_enter).performClick();
        // The next screen's start comes after real time, not after looper idling, so the thread
        // sleeps.
        Thread.sleep(300);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric records a start but does not perform it, so the requested activity is built
        // by hand.
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        wait(1);
        Dialog notice = ShadowDialog.getLatestDialog();
        // Taps the notice's positive button only if a notice is showing. The cast expects an
        // AppCompat AlertDialog.
        if (notice != null && notice.isShowing()) {
            ((androidx.appcompat.app.AlertDialog) notice).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        wait(1);
        for (String call : calls.split(",")) {
            // "Method" calls MainProxy; "NativeAdFeed.ShowAd" calls that class's instance.
            Object target = MainProxy.getInstance();
            // A call that starts with a native class's simple name and a dot goes to that class's
            // instance; any other call goes to MainProxy.
            for (Object native_ : new Object[]{NativeAdFeed.getInstance(), NativeBanner.getInstance(), NativeInterstitial.getInstance()}) {
                if (call.startsWith(native_.getClass().getSimpleName() + ".")) {
                    target = native_;
                }
            }
            // Without a dot, indexOf gives -1 and the whole string stays the name: "ShowBannerAd"
            // stays "ShowBannerAd", while "NativeBanner.SHowSplash" gives "SHowSplash".
            String name = call.substring(call.indexOf('.') + 1);
            // Every public method with that name is invoked, so each overload runs once.
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name)) {
                    Object[] args = new Object[m.getParameterCount()];
                    for (int i = 0; i < args.length; i++) {
                        // Only Activity and String parameters can be filled this way: an Activity
                        // parameter gets UnityPlayer.currentActivity and any other gets "".
                        args[i] = m.getParameterTypes()[i] == Activity.class ? UnityPlayer.currentActivity : "";
                    }
                    System.out.println("call " + target.getClass().getSimpleName() + "." + name);
                    m.invoke(target, args);
                    // Two seconds of clock for what the call starts before the next call.
                    wait(2);
                }
            }
        }
        System.out.println("messages to MiProxy:");
        // Lists every message logged under Unity since the start, including those sent before the
        // calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
        // The second picture is of whichever activity UnityPlayer last recorded as current.
        show(UnityPlayer.currentActivity, "screen-2");
    }

    /** Lets the app run for the given seconds of clock, with real time for the threads it starts. */
    private void wait(int seconds) throws InterruptedException {
        // Ten steps a second, each 100 ms of looper clock and 20 ms of real sleep: wait(2) is 20
        // steps, 2 s of clock and about 0.4 s of real time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Prints the texts of the activity and its dialogs, and saves them as one picture. */
    private void show(Activity activity, String name) throws Exception {
        dialogs.clear();
        // getShownDialogs also lists dialogs already dismissed, so only those still showing are
        // kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the activity window's size, and the dialogs are drawn over it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        System.out.println("screen " + name + " (" + activity.getClass().getSimpleName() + "):");
        texts(screen);
        screen.draw(canvas);
        for (Dialog dialog : dialogs) {
            View view = dialog.getWindow().getDecorView();
            texts(view);
            // save and restore undo each translate, so every dialog is placed from the canvas
            // origin.
            canvas.save();
            // Dialogs with bottom gravity sit on the bottom edge and others are centred; all are
            // centred across. A 256-wide dialog on a 320-wide bitmap is shifted 32 px right.
            boolean bottom = (dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, bottom ? bitmap.getHeight() - view.getHeight() : (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        // The target directory must already exist; the stream is closed by try-with-resources.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }

    private void texts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
