/*
 * Checks that the starting activity, launched with no intent, goes on to the login screen, and
 * that this screen has its login and password fields, a non-empty app name and labelled login and
 * demo buttons.
 */
package telvetor.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvetor.universe.screens.LoginActivity;
import telvetor.universe.screens.StartingActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TrackerRun {

    @Test
    public void freshInstallOpensLoginScreen() {
        StartingActivity starting = start(StartingActivity.class, null);
        LoginActivity login = follow(starting, LoginActivity.class);
        // instanceof is also false for a view that is not found, so these checks fail if an id is
        // missing from the layout.
        assertTrue(login.findViewById(R.id.lp_et_login) instanceof EditText);
        assertTrue(login.findViewById(R.id.lp_et_pass) instanceof EditText);
        assertEquals(login.getString(R.string.app_name).isEmpty(), false);
        assertTrue(((Button) login.findViewById(R.id.lp_btn_login)).getText().length() > 0);
        assertTrue(((Button) login.findViewById(R.id.lp_btn_demo)).getText().length() > 0);
    }
}
