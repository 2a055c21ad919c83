/*
 * Robolectric tests of the account lifecycle: login and its refusals, demo mode, setting a PIN,
 * the PIN lock on the main screen, and logout. They rely on TrackerRun helpers to start or build
 * activities, follow the next started one, poll with waitFor, log in, type PINs and reach app(),
 * plus a server whose hits count requests per path. In the store, value 0 holds the PIN digest, 1
 * the session id and 4 the demo flag.
 */
package telvetor.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import telvetor.universe.screens.ChangePinActivity;
import telvetor.universe.screens.LoginActivity;
import telvetor.universe.screens.MainActivity;
import telvetor.universe.screens.StartingActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TrackerRun {

    /**
     * Fills the login and password fields of a freshly started LoginActivity without submitting,
     * so each test chooses between the button and the Enter key.
     */
    private static LoginActivity loginWith(String login, String password) {
        LoginActivity screen = start(LoginActivity.class, null);
        ((EditText) screen.findViewById(R.id.lp_et_login)).setText(login);
        ((EditText) screen.findViewById(R.id.lp_et_pass)).setText(password);
        return screen;
    }

    /**
     * Reads the message text of the most recent AlertDialog, so a dialog must already have been
     * shown.
     */
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }



    @Test
    public void loginStoresCarAndOpensPinSetup() throws Exception {
        // Counts are taken before acting and compared relatively, so requests made by setup steps
        // do not affect the check.
        int logins = server.hits("login/");
        LoginActivity login = loginWith("driver", "secret");
        login.findViewById(R.id.lp_btn_login).performClick();
        waitFor("login and vehicle", 20, login::isFinishing);
        assertEquals(logins + 1, server.hits("login/"));
        assertNotNull(app().getStore().getValue(1));
        assertNull(app().getStore().getValue(4));
        // The stored car's value 4 must equal the serial the server holds for that user.
        assertEquals(server.car("driver").getString("serial"), app().getStore().getCurrentCar().getValue(4));
        follow(login, ChangePinActivity.class);
    }

    @Test
    public void loginKeepsTheSessionIdOutOfTheLog() {
        logIn("driver", "secret");
        String sessid = app().getStore().getValue(1);
        // The log line itself is the failure message, so a leak shows exactly where it happened.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains(sessid));
        }
    }

    @Test
    public void loginRefusalsShowTheirTexts() {
        // each refusal on a fresh screen: Robolectric prepares a managed dialog only when it creates it
        String[] lpErrors = app().getResources().getStringArray(R.array.lp_errors);
        // The first two refusals are asserted right after the click with no wait, so they appear
        // without a server round trip; only the wrong password needs waitFor.
        loginWith("", "secret").findViewById(R.id.lp_btn_login).performClick();
        assertEquals(lpErrors[0], dialogText());
        loginWith("driver", "").findViewById(R.id.lp_btn_login).performClick();
        assertEquals(lpErrors[1], dialogText());
        LoginActivity login = loginWith("driver", "wrong");
        // Enter on the password field submits the same way as the login button.
        login.findViewById(R.id.lp_et_pass).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        String wrongUser = app().getResources().getStringArray(R.array.http_error)[4];
        waitFor("the refusal", 20, () -> dialogText().equals(wrongUser));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void demoButtonLogsInAndMarksDemoMode() {
        // With both fields empty the demo button still logs in, where the login button would
        // refuse with lpErrors[0].
        LoginActivity login = loginWith("", "");
        login.findViewById(R.id.lp_btn_demo).performClick();
        waitFor("demo login", 20, login::isFinishing);
        assertEquals("+", app().getStore().getValue(4));
        // a start in demo mode logs out to the login screen
        typePin(follow(login, ChangePinActivity.class), "12341234");
        // The digits are entered as a new PIN and then its repeat, each checked by
        // ChangePinPadListener once typedPin fills every box; a later start of StartingActivity in
        // demo mode must then log out.
        int logouts = server.hits("logout/");
        StartingActivity starting = start(StartingActivity.class, null);
        follow(starting, LoginActivity.class);
        waitFor("logout", 20, () -> server.hits("logout/") > logouts);
    }

    @Test
    public void pinSetupStoresDigestAndOpensMain() {
        logIn("driver", "secret");
        // The digest saved by the PIN step in store value 0 must equal a fixed expected string.
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", app().getStore().getValue(0));
        // a start with session and PIN opens the main screen behind the PIN lock
        MainActivity main = follow(start(StartingActivity.class, null), MainActivity.class);
        // A visible first PIN box shows the lock is up over the main screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lock_page_epin1).getVisibility());
    }

    @Test
    public void pinSetupAsksAgainOnMismatchAndBackRemovesDigit() {
        LoginActivity login = loginWith("driver", "secret");
        login.findViewById(R.id.lp_btn_login).performClick();
        waitFor("login", 20, login::isFinishing);
        // The screen is built rather than started, so the test can run pause, stop and destroy
        // itself below.
        ActivityController<ChangePinActivity> screen = build(ChangePinActivity.class,
                shadowOf(login).getNextStartedActivity());
        ChangePinActivity pin = screen.get();
        String[] texts = pin.getResources().getStringArray(R.array.change_pin_screen_text);
        typePin(pin, "12");
        pin.findViewById(R.id.lockp_dig_back).performClick();
        assertEquals("*", ((TextView) pin.findViewById(R.id.lock_page_epin1)).getText().toString());
        assertEquals("", ((TextView) pin.findViewById(R.id.lock_page_epin2)).getText().toString());
        // After "12" and back leave "1", these digits complete "1234" as the new PIN and "5678" as
        // a mismatched repeat, so the screen shows text 3 and stores nothing.
        typePin(pin, "2345678");
        assertEquals(texts[3], ((TextView) pin.findViewById(R.id.lock_screen_text)).getText().toString());
        assertNull(app().getStore().getValue(0));
        // leaving with no PIN stored logs out: the logout is queued and goes out before the next login
        int logouts = server.hits("logout/");
        // The logout is checked only after the next login, because it is queued and sent ahead of
        // that login.
        pin.onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(null, app().getStore().getValue(0));
        logIn("driver", "secret");
        assertTrue(server.hits("logout/") > logouts);
    }

    /**
     * The lock is taken to be the last child added to the content root.
     */
    private static View lockOf(MainActivity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void pinLockComesBackAndRightPinHidesIt() {
        logIn("driver", "secret");
        ActivityController<MainActivity> main = build(MainActivity.class, null);
        // A built controller has only been created; the lock appears after pause and resume.
        assertNull(main.get().findViewById(R.id.lock_page_epin1));
        main.pause().resume();
        View lock = lockOf(main.get());
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.header_indicator).getVisibility());
        typePin(main.get(), "1234");
        // Advances the main looper clock by one second, so work delayed by up to that long runs
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.header_indicator).getVisibility());
        assertNotNull(main.get().findViewById(R.id.car_page_layout)); // the car tab
    }

    @Test
    public void threeWrongPinsLogOut() {
        logIn("driver", "secret");
        ActivityController<MainActivity> main = build(MainActivity.class, null);
        main.pause().resume();
        int logouts = server.hits("logout/");
        // Two wrong four-digit PINs keep the screen open; the third, "3333", sends the user to
        // LoginActivity and triggers a logout.
        typePin(main.get(), "11112222");
        assertTrue(!main.get().isFinishing());
        typePin(main.get(), "3333");
        follow(main.get(), LoginActivity.class);
        waitFor("logout", 20, () -> server.hits("logout/") > logouts);
    }

    @Test
    public void logoutResetsStoreAndLoginWorksAgain() {
        logIn("driver", "secret");
        ActivityController<MainActivity> main = build(MainActivity.class, null);
        main.pause().resume();
        int logouts = server.hits("logout/");
        main.get().findViewById(R.id.header_btn_logout).performClick();
        follow(main.get(), LoginActivity.class);
        // The condition checks getStore() for null before reading session value 1 from it.
        waitFor("logout and reset", 20, () -> server.hits("logout/") > logouts && app().getStore() != null
                && app().getStore().getValue(1) == null);
        assertNull(app().getStore().getCurrentCar());
        assertNull(app().getStore().getValue(0));
        logIn("driver", "secret");
        // A second login after logout must load the car again.
        assertNotNull(app().getStore().getCurrentCar());
    }
}
