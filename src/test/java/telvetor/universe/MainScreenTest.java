/*
 * Drives the main screen under Robolectric against the `server` inherited from TrackerRun. Each
 * test logs in, starts MainActivity, then taps tabs and the commander surface with synthetic
 * touches. It checks dialogs, views, the server's hit counters and its car records. The helpers
 * share one pattern: act on a view, then drain the main looper with idle() so posted work and
 * dialogs exist before anything is read. Results that depend on the network are awaited with
 * waitFor and a timeout in seconds. shownDialog() reports only a dialog still showing, so every
 * result dialog must be dismissed before the next commander tap. Tests that redirect tracker.url
 * or move the car put them back in finally blocks.
 */
package telvetor.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import telvetor.universe.screens.InfoActivity;
import telvetor.universe.screens.LoginActivity;
import telvetor.universe.screens.MainActivity;
import telvetor.universe.screens.StatisticsPage;
import telvetor.universe.utils.EventMessage;

/** The main screen: commander, commands by SMS, car tab, background updates, journal tab, more tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TrackerRun {

    /** Geocoding service stand-in: every place has a street named after its coordinates. */
    @Implements(Geocoder.class)
    public static class Streets {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Coordinates are formatted to three decimals in Locale.US, so 56.8391, 60.6057
            // becomes "Street 56.839 60.606"; tests rebuild the same string from the server's
            // coordinates to compare.
            Address a = new Address(Locale.US);
            a.setAddressLine(0, String.format(Locale.US, "Street %.3f %.3f", lat, lng));
            // Exactly one address is returned whatever max is, so the first result is always this
            // street.
            return List.of(a);
        }
    }

    private static MainActivity openMain(String login, String password) {
        // Logging in first means MainActivity starts with a session already in place.
        logIn(login, password);
        return start(MainActivity.class, null);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so clicks, posted UI updates and
        // newly shown dialogs take effect before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, float x, float y) {
        // Down and up share one timestamp and one spot, so the view sees a tap rather than a drag
        // or a long press; idle() then lets the resulting click handling run.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void tab(MainActivity main, int id) {
        View t = main.findViewById(id);
        // Dispatches the tap at the tab's centre through the touch path, so whatever touch
        // handling the bottom bar uses receives it.
        touch(t, t.getWidth() / 2f, t.getHeight() / 2f);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int picture(Activity screen, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so pictures
        // compare directly with R.drawable constants.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so anything not showing counts as none.
        return d != null && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Taps a commander button: 0 top left, 1 top right, 2 bottom left, 3 bottom right, 11 the centre. */
    private static AlertDialog tapCommand(MainActivity main, int button) {
        tab(main, R.id.bottombar_btn_commander);
        View s = main.findViewById(R.id.cp_surface);
        float w = s.getWidth(), h = s.getHeight();
        // Even buttons sit on the left (x 10) and odd ones on the right (w - 10); buttons below 2
        // sit on the top row (y 10), the rest on the bottom (h - 10). For a 400 by 300 surface,
        // button 2 lands at (10, 290), and 11 at (200, 150).
        float x = button == 11 ? w / 2 : button % 2 == 0 ? 10 : w - 10, y = button == 11 ? h / 2 : button < 2 ? 10 : h - 10;
        touch(s, x, y);
        // Every commander tap must first raise a confirmation; a missing dialog fails the test
        // here rather than later.
        AlertDialog confirm = shownDialog();
        assertTrue("no confirmation", confirm != null);
        return confirm;
    }

    /** Says Yes to dialog 7 and waits for the dialog that ends the command (5 done, 2 error). */
    private static AlertDialog confirmAndWait(AlertDialog confirm, int seconds) {
        // An AlertDialog button click also dismisses the dialog, so shownDialog() stays null until
        // the command's own result dialog appears, which is what the wait detects.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor("the command's result", seconds, () -> shownDialog() != null);
        return shownDialog();
    }

    private static boolean overlayShown(MainActivity main) {
        // The overlay counts as shown while its text view is in the hierarchy at all, so it must
        // be removed, not just hidden, for this to turn false.
        return main.findViewById(R.id.lv_text) != null;
    }

    private static int header(MainActivity main) {
        return picture(main, R.id.header_indicator);
    }

    private static GoogleMap map(MainActivity main) {
        // Looks up the car page's MapFragment by id and returns its map, used to read markers and
        // the camera.
        return ((MapFragment) main.getFragmentManager().findFragmentById(R.id.car_page_map_view)).getMap();
    }

    private static int stateIcon(Activity screen, JSONObject car) throws Exception {
        // Builds the drawable name from the car's st value, so st 2 looks up car_state_2;
        // getIdentifier gives 0 when no drawable has that name.
        return screen.getResources().getIdentifier("car_state_" + car.getInt("st"), "drawable", screen.getPackageName());
    }

    /** The journal's rows as the adapter draws them, each row's visible texts joined with "|". */
    private static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.jp_list);
        ListAdapter a = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The loop stops one short of getCount(), so the adapter's last position is never read as
        // a row.
        for (int k = 0; k < a.getCount() - 1; k++) {
            StringBuilder sb = new StringBuilder();
            // A null convertView makes the adapter inflate a fresh row, so the texts come from the
            // adapter's data rather than whatever is on screen.
            texts(a.getView(k, null, list), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        // Only visible TextViews count, each followed by '|', so hidden fields leave no gap: a
        // trip row reads "09:00|Street …|09:20|Street …|9 km|".
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            // Children are walked depth-first in index order, so the joined texts follow the row
            // layout's order.
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), sb);
        }
    }

    // ---- car commands from the commander tab ----

    @Test
    public void engineStartIsConfirmedSentPolledAndReported() throws Exception {
        // Button 11 is the centre of the commander surface, which asks to start the engine.
        MainActivity main = openMain("rare", "seldom");
        AlertDialog confirm = tapCommand(main, 11);
        assertEquals("Send the command \"Start engine\"?", message(confirm));
        // Counted before Yes so the assertion below can require exactly one state poll for this
        // command.
        int polls = server.hits("cmd/state/");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Between Yes and the result the loading overlay covers the screen with its text.
        assertTrue(overlayShown(main));
        assertEquals("Getting data…", text(main, R.id.lv_text));
        waitFor("the command's result", 12, () -> shownDialog() != null);
        AlertDialog done = shownDialog();
        assertEquals("Command done", shadowOf(done).getTitle().toString());
        assertEquals("The engine is started", message(done));
        // By the time the result dialog shows, the overlay has been removed.
        assertFalse(overlayShown(main));
        assertEquals(polls + 1, server.hits("cmd/state/"));
        // The server's car record shows the command took effect, not just that a dialog appeared.
        assertTrue(server.car("rare").getBoolean("engine"));
    }

    @Test
    public void notActiveIsRetriedAfterFiveSeconds() throws Exception {
        MainActivity main = openMain("rare", "seldom");
        // Primes the server's not-active reply with argument 1; one tap must then reach cmd/
        // twice, the second send being the retry, and 12 seconds leave room for the five-second
        // delay.
        server.notActive(1);
        int sent = server.hits("cmd/");
        AlertDialog done = confirmAndWait(tapCommand(main, 1), 12);
        assertEquals("The trunk is open", message(done));
        assertEquals(sent + 2, server.hits("cmd/"));
    }

    @Test
    public void failedCommandsShowTheServersTextOrTheHttpError() throws Exception {
        MainActivity main = openMain("rare", "seldom");
        // The next command is answered with code -2, which the dialog shows as the bare number,
        // while -4 below gets a sentence of its own.
        server.pendNext(0, -2);
        AlertDialog error = confirmAndWait(tapCommand(main, 2), 8);
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertEquals("Error: -2", message(error));
        assertFalse(overlayShown(main));
        // The error dialog is dismissed so that the next tapCommand finds its own confirmation as
        // the newest showing dialog.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        server.pendNext(0, -4);
        assertEquals("The car cannot be reached", message(confirmAndWait(tapCommand(main, 3), 8)));
    }

    @Test
    public void failedArmingLeavesTheFirstButtonOnArm() throws Exception {
        MainActivity main = openMain("rare", "seldom");
        server.pendNext(0, -2);
        // Button 0 is the arm button; a failed arm must leave it offering Arm again rather than
        // Disarm.
        AlertDialog error = confirmAndWait(tapCommand(main, 0), 8);
        assertEquals("Error: -2", message(error));
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("Send the command \"Arm\"?", message(tapCommand(main, 0)));
    }

    // ---- arming flips the first button; polls refresh header and tabs, fail, log out ----

    @Test
    public void armingFlipsFirstButtonAndPollsRefreshHeaderCarTabOrLogOut() throws Exception {
        MainActivity main = openMain("rare", "seldom");
        // The header shows the disarmed indicator before any command.
        assertEquals(R.drawable.header_indicator_off, header(main));
        AlertDialog confirm = tapCommand(main, 0);
        assertEquals("Send the command \"Arm\"?", message(confirm));
        assertEquals("The alarm is armed", message(confirmAndWait(confirm, 8)));
        assertEquals("protect", server.car("rare").getString("protect"));
        // The result dialog must go before the next tapCommand, which expects the newest showing
        // dialog to be its confirmation.
        shownDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The header changes only when a later poll sees the armed car, not on the command's own
        // result.
        waitFor("a poll", 10, () -> header(main) == R.drawable.header_indicator_on);
        AlertDialog next = tapCommand(main, 0);
        assertEquals("Send the command \"Disarm\"?", message(next));
        // Cancelled, so no disarm is sent; only the flipped confirmation text is checked.
        next.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        tab(main, R.id.bottombar_btn_car);
        assertEquals(stateIcon(main, server.car("rare")), picture(main, R.id.car_page_car_state_img));

        String url = System.getProperty("tracker.url");
        // Points requests at a local address where no server is listening, so the next poll fails;
        // the test relies on requests reading tracker.url when they run.
        System.setProperty("tracker.url", "https://127.0.0.1:9/m/");
        try {
            waitFor("a failed poll", 10, () -> header(main) == R.drawable.header_indicator_no_connection);
        } finally {
            // Restored even if the wait fails, so later polls and tests reach the server again.
            System.setProperty("tracker.url", url);
        }
        // With store value 1 set to "0", the next poll ends the session: the activity finishes and
        // starts LoginActivity, as the following steps check.
        app().getStore().setValue(1, "0");
        waitFor("the logout", 10, main::isFinishing);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    // ---- commands by SMS ----

    @Test
    public void smsCommandIsSentAndReportedOnceTheSentReceiverConfirmed() throws Exception {
        MainActivity main = openMain("driver", "secret");
        tab(main, R.id.bottombar_btn_commander);
        // The overlay is raised by hand because the command is enqueued straight on the sync
        // queue, skipping the commander's tap and confirmation.
        main.showOverlay("", (ViewGroup) main.findViewById(R.id.cp_surface).getParent(), null);
        EventMessage m = new EventMessage(main, 1);
        // transport 1 sends the command by SMS, which the test reads back through Robolectric's
        // SmsManager shadow.
        m.transport = 1;
        sync().enqueue(m);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor("the SMS", 5, () -> sms.getLastSentTextMessageParams() != null);
        assertEquals("+70000000000", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("unlock:-1", sms.getLastSentTextMessageParams().getText());
        // Fires the sent PendingIntent with RESULT_OK, as the radio would once the message left;
        // the report is timed from here.
        sms.getLastSentTextMessageParams().getSentIntent().send(main, Activity.RESULT_OK, null);
        long sent = System.currentTimeMillis();
        waitFor("the SMS report", 30, () -> shownDialog() != null);
        // The report arrives only after more than 15 seconds without an answer from the car, which
        // is why the wait allows 30.
        assertTrue(System.currentTimeMillis() - sent > 15000);
        assertEquals("The SMS was sent, but the car did not answer", message(shownDialog()));
        assertFalse(overlayShown(main));
    }

    @Test
    public void smsCommandQueuedBehindAnotherGoesOutAfterItsReportThroughTheDefaultCentre() throws Exception {
        MainActivity main = openMain("driver", "secret");
        // A line-1 number is set so the test can show that having one does not add a service
        // centre: both messages leave scAddress null, meaning the default centre.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+79005550000");
        tab(main, R.id.bottombar_btn_commander);
        main.showOverlay("", (ViewGroup) main.findViewById(R.id.cp_surface).getParent(), null);
        EventMessage unlock = new EventMessage(main, 1), lock = new EventMessage(main, 0);
        unlock.transport = lock.transport = 1;
        sync().enqueue(unlock);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor("the first SMS", 5, () -> sms.getLastSentTextMessageParams() != null);
        assertNull(sms.getLastSentTextMessageParams().getScAddress());
        // The second command is queued while the first still waits for its report and must not go
        // out before that report; the 30-second wait covers the first one's timeout.
        sync().enqueue(lock);
        // Polling on the text works because the last sent message changes only when the second SMS
        // goes out.
        waitFor("the second SMS", 30, () -> sms.getLastSentTextMessageParams().getText().equals("lock:-1"));
        assertEquals("+70000000000", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertNull(sms.getLastSentTextMessageParams().getScAddress());
    }

    // ---- car tab ----

    @Test
    @Config(shadows = Streets.class)
    public void carTabShowsReadingsAndMarkerAndTheSliderExpandsTheMap() throws Exception {
        MainActivity main = openMain("driver", "secret");
        // the main screen opens on the car tab
        assertNull(main.findViewById(R.id.cp_surface));
        JSONObject car = server.car("driver");
        assertEquals("Battery: 12.4 V", text(main, R.id.car_page_text_accum));
        assertEquals("Normal", text(main, R.id.car_page_text_accum_state));
        assertEquals("Temperature: 9 °C", text(main, R.id.car_page_text_temp));
        assertEquals("Fuel: 21 l", text(main, R.id.car_page_text_fuel));
        assertEquals("SIM balance: 87.15", text(main, R.id.car_page_text_sim));
        assertEquals("Parked at:", text(main, R.id.car_page_address_name_text));
        // the address comes with the first poll after the screen attached (the login's reading has no geocoder context)
        String street = String.format(Locale.US, "Street %.3f %.3f", car.getDouble("lat"), car.getDouble("lng"));
        waitFor("the polled address", 15, () -> street.equals(text(main, R.id.car_page_addres_text)));
        assertEquals(stateIcon(main, car), picture(main, R.id.car_page_car_state_img));
        GoogleMap map = map(main);
        // The parked car is one marker at its coordinates, with the camera centred on it at zoom
        // 10.
        assertEquals(1, map.getMarkers().size());
        assertEquals(car.getDouble("lat"), map.getMarkers().get(0).getPosition().latitude, 1e-4);
        assertEquals(car.getDouble("lng"), map.getMarkers().get(0).getPosition().longitude, 1e-4);
        assertEquals(car.getDouble("lat"), map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(10f, map.getCameraPosition().zoom, 0);

        View page = main.findViewById(R.id.car_page_layout), mapLayer = main.findViewById(R.id.car_page_layer_over_map);
        View autotrack = main.findViewById(R.id.cp_mv_btn_autotrack), slider = main.findViewById(R.id.car_page_btn_slider);
        // The collapsed height is kept so a second slider tap can be shown to restore it exactly.
        int collapsed = mapLayer.getHeight();
        assertEquals(View.INVISIBLE, autotrack.getVisibility());
        // A tap on the slider toggles the map layer between its collapsed height and the full page
        // height; autotrack is visible only while expanded.
        touch(slider, 1, 1);
        assertEquals(page.getHeight(), mapLayer.getHeight());
        assertEquals(View.VISIBLE, autotrack.getVisibility());
        // Moving the camera away first shows that autotrack recentres on the car and resets the
        // zoom to 10.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(3f).build()));
        autotrack.performClick();
        assertEquals(car.getDouble("lat"), map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(10f, map.getCameraPosition().zoom, 0);
        touch(slider, 1, 1);
        assertEquals(collapsed, mapLayer.getHeight());
        assertEquals(View.INVISIBLE, autotrack.getVisibility());
        // the parked car is moved: the next poll moves its marker, and adds none
        double lat = car.getDouble("lat");
        server.moveCar("driver", lat + 0.01, car.getDouble("lng"));
        // The car is put back in finally so its position is restored even when the wait times out.
        try {
            waitFor("the moved marker", 15, () -> Math.abs(map.getMarkers().get(0).getPosition().latitude - lat - 0.01) < 1e-4);
            assertEquals(1, map.getMarkers().size());
        } finally {
            server.moveCar("driver", lat, car.getDouble("lng"));
        }
    }

    @Test
    public void movingCarShowsItsSpeedAndLowVoltage() throws Exception {
        MainActivity main = openMain("rare", "seldom");
        // This account's car is moving with low voltage, so the address line shows its speed
        // instead of a street.
        assertEquals("Low", text(main, R.id.car_page_text_accum_state));
        assertEquals("Moving", text(main, R.id.car_page_address_name_text));
        assertEquals("Speed: 64 km/h", text(main, R.id.car_page_addres_text));
        // each poll redraws the moving car as its one course-arrow marker
        int polls = server.hits("vehicle/");
        // Waiting for two more vehicle polls ensures at least one redraw happened after the first,
        // which is when a second marker would appear.
        waitFor("two polls", 15, () -> server.hits("vehicle/") > polls + 1);
        idle();
        assertEquals(1, map(main).getMarkers().size());
        // The single marker is drawn with the course_arrows drawable, read back through its icon's
        // resource id.
        assertEquals(R.drawable.course_arrows, map(main).getMarkers().get(0).getIcon().getResourceId());
    }

    // ---- journal tab ----

    @Test
    @Config(shadows = Streets.class)
    public void journalListsTripsAndParkingsWithAddressesAndPagesBackToTheBeginning() throws Exception {
        MainActivity main = openMain("rare", "seldom");
        tab(main, R.id.bottombar_btn_tracking);
        // "No older entries" appears once paging has loaded back to the first entry, so every row
        // is in the adapter.
        waitFor("the journal's beginning", 20, () -> text(main, R.id.lv_tv_begin_used).equals("No older entries"));
        // Addresses resolve after the rows appear and a row shows "No data" until then, so the
        // wait ends when none is left.
        waitFor("the addresses", 10, () -> !String.join("", rows(main)).contains("No data"));
        List<String> rows = rows(main);
        // Day headers use the default locale's month names, so the expected headers are formatted
        // the same way rather than written out.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.getDefault());
        // Newest first: yesterday's header, the current parking, yesterday's 09:00 to 09:20 trip,
        // the header fourteen days back, the parking after that day's trip, and the 10:00 to 10:30
        // trip itself.
        assertEquals(6, rows.size());
        assertTrue(rows.get(0).startsWith(LocalDate.now().minusDays(1).format(day)));
        // The current parking is checked by prefix only, since its duration keeps growing.
        assertTrue(rows.get(1).startsWith("Street 56.839 60.606|"));
        assertEquals("09:00|Street 56.850 60.620|09:20|Street 56.839 60.606|9 km|", rows.get(2));
        assertTrue(rows.get(3).startsWith(LocalDate.now().minusDays(14).format(day)));
        // The parking runs from 10:30 fourteen days ago to 09:00 yesterday: 13 days less 1 h 30
        // min gives 12 days 22 h 30 min.
        assertEquals("Street 56.850 60.620|12 days 22 h 30 min |", rows.get(4));
        assertEquals("10:00|Street 56.839 60.606|10:30|Street 56.850 60.620|9 km|", rows.get(5));
    }

    @Test
    public void journalEventsSetTheBottomBarIndicatorUntilTheJournalOpens() throws Exception {
        MainActivity main = openMain("driver", "secret");
        View indicator = main.findViewById(R.id.bottom_bar_indicator);
        // The journal is loaded before leaving it, so its events are known when the other tabs are
        // shown.
        tab(main, R.id.bottombar_btn_tracking);
        waitFor("the journal's beginning", 20, () -> text(main, R.id.lv_tv_begin_used).equals("No older entries"));
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        tab(main, R.id.bottombar_btn_car);
        // Away from the journal, the events show the alarm indicator on the bottom bar.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(R.drawable.bottom_bar_indicator_alarm, picture(main, R.id.bottom_bar_indicator));
        tab(main, R.id.bottombar_btn_tracking);
        // Opening the journal clears the indicator, and it stays cleared on other tabs.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        tab(main, R.id.bottombar_btn_more);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }

    // ---- more tab ----

    @Test
    public void moreTabOpensSettingsStatisticsCallCountersAboutAndLogsOut() throws Exception {
        MainActivity main = openMain("driver", "secret");
        tab(main, R.id.bottombar_btn_more);
        GridView grid = (GridView) main.findViewById(R.id.more_page_gridview);
        // Grid children are the six entries in order; each click's started intent is read back
        // from the activity's shadow.
        grid.getChildAt(0).performClick();
        assertEquals("telvetor.universe.screens.SettingsMainPage", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        grid.getChildAt(1).performClick();
        assertEquals(StatisticsPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        grid.getChildAt(2).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // The call entry places a call straight to the number the SMS commands go to.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+70000000000", call.getDataString());
        grid.getChildAt(3).performClick();
        idle();
        // The fourth entry only shows a notice dialog, which is dismissed before the next click.
        assertEquals("This function will be available soon", message(shownDialog()));
        shownDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        grid.getChildAt(4).performClick();
        // follow returns the started InfoActivity so its about text can be read.
        InfoActivity about = follow(main, InfoActivity.class);
        assertTrue(text(about, R.id.as_tv_about).endsWith("Version 1.0 (1)"));
        int logouts = server.hits("logout/");
        grid.getChildAt(5).performClick();
        // Logging out finishes the screen and starts LoginActivity at once, before the logout
        // request completes, so that request is awaited afterwards.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the store is rebuilt after the request; it is null while that runs
        waitFor("the logout and reset", 5, () -> server.hits("logout/") > logouts && app().getStore() != null
                && app().getStore().getValue(1) == null);
    }
}
