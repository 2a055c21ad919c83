package telvetor.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvetor.universe.screens.ChangePinActivity;
import telvetor.universe.screens.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TrackerRun {

    @Test
    public void loginStoresCarAndOpensPinSetup() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.lp_et_login)).setText("driver");
        ((EditText) login.findViewById(R.id.lp_et_pass)).setText("secret");
        login.findViewById(R.id.lp_btn_login).performClick();
        waitFor("login and vehicle", 20, login::isFinishing);
        assertNotNull(app().getStore().getValue(1));
        assertEquals(server.car("driver").getString("serial"), app().getStore().getCurrentCar().getValue(4));
        follow(login, ChangePinActivity.class);
    }

    @Test
    public void pinSetupStoresDigestAndOpensMain() {
        logIn("driver", "secret");
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", app().getStore().getValue(0));
    }
}
