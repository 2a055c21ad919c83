/*
 * Base for Robolectric tests that starts one TrackerServer per sandbox, points the app at it
 * through the tracker.url system property, and drives screens as a user would. Every activity made
 * through build or start goes into the shared shown list, which closeScreens tears down and
 * empties after each test. follow picks up the intent a screen just fired and builds that screen
 * from it. logIn chains start, a click, waitFor and follow to reach a logged-in state with a PIN.
 * waitFor idles the main looper in a polling loop, so work the app posted there gets run.
 */
package telvetor.universe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import telvetor.universe.screens.ChangePinActivity;
import telvetor.universe.screens.LoginActivity;
import telvetor.universe.utils.ServerSync;
import tracker.TrackerServer;

/** Test helper: the tracker stand-in for the app to talk to, and waits that run the main looper. */
public abstract class TrackerRun {
    /**
     * Static, so it outlives one test class: startServer starts it once, and later classes in the
     * same sandbox reuse it.
     */
    protected static TrackerServer server;
    /**
     * Static and shared by all tests; build adds to it, and closeScreens empties it after each
     * test.
     */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = TrackerServer.start();
            System.setProperty("tracker.url", server.baseUrl());
        }
    }

    /** Each sandbox (a test in another graphics mode gets its own) has its own stand-in; the app asks this one. */
    @Before
    public void askThisSandboxServer() {
        System.setProperty("tracker.url", server.baseUrl());
    }

    /** Runs the main looper until the condition holds, or fails after the given seconds. */
    protected static void waitFor(String what, int seconds, BooleanSupplier condition) {
        // Deadline in milliseconds; multiplying by a long keeps large second counts from
        // overflowing, e.g. 20 gives 20000.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked only after the condition failed, so a condition that turns true on the last
            // pass still succeeds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The 50 ms pause lets other threads make progress; an interrupt fails the test
            // through the RuntimeException.
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Logs in through the login screen and sets the PIN 1234 on the PIN screen, as a user does. */
    protected static void logIn(String login, String password) {
        LoginActivity screen = start(LoginActivity.class, null);
        ((EditText) screen.findViewById(R.id.lp_et_login)).setText(login);
        ((EditText) screen.findViewById(R.id.lp_et_pass)).setText(password);
        screen.findViewById(R.id.lp_btn_login).performClick();
        // The login screen finishing itself is taken as the sign that login went through.
        waitFor("login", 20, screen::isFinishing);
        // Fails unless the login screen started ChangePinActivity.
        ChangePinActivity pin = follow(screen, ChangePinActivity.class);
        typePin(pin, "12341234");
    }

    /** Taps the digit keys of the PIN pad in the given view tree. */
    protected static void typePin(Activity screen, String digits) {
        int[] keys = {R.id.lockp_dig0, R.id.lockp_dig1, R.id.lockp_dig2, R.id.lockp_dig3, R.id.lockp_dig4,
                R.id.lockp_dig5, R.id.lockp_dig6, R.id.lockp_dig7, R.id.lockp_dig8, R.id.lockp_dig9};
        for (char c : digits.toCharArray()) {
            // The digit's value indexes keys, e.g. '7' gives keys[7], lockp_dig7; any non-digit
            // character throws ArrayIndexOutOfBoundsException.
            screen.findViewById(keys[c - '0']).performClick();
        }
    }

    protected static UniverseMobClient app() {
        // Throws ClassCastException if the Robolectric application is not a UniverseMobClient.
        return (UniverseMobClient) RuntimeEnvironment.getApplication();
    }

    protected static ServerSync sync() {
        return app().getServerSync();
    }

    /** Builds and shows an activity; it is destroyed after the test, so its service clients are let go. */
    protected static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shown.add(c);
        return c;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return build(type, intent).get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : shown) {
            try {
                // A screen the test already finished or destroyed can throw here; it is skipped so
                // the rest still get torn down.
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the test itself
            }
        }
        // Cleared so the next test does not tear these down again.
        shown.clear();
    }

    /** The next activity the given one started, built and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the intent off the shadow's queue, so each started activity can be followed only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(type.getName()));
        // Built from the captured intent, so its extras reach the new screen.
        return start(type, next);
    }
}
