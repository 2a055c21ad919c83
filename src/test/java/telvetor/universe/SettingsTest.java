/*
 * Exercises the settings screens reached from the more tab: the phone list with its per-phone
 * alert screens, the system and sensor profiles, calibration, demo-mode refusals and load or save
 * failures. Each test logs in, opens SettingsMainPage, clicks a row and follows the started
 * activity, then waits for the loading overlay to clear before reading views. Results are checked
 * three ways: the widgets, the server's account JSON and hit counters, and the app's SQLite table
 * universe_car_settings. The overlay's text view and its lv_btn button tell loading, finished and
 * failed requests apart, and idle() drains the main looper after clicks that post work.
 */
package telvetor.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telvetor.universe.screens.ChangePinActivity;
import telvetor.universe.screens.LoginActivity;
import telvetor.universe.screens.MainActivity;
import telvetor.universe.screens.SettingsCalibration;
import telvetor.universe.screens.SettingsCommonActivity;
import telvetor.universe.screens.SettingsMainPage;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TrackerRun {

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The loading overlay (LoadingOverlay) is on the screen. */
    private static boolean overlayUp(Activity a) {
        View text = a.findViewById(R.id.lv_text);
        // isShown also needs every ancestor visible, so an overlay left in the layout but hidden
        // counts as down, unlike the main-screen check, which tests presence only.
        return text != null && text.isShown();
    }

    private static String overlayText(Activity a) {
        return ((TextView) a.findViewById(R.id.lv_text)).getText().toString();
    }

    private static void loaded(Activity a) {
        // Loading is over once the overlay is gone; an error leaves it up, so this wait then times
        // out instead of passing.
        waitFor("the screen's data", 10, () -> !overlayUp(a));
    }

    /** An error overlay: its button is shown. */
    private static void waitForError(Activity a) {
        // The overlay's button is what tells an error apart from a plain loading overlay, so both
        // must be shown.
        waitFor("an error overlay", 10, () -> overlayUp(a) && a.findViewById(R.id.lv_btn).isShown());
    }

    private static AlertDialog dialog() {
        // Returns the latest dialog whether or not it still shows; callers check isShowing where
        // that matters.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Lets the button's handler, and any dialog or request it starts, run before the caller
        // continues.
        idle();
    }

    private static EditText editIn(View v) {
        // Depth-first search that returns the first EditText found, or null when the tree has
        // none; addPhone uses it to reach the number field inside the dialog's layout.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editIn(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static SettingsMainPage settingsAfterLogin() {
        logIn("driver", "secret");
        return start(SettingsMainPage.class, null);
    }

    private static <T extends Activity> T openRow(SettingsMainPage list, int row, Class<T> type) {
        // The row click is performed through the list's shadow, so the item listener runs without
        // a laid-out touch.
        shadowOf((ListView) list.findViewById(R.id.jp_list)).performItemClick(row);
        return follow(list, type);
    }

    /** Opens the row while the stand-in cannot answer (its replies lock it), so the load is still under way. */
    private static <T extends Activity> T openWhileLoading(SettingsMainPage list, int row, Class<T> type) {
        // Returning releases the server's monitor, after which its pending reply goes out and
        // callers can wait for the screen with loaded().
        synchronized (server) {
            T screen = openRow(list, row, type);
            assertTrue("overlay while loading", overlayUp(screen));
            return screen;
        }
    }

    private static ExpandableListView phoneList(Activity phones) {
        return phones.findViewById(R.id.expand_list);
    }

    private static int group(Activity phones, String name) {
        ExpandableListAdapter a = phoneList(phones).getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Each group is a map whose "text" entry is the phone's shown name; -1 means no group
            // matched, which tests use to prove a removal.
            if (name.equals(((Map<?, ?>) a.getGroup(g)).get("text"))) return g;
        }
        return -1;
    }

    /** Add button, a number in the dialog, Yes; waits for the reply (and the reload after a success). */
    private static void addPhone(SettingsCommonActivity phones, String number) {
        // For a number of the wrong length the app shows a toast and never raises the overlay, so
        // the wait below passes at once.
        phones.findViewById(R.id.btn_common_bottom).performClick();
        AlertDialog d = dialog();
        // The dialog's number field is found by search, since the dialog's layout exposes no id to
        // look it up by here.
        editIn(d.getWindow().getDecorView()).setText(number);
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Waits for either outcome: the overlay gone after a success and reload, or an error
        // overlay with its button, as for a duplicate number.
        waitFor("the phone add", 10, () -> !overlayUp(phones) || phones.findViewById(R.id.lv_btn).isShown());
    }

    /** Long press on the phone's row, Delete in its menu, Yes; waits for the reload. */
    private static void removePhone(SettingsCommonActivity phones, String name) {
        ExpandableListView list = phoneList(phones);
        // Layout must be settled before flat positions and on-screen children are used.
        idle();
        // The group index is packed into a long and converted to its position in the flat list of
        // groups and expanded children.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(phones, name)));
        // what a long press on a list row does: the list's context menu for that row
        list.showContextMenuForChild(list.getChildAt(flat - list.getFirstVisiblePosition()));
        // Item 0 of the context menu is Delete; Yes in the confirmation that follows sends the
        // removal.
        shadowOf(dialog().getListView()).performItemClick(0);
        idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        loaded(phones);
    }

    /** A phone's child row (0..2) opens its alerts screen. */
    private static SettingsCommonActivity openAlerts(SettingsCommonActivity phones, String name, int child) {
        ExpandableListView list = phoneList(phones);
        int g = group(phones, name);
        // Expanding first puts the group's three children into the flat list, so their positions
        // exist.
        list.expandGroup(g);
        idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child));
        // getChildAt counts only on-screen rows, so the flat position is offset by the first
        // visible one; the click passes the row's id as a real tap would.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        SettingsCommonActivity alerts = follow(phones, SettingsCommonActivity.class);
        idle();
        return alerts;
    }

    private static CheckBox box(ListView rows, int row, int id) {
        // Row indexes count on-screen children, so they equal adapter positions only while the
        // list is scrolled to its top.
        return rows.getChildAt(row).findViewById(id);
    }

    // ---- settings screens ----

    @Test
    public void settingsListFromMoreTabOpensItsFourScreens() {
        // Goes through the real login screen, the PIN step and a touch on the more tab, unlike the
        // other tests, which start the settings list directly.
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.lp_et_login)).setText("driver");
        ((EditText) login.findViewById(R.id.lp_et_pass)).setText("secret");
        login.findViewById(R.id.lp_btn_login).performClick();
        waitFor("login", 20, login::isFinishing);
        ChangePinActivity pin = follow(login, ChangePinActivity.class);
        typePin(pin, "12341234");
        MainActivity main = follow(pin, MainActivity.class);
        View more = main.findViewById(R.id.bottombar_btn_more);
        long t = SystemClock.uptimeMillis();
        // A tap at (5, 5) inside the tab, the same down and up pattern as the main-screen tests.
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        ((GridView) main.findViewById(R.id.more_page_gridview)).getChildAt(0).performClick();
        SettingsMainPage settings = follow(main, SettingsMainPage.class);

        ListView rows = settings.findViewById(R.id.jp_list);
        assertEquals(4, rows.getCount());
        // The first three rows all open SettingsCommonActivity and differ only by the screen_id
        // extra, listed here per row.
        int[] screens = {1, 5, 6};
        for (int i = 0; i < 3; i++) {
            shadowOf(rows).performItemClick(i);
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(SettingsCommonActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(screens[i], next.getIntExtra("screen_id", -1));
        }
        // The last row opens the calibration screen instead.
        shadowOf(rows).performItemClick(3);
        assertEquals(SettingsCalibration.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phonesLoadAddRefuseAndRemove() throws Exception {
        // Opened while the server is held, so the overlay is seen during the load.
        SettingsCommonActivity phones = openWhileLoading(settingsAfterLogin(), 0, SettingsCommonActivity.class);
        loaded(phones);
        JSONObject onServer = server.account("driver").getJSONObject("phones");
        ExpandableListAdapter groups = phoneList(phones).getExpandableListAdapter();
        // One group per phone stored on the server, each with three children, one per alerts
        // screen.
        assertEquals(onServer.length(), groups.getGroupCount());
        assertTrue(group(phones, onServer.getJSONObject("79219876543").getString("n")) >= 0);
        assertEquals(3, groups.getChildrenCount(0));
        // With fewer than four phones the Add button is enabled; addButtonIsDisabledAtFourPhones
        // covers the limit.
        assertTrue(phones.findViewById(R.id.btn_common_bottom).isEnabled());

        int adds = server.hits("phones/add/");
        // Four digits fail the 11-digit rule on the device: a toast, and the unchanged hit count
        // shows nothing was sent.
        addPhone(phones, "7900");
        assertEquals("The number must have 11 digits", ShadowToast.getTextOfLatestToast());
        assertEquals(adds, server.hits("phones/add/"));

        addPhone(phones, "79000000002");
        assertTrue(server.account("driver").getJSONObject("phones").has("79000000002"));
        assertTrue(group(phones, "79000000002") >= 0);

        // Adding the same number again is refused by the server and shown as an error overlay; its
        // button only dismisses the overlay and the screen stays open.
        addPhone(phones, "79000000002");
        assertEquals("This phone is already added", overlayText(phones));
        phones.findViewById(R.id.lv_btn).performClick();
        assertFalse(overlayUp(phones));
        assertFalse(phones.isFinishing());

        int dels = server.hits("phones/del/");
        // Exactly one delete request goes out, and both the server and the reloaded list lose the
        // phone.
        removePhone(phones, "79000000002");
        assertEquals(dels + 1, server.hits("phones/del/"));
        assertFalse(server.account("driver").getJSONObject("phones").has("79000000002"));
        assertEquals(-1, group(phones, "79000000002"));
    }

    @Test
    public void phoneAlertsShowFlagsAndApplySendsEveryPhone() throws Exception {
        SettingsCommonActivity phones = openRow(settingsAfterLogin(), 0, SettingsCommonActivity.class);
        loaded(phones);
        // "Me" has 10 (key 1) by sms and call, 35 (key 22) by call: rows 0 and 4 of its third screen
        SettingsCommonActivity other = openAlerts(phones, "Me", 2);
        ListView rows = other.findViewById(R.id.jp_list);
        assertTrue(box(rows, 0, R.id.phs_checkbox_sms).isChecked() && box(rows, 0, R.id.phs_checkbox_phone).isChecked());
        assertTrue(!box(rows, 4, R.id.phs_checkbox_sms).isChecked() && box(rows, 4, R.id.phs_checkbox_phone).isChecked());
        // Closing the alerts screen brings the phone list back to the front for addPhone.
        other.finish();

        addPhone(phones, "79000000003");
        // Me's alerts are read before the save so they can be compared key by key afterwards.
        JSONObject me = server.account("driver").getJSONObject("phones").getJSONObject("79219876543").getJSONObject("m");
        SettingsCommonActivity alarms = openAlerts(phones, "79000000003", 0);
        rows = alarms.findViewById(R.id.jp_list);
        // A newly added phone starts with every alert off.
        assertFalse(box(rows, 0, R.id.phs_checkbox_sms).isChecked());
        box(rows, 0, R.id.phs_checkbox_sms).performClick();   // key 2: setting 11
        box(rows, 1, R.id.phs_checkbox_phone).performClick(); // key 3: setting 12
        // Apply sends the alerts of every phone, so Me's map is rewritten too and must come back
        // unchanged.
        alarms.findViewById(R.id.btn_common_bottom).performClick();
        loaded(alarms);
        JSONObject saved = server.account("driver").getJSONObject("phones");
        // Only the two picked alerts are stored, each key mapping to its list of channels.
        assertEquals("{\"11\":[\"sms\"],\"12\":[\"call\"]}", saved.getJSONObject("79000000003").getJSONObject("m").toString());
        JSONObject meSaved = saved.getJSONObject("79219876543").getJSONObject("m");
        assertEquals(me.length(), meSaved.length());
        for (java.util.Iterator<String> k = me.keys(); k.hasNext(); ) {
            String name = k.next();
            assertEquals(me.get(name).toString(), meSaved.get(name).toString());
        }
        alarms.finish();
        // The phone is removed at the end so the account keeps its original phones.
        removePhone(phones, "79000000003");
    }

    /**
     * Array order gives each flag's key: index 0 to 5 is both its row on the system screen and its
     * byte in a stored profile.
     */
    private static final String[] SYSTEM_FLAGS = {"cbsoundonarm", "cblockaftertrunk", "cbimmobilizer", "cblockonmove", "cbunlockondooropen", "cbahj"};

    /** A system profile as storedSystemProfiles shows it: flags by key (as the screen's rows), then gpsresolution. */
    private static String profile(String car, JSONObject config) throws Exception {
        // Seven bytes: one 0 or 1 per flag, then gpsresolution last; all flags true with
        // gpsresolution 0 gives [1, 1, 1, 1, 1, 1, 0], the form of the `other` row the system test
        // expects.
        byte[] b = new byte[7];
        for (int key = 0; key < 6; key++) b[key] = (byte) (config.getBoolean(SYSTEM_FLAGS[key]) ? 1 : 0);
        b[6] = (byte) config.getInt("gpsresolution");
        // Arrays.toString gives the same text as storedSystemProfiles, so whole lists compare as
        // strings.
        return car + "=" + Arrays.toString(b);
    }

    /** The stored system profiles (type 2 rows), as car=bytes. */
    private static List<String> storedSystemProfiles() {
        List<String> rows = new ArrayList<>();
        // Reads the app's database file directly, read-only, and orders by car_id so the list
        // order is fixed; try-with-resources closes the cursor and the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("db_telvetor_universe").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT car_id, sett FROM universe_car_settings WHERE type=2 ORDER BY car_id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + "=" + Arrays.toString(c.getBlob(1)));
        }
        return rows;
    }

    @Test
    public void systemProfileLoadsAndApplyStoresAndSends() throws Exception {
        SettingsMainPage settings = settingsAfterLogin();
        // This value is the car id the test expects on the stored profile row for the current car.
        String car = app().getStore().getCurrentCar().getValue(4);
        // another car of the account has its profile stored already; this car's is stored beside it
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("db_telvetor_universe").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            // A profile for car '0' is inserted beforehand, so the test can show that storing this
            // car's profile leaves it in place.
            db.execSQL("INSERT INTO universe_car_settings (car_id, type, sett) VALUES ('0', 2, x'01010101010100')");
        }
        String other = "0=[1, 1, 1, 1, 1, 1, 0]";
        SettingsCommonActivity system = openRow(settings, 2, SettingsCommonActivity.class);
        loaded(system);
        idle();
        JSONObject config = server.account("driver").getJSONObject("config");
        // After loading, the table holds both rows: car 0's untouched and this car's built from
        // the server's config.
        assertEquals(List.of(other, profile(car, config)), storedSystemProfiles());
        ListView rows = system.findViewById(R.id.jp_list);
        // Rows 0 to 5 are checkboxes in SYSTEM_FLAGS order; the assertion message names the flag
        // that differs.
        for (int key = 0; key < 6; key++) {
            assertEquals(SYSTEM_FLAGS[key], config.getBoolean(SYSTEM_FLAGS[key]), box(rows, key, R.id.settings_system_checkbox).isChecked());
        }
        int[] radios = {R.id.settings_system_rb_street, R.id.settings_system_rb_city, R.id.settings_system_rb_country};
        int gps = config.getInt("gpsresolution");
        RadioGroup geo = rows.getChildAt(6).findViewById(R.id.settings_system_radio_group);
        // Row 6 holds the radio group, with gpsresolution 0, 1 and 2 picking street, city and
        // country.
        assertEquals(radios[gps], geo.getCheckedRadioButtonId());

        // Row 2 is cbimmobilizer; the radio then moves to the next resolution, wrapping so 2
        // becomes 0.
        box(rows, 2, R.id.settings_system_checkbox).performClick();
        ((RadioButton) geo.findViewById(radios[(gps + 1) % 3])).performClick();
        // the row redrawn, as when it scrolls back, keeps the pick
        rows.getAdapter().getView(6, rows.getChildAt(6), rows);
        assertEquals(radios[(gps + 1) % 3], geo.getCheckedRadioButtonId());
        system.findViewById(R.id.btn_common_bottom).performClick();
        loaded(system);
        JSONObject saved = server.account("driver").getJSONObject("config");
        // Only the changed flag differs on the server; cbahj stands for the flags left alone.
        assertEquals(!config.getBoolean("cbimmobilizer"), saved.getBoolean("cbimmobilizer"));
        assertEquals(config.getBoolean("cbahj"), saved.getBoolean("cbahj"));
        assertEquals((gps + 1) % 3, saved.getInt("gpsresolution"));
        // This car's stored row now matches the saved config, still beside car 0's.
        assertEquals(List.of(other, profile(car, saved)), storedSystemProfiles());
        Object[] stored = app().getStore().getCurrentCar().getSettings().loadSettings(2);
        // The in-memory profile of type 2 agrees, with the resolution at index 6 as a byte.
        assertEquals((byte) ((gps + 1) % 3), stored[6]);
    }

    @Test
    public void sensorProfileLoadsStepsAndApplyStoresAndSends() throws Exception {
        SettingsCommonActivity sensors = openRow(settingsAfterLogin(), 1, SettingsCommonActivity.class);
        loaded(sensors);
        idle();
        JSONObject sensor = server.account("driver").getJSONObject("sensor");
        ListView rows = sensors.findViewById(R.id.jp_list);
        // Labels for the GSM steps, indexed by the seekbar's progress.
        String[] steps = sensors.getResources().getStringArray(R.array.sensor_settings_text_value_max);
        // row 1: GSM sensor, fromgsm in 1.5 steps from -7.5; row 5: shock sensor alarm, -3..3
        SeekBar gsm = rows.getChildAt(1).findViewById(R.id.settings_sensor_seekbar);
        // Example: fromgsm -4.5 gives (-4.5 + 7.5) / 1.5 = 2; rounding absorbs floating-point
        // error.
        int gsmStep = (int) Math.round((sensor.getDouble("fromgsm") + 7.5) / 1.5);
        assertEquals(gsmStep, gsm.getProgress());
        assertEquals("GSM sensor: " + steps[gsmStep], ((TextView) rows.getChildAt(1).findViewById(R.id.settings_sensor_name)).getText().toString());
        SeekBar alarm = rows.getChildAt(5).findViewById(R.id.settings_sensor_seekbar);
        // Shock alarm values -3 to 3 map to progress 0 to 6 by adding 3.
        assertEquals(sensor.getInt("shocksensivity_alarm") + 3, alarm.getProgress());
        // the first header's view, redrawn for the second header, shows the second title
        View header = rows.getAdapter().getView(3, rows.getChildAt(0), rows);
        assertEquals(sensors.getResources().getStringArray(R.array.sensor_settings)[3],
                ((TextView) header.findViewById(R.id.jp_top_data_text)).getText().toString());

        // The next step wraps past 6 back to 0, staying on the seven-step scale.
        int newStep = (gsmStep + 1) % 7;
        gsm.setProgress(newStep);
        // Moving the seekbar updates the row's label at once, before any save.
        assertEquals("GSM sensor: " + steps[newStep], ((TextView) rows.getChildAt(1).findViewById(R.id.settings_sensor_name)).getText().toString());
        // Progress 0 is the lowest alarm level and must be saved as -3.
        alarm.setProgress(0);
        sensors.findViewById(R.id.btn_common_bottom).performClick();
        loaded(sensors);
        JSONObject saved = server.account("driver").getJSONObject("sensor");
        // The saved value goes back through the same scale: step 0 is -7.5, step 3 is -3.0.
        assertEquals(-7.5 + 1.5 * newStep, saved.getDouble("fromgsm"), 0.001);
        assertEquals(-3, saved.getInt("shocksensivity_alarm"));
        // mic was not touched and must be sent unchanged.
        assertEquals(sensor.getDouble("mic"), saved.getDouble("mic"), 0.001);
        // Profile type 3 keeps the alarm level at index 1 as a byte.
        assertEquals((byte) -3, app().getStore().getCurrentCar().getSettings().loadSettings(3)[1]);
    }

    @Test
    public void calibrationLoadsHelpsChecksAndSaves() throws Exception {
        SettingsMainPage settings = settingsAfterLogin();
        int loads = server.hits("calibrate/");
        SettingsCalibration calibration = openWhileLoading(settings, 3, SettingsCalibration.class);
        loaded(calibration);
        // Opening the screen sends exactly one calibrate/ request.
        assertEquals(loads + 1, server.hits("calibrate/"));

        calibration.findViewById(R.id.settings_calibration_help_btn).performClick();
        idle();
        assertEquals(calibration.getString(R.string.settings_calibration_help), shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        // The help dialog's neutral button closes it.
        assertFalse(dialog().isShowing());

        calibration.findViewById(R.id.btn_common_bottom).performClick();
        // With every field empty, Apply only shows a toast and no overlay rises, so nothing is
        // sent.
        assertEquals(calibration.getString(R.string.settings_calibration_all_empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(overlayUp(calibration));

        ((EditText) calibration.findViewById(R.id.settings_calibration_ef_mileage)).setText("99999999999");
        // An eleven-digit mileage is rejected on the device as a wrong value, again without a
        // request.
        calibration.findViewById(R.id.btn_common_bottom).performClick();
        assertEquals(calibration.getString(R.string.settings_calibration_wrong_value), ShadowToast.getTextOfLatestToast());
        assertFalse(overlayUp(calibration));

        // Read before saving so the untouched fuel value can be compared.
        JSONObject before = server.account("driver").getJSONObject("calibrate");
        ((EditText) calibration.findViewById(R.id.settings_calibration_ef_mileage)).setText("91600");
        ((EditText) calibration.findViewById(R.id.settings_calibration_ef_fuel)).setText("25");
        calibration.findViewById(R.id.btn_common_bottom).performClick();
        loaded(calibration);
        JSONObject saved = server.account("driver").getJSONObject("calibrate");
        // dist takes the mileage field and filledup the fuel field, while fuel keeps its earlier
        // value.
        assertEquals(91600, saved.getInt("dist"));
        assertEquals(25, saved.getInt("filledup"));
        assertEquals(before.getInt("fuel"), saved.getInt("fuel"));
        // A successful save leaves the calibration screen open.
        assertFalse(calibration.isFinishing());
    }

    @Test
    public void demoModeRefusesEverySaveWithResultSeven() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The demo login goes through the same PIN step as a normal login.
        login.findViewById(R.id.lp_btn_demo).performClick();
        waitFor("demo login", 20, login::isFinishing);
        typePin(follow(login, ChangePinActivity.class), "12341234");
        // After this login store value 4 is "+".
        assertEquals("+", app().getStore().getValue(4));
        // The expected refusal text is entry 7 of http_error, the result named in the test's
        // title.
        String refused = login.getResources().getStringArray(R.array.http_error)[7];
        SettingsMainPage settings = start(SettingsMainPage.class, null);

        SettingsCommonActivity system = openRow(settings, 2, SettingsCommonActivity.class);
        loaded(system);
        String config = server.account("demo").getJSONObject("config").toString();
        // The config/ hit count shows the refused save never reaches the server.
        int requests = server.hits("config/");
        system.findViewById(R.id.btn_common_bottom).performClick();
        // The refusal appears as an error overlay on the screen itself.
        waitForError(system);
        assertEquals(refused, overlayText(system));
        assertEquals(requests, server.hits("config/"));
        assertEquals(config, server.account("demo").getJSONObject("config").toString());
        // Unlike a failed load, dismissing a refused save keeps the screen open.
        system.findViewById(R.id.lv_btn).performClick();
        assertFalse(system.isFinishing());
        system.finish();

        SettingsCalibration calibration = openRow(settings, 3, SettingsCalibration.class);
        loaded(calibration);
        ((EditText) calibration.findViewById(R.id.settings_calibration_ef_mileage)).setText("1");
        // A calibration save with a valid mileage is refused the same way.
        calibration.findViewById(R.id.btn_common_bottom).performClick();
        waitForError(calibration);
        assertEquals(refused, overlayText(calibration));
    }

    // ---- rules behind them ----

    @Test
    public void addButtonIsDisabledAtFourPhones() throws Exception {
        SettingsCommonActivity phones = openRow(settingsAfterLogin(), 0, SettingsCommonActivity.class);
        loaded(phones);
        View add = phones.findViewById(R.id.btn_common_bottom);
        int n = 0;
        // Adds 79000000040, 79000000041 and so on (ten fixed digits plus the counter, 11 in all)
        // until four phones exist, checking Add is enabled before each.
        while (phoneList(phones).getExpandableListAdapter().getGroupCount() < 4) {
            assertTrue(add.isEnabled());
            addPhone(phones, "7900000004" + n++);
        }
        // At four phones Add is disabled.
        assertFalse(add.isEnabled());
        while (n > 0) {
            // Removes the added phones in reverse order; a single removal enables Add again.
            removePhone(phones, "7900000004" + --n);
            assertTrue(add.isEnabled());
        }
    }

    @Test
    public void failedLoadOverlayLeavesTheScreenFailedSaveStays() {
        SettingsMainPage settings = settingsAfterLogin();
        String url = System.getProperty("tracker.url");
        // Entry 3 of http_error is the text shown when the server cannot be reached.
        String noConnection = settings.getResources().getStringArray(R.array.http_error)[3];
        try {
            // A local address with no server listening, so every request fails.
            System.setProperty("tracker.url", "https://127.0.0.1:1/m/");
            SettingsCalibration calibration = openRow(settings, 3, SettingsCalibration.class);
            waitForError(calibration);
            assertEquals(noConnection, overlayText(calibration));
            calibration.findViewById(R.id.lv_btn).performClick();
            // When loading fails, the overlay's button finishes the screen, which has no data to
            // show.
            assertTrue(calibration.isFinishing());

            SettingsCommonActivity system = openRow(settings, 2, SettingsCommonActivity.class);
            waitForError(system);
            assertEquals(noConnection, overlayText(system));
            system.findViewById(R.id.lv_btn).performClick();
            assertTrue(system.isFinishing());

            // The URL is restored only for the load, then broken again so that only the save
            // fails.
            System.setProperty("tracker.url", url);
            SettingsCalibration second = openRow(settings, 3, SettingsCalibration.class);
            loaded(second);
            System.setProperty("tracker.url", "https://127.0.0.1:1/m/");
            ((EditText) second.findViewById(R.id.settings_calibration_ef_fuel)).setText("30");
            second.findViewById(R.id.btn_common_bottom).performClick();
            waitForError(second);
            assertEquals(noConnection, overlayText(second));
            second.findViewById(R.id.lv_btn).performClick();
            // A failed save's button just removes the overlay, keeping the screen and its input.
            assertFalse(overlayUp(second));
            assertFalse(second.isFinishing());
        } finally {
            // Restored even when an assertion fails, so later tests reach the server.
            System.setProperty("tracker.url", url);
        }
    }
}
