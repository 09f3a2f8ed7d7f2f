package com.zalronex.giveitup2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.mellevex.east2westsdk.Wrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric: Robolectric creates the manifest's
 * Application; this launches SplashActivity, starts each activity the app starts, grants what the
 * permission dialog asks and delivers the answer, and runs the main looper.
 */
public class Host {
    /**
     * The head is the activity in front; push, peek and pop all work at the head.
     */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    public static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";
    public static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** A new host; the channel wrapper of an earlier run in this JVM is dropped, as a new process has none. */
    public Host() throws Exception {
        // This throws if Wrapper has no field named sInstance.
        java.lang.reflect.Field wrapper = Wrapper.class.getDeclaredField("sInstance");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
    }

    /** Launches the app as the launcher icon does and runs it until 4399's init has finished. */
    public Activity launch() {
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The limit is 30 seconds of real time, not of the looper's clock.
        if (!runUntil(() -> logged("E2WSDK", "onInitFinished"), 30000)) {
            throw new AssertionError("4399's init did not finish");
        }
        return top();
    }

    public Activity top() {
        // Null once every activity has been popped.
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** The player leaves the game and comes back to it. */
    public void pauseAndResume() {
        // Leaving runs pause then stop; coming back runs restart then resume, in Android's order.
        mStack.peek().pause().stop();
        mStack.peek().restart().resume();
    }

    /** Runs the main looper, in steps of 100 ms of its clock, until the condition holds or realMillis pass. */
    public boolean runUntil(BooleanSupplier condition, long realMillis) {
        // The deadline is on the wall clock. The condition is checked after each step, so at least
        // one step runs even with realMillis 0.
        long end = System.currentTimeMillis() + realMillis;
        while (true) {
            // Idling first lets starts and finishes posted to the looper happen before step looks
            // for them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Sleeping lets real time pass for work on other threads, which the looper's clock
                // does not move.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if time had run out.
                return false;
            }
        }
    }

    /** Starts the app's own activities, and plays the permission dialog: the player grants all. */
    private void step() {
        Intent next;
        // Drains every started intent, including those that activities started inside this loop
        // start themselves.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PERMISSION_DIALOG.equals(next.getAction())) {
                String[] asked = next.getStringArrayExtra(PERMISSION_NAMES);
                Log.i("Host", "permission dialog: granted " + Arrays.toString(asked));
                // Granting in the shadow application makes later checkSelfPermission calls return
                // granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                int[] results = new int[asked.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // The answer goes to the activity in front, which is taken to be the one that
                // asked.
                answerPermissions(top(), next, results);
            } else {
                start(next);
            }
        }
        // At most one finishing activity is popped per step; one below it that is also finishing
        // is popped in a later step.
        Activity top = top();
        if (top != null && top.isFinishing()) {
            mStack.pop().pause().stop().destroy();
            if (!mStack.isEmpty()) {
                mStack.peek().restart().resume();
            }
        }
    }

    /** Delivers the permission dialog's answer as Android does, through the activity result. */
    public static void answerPermissions(Activity activity, Intent dialog, int[] results) {
        // The answer uses the permission names the dialog was asked with, under Android's extra
        // keys.
        Intent answer = new Intent()
                .putExtra(PERMISSION_NAMES, dialog.getStringArrayExtra(PERMISSION_NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            // Only explicit intents work: one without a component throws a NullPointerException
            // here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Log.i("Host", "start " + type.getSimpleName());
            // The order is Android's: the activity below pauses, the new one is created and
            // resumed, and only then does the one below stop.
            ActivityController<? extends Activity> below = mStack.peek();
            if (below != null) {
                below.pause();
            }
            mStack.push(Robolectric.buildActivity(type, intent).setup());
            if (below != null) {
                // An activity that finished itself while starting another is removed and destroyed
                // rather than kept below.
                if (below.get().isFinishing()) {
                    mStack.remove(below);
                    below.stop().destroy();
                } else {
                    below.stop();
                }
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The values the game received through UnitySendMessage to InteractiveManager's method. */
    public static List<String> sent(String method) {
        // A log line "UnitySendMessage InteractiveManager.ShareResult(0)" gives "0": the head and
        // the closing parenthesis are cut off.
        String head = "UnitySendMessage InteractiveManager." + method + "(";
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(head)) {
                values.add(item.msg.substring(head.length(), item.msg.length() - 1));
            }
        }
        return values;
    }

    public static boolean logged(String tag, String text) {
        // Matches on a part of the message, not the whole message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
