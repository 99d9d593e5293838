/*
 * Helpers that put Robolectric tests back into the state of a newly started process and drive the
 * app's time sources. newProcess cancels live java.util.Timer threads, nulls singletons and resets
 * flags by reflection, and reloads the ad offer; the tests call it first in @Before. idle, idleFor
 * and waitFor run the main looper. advanceTimers shifts the due times inside each Timer's queue so
 * that timed tasks run without real waiting. only narrows the ad offer, startGame opens
 * MainActivity as on a later launch, and miProxy reads back the messages that reached UnityPlayer.
 */
package com.vd.oilman.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixdafen.MainActivity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.Util;
import com.xiaomi.ad.mediation.MMAdInventory;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/** Shared by the tests: a fresh process state, the main looper, java.util.Timer's clock, MiProxy. */
public class TestSupport {
    /** Robolectric keeps the app's statics between tests: start each one as a new process would. */
    public static void newProcess() throws Exception {
        // Done first, so no timer from the previous test fires into the state while it is reset.
        cancelTimers();
        // Each pair names a class and one of its static fields, which is set to null as in a fresh
        // process.
        String[][] statics = {
                {"com.ixdafen.MainProxy", "instance"}, {"com.xiaomi.BannerActivity", "Instance"},
                {"com.xiaomi.InterstitialActivity", "Instance"}, {"com.xiaomi.HalfInterstitialActivity", "Instance"},
                {"com.xiaomi.RewardVideoActivity", "Instance"}, {"com.xiaomi.TemplateActivity", "Instance"},
                {"com.unity3d.player.NativeAdFeed", "instance"}, {"com.unity3d.player.NativeBanner", "instance"},
                {"com.unity3d.player.NativeInterstitial", "instance"}};
        for (String[] s : statics) {
            set(Class.forName(s[0]), s[1], null);
        }
        set(Class.forName("com.unity3d.player.NativeInterstitial"), "isCanShow", true);
        set(Class.forName("com.ixdafen.MainActivity"), "isSplash", true);
        // All these flags go back to false; a test that needs one set sets it after this call.
        Util.isInit = false;
        Util.isShieldNative = Util.banner_native_switch = Util.native_touch_switch = false;
        Util.native_close_switch = Util.native_ClickFullScreen_switch = false;
        // Cleared so that no activity from an earlier test stays the current one.
        UnityPlayer.currentActivity = null;
        // Restores the full offer and starts each ad slot's rotation from the first ad again.
        MMAdInventory.reload();
        // Empties the logs, so miProxy sees only the messages of the current test.
        ShadowLog.clear();
    }

    /** A later launch of the game screen, the notice agreed before: the ads are ready. */
    public static Activity startGame() {
        // commit() writes synchronously, so the agreement is stored before MainActivity is created
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_file", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_key", true).commit();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Drops the messages logged by the start, so miProxy later returns only calls made after
        // it.
        ShadowLog.clear();
        return activity;
    }

    /** Offers only the first ad of the given pattern, with or without its icon. */
    public static void only(int patternType, boolean icon) throws Exception {
        MMAdInventory.reload();
        // optInt gives 0 for a missing key, so pattern 0 would also keep ads without a
        // patternType. If no ad matches, get(0) below throws.
        MMAdInventory.offer.removeIf(ad -> ad.optInt("patternType") != patternType);
        // Only the first matching ad is copied and may lose its icon; the copy replaces it at
        // index 0, and later matches stay as they are.
        JSONObject ad = new JSONObject(MMAdInventory.offer.get(0).toString());
        if (!icon) {
            ad.remove("icon");
        }
        MMAdInventory.offer.set(0, ad);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField looks only at this exact class, not its superclasses; set(null, ...)
        // writes a static field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object get(Object o, String name) throws Exception {
        // Uses o's runtime class, so the field must be declared there. This is how the JDK's
        // TimerThread and TaskQueue internals are read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void idle() {
        // Runs every message already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        // Moves the looper clock on by ms, running messages as they fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds, giving background work (Glide) real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of real time, with the looper idled between
        // sleeps so that background threads can finish.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more, so a condition that became true only on the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    private static List<Thread> timerThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer runs its tasks on a package-private TimerThread, found here by class
            // name; finished threads are skipped.
            if (t.getClass().getName().equals("java.util.TimerThread") && t.isAlive()) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** Moves the clock of every java.util.Timer on by ms, runs what falls due, then idles. */
    public static void advanceTimers(long ms) throws Exception {
        // Timer orders tasks by this absolute due time in milliseconds. Lowering it by ms brings a
        // task forward by ms: with ms = 1000, a task due one second from now becomes due now.
        Field next = TimerTask.class.getDeclaredField("nextExecutionTime");
        next.setAccessible(true);
        for (Thread t : timerThreads()) {
            Object queue = get(t, "queue");
            // Holds the queue's lock, as TimerThread does, so the thread cannot run or reschedule
            // tasks while their times change.
            synchronized (queue) {
                TimerTask[] tasks = (TimerTask[]) get(queue, "queue");
                // TaskQueue keeps a binary heap in slots 1 to size. Lowering every due time by the
                // same amount keeps the heap's order.
                for (int i = 1; i <= (int) get(queue, "size"); i++) {
                    next.setLong(tasks[i], next.getLong(tasks[i]) - ms);
                }
                // Wakes the thread from its timed wait, so it sees the new due times at once.
                queue.notify();
            }
        }
        // Done when every timer thread waits again with nothing due.
        for (int i = 0; i < 500; i++) {
            // Polls every 10 ms for up to about 5 s.
            Thread.sleep(10);
            boolean busy = false;
            for (Thread t : timerThreads()) {
                Object queue = get(t, "queue");
                synchronized (queue) {
                    // Slot 1 is the heap's root, the earliest task; it is only dereferenced when
                    // size > 0, because && stops first.
                    TimerTask first = ((TimerTask[]) get(queue, "queue"))[1];
                    // A thread counts as busy while it runs or is blocked, or while its earliest
                    // task is due. A repeating task moves its time on by its period after it runs,
                    // so it stops being due.
                    busy |= t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED
                            || (int) get(queue, "size") > 0 && next.getLong(first) <= System.currentTimeMillis();
                }
            }
            if (!busy) {
                break;
            }
        }
        // Runs on the main looper what the timer tasks posted there.
        idle();
    }

    private static void cancelTimers() throws Exception {
        for (Thread t : timerThreads()) {
            Object queue = get(t, "queue");
            synchronized (queue) {
                // Setting size to 0 empties the queue without touching the task objects.
                Field more = queue.getClass().getDeclaredField("size");
                more.setAccessible(true);
                more.setInt(queue, 0);
                // TimerThread's loop ends once the queue is empty and this flag is false, so the
                // thread exits when woken. A later schedule on that Timer throws
                // IllegalStateException.
                Field accepts = t.getClass().getDeclaredField("newTasksMayBeScheduled");
                accepts.setAccessible(true);
                accepts.setBoolean(t, false);
                queue.notify();
            }
        }
    }

    /** The methods that reached the Unity object MiProxy, in order. */
    public static List<String> miProxy() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each message has the form Object.Method(message), as UnitySendMessage logs it. The
            // text between the "MiProxy." prefix and the first "(" is kept, so "MiProxy.Ok(1)"
            // gives "Ok".
            calls.add(item.msg.substring("MiProxy.".length(), item.msg.indexOf('(')));
        }
        return calls;
    }
}
