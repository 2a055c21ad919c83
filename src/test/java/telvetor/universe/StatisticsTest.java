/*
 * Drives the statistics screen and the counter screens as a logged-in driver and checks what they
 * show against the test server's answers and the app's SQLite table. The statistics tests reach
 * the screen the way a user does, through the more tab, then wait for the loading overlay to go
 * away before reading the rows. The period search test checks each date rule through toasts and
 * the reset dates, then sends its result back to the statistics screen. The counter tests check
 * each form step against the stored rows and check that a counter list shown after a restart picks
 * up rows added in the meantime.
 */
package telvetor.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import telvetor.universe.screens.CounterListActivity;
import telvetor.universe.screens.CreateCounterActivity;
import telvetor.universe.screens.MainActivity;
import telvetor.universe.screens.SearchStatisticsActivity;
import telvetor.universe.screens.StatisticsPage;
import telvetor.universe.storage.CarCounters;
import telvetor.universe.storage.StatsSnapshot;
import telvetor.universe.utils.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends TrackerRun {
    /**
     * The day.month.year form the screens print, for example the seventh day of the twelfth month
     * printed as 07.12 followed by the four-digit year.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** Logs in as driver and taps Statistics in the main screen's more tab; the screen it opens, not yet created. */
    private static ActivityController<StatisticsPage> statisticsFromMoreTab() {
        // The controller is returned before create, so callers can inspect the screen between
        // lifecycle steps, as the loading test does.
        logIn("driver", "secret");
        MainActivity main = start(MainActivity.class, null);
        JournalEntryTest.tap(main.findViewById(R.id.bottombar_btn_more));
        GridView menu = main.findViewById(R.id.more_page_gridview);
        // The second cell of the more grid is the Statistics entry; the assertion below fails if
        // the order changes.
        menu.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StatisticsPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StatisticsPage.class, next);
    }

    private static View overlay(Activity screen) {
        // The overlay is searched from the decor view; it returns null once the screen has removed
        // it, which the tests use as the sign that loading is over.
        return screen.getWindow().getDecorView().findViewById(R.id.lv_text);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whole hours as the screen shows them: at least 1 when there is any time; null (no sector) for none. */
    private static String hours(JSONObject stat, String key) throws Exception {
        double seconds = stat.getDouble(key);
        // The cast comes before the division, so whole hours are truncated: 7200 s gives "2", 5400
        // s gives "1", and 1800 s gives 0, which is raised to "1"; only exactly 0 s gives null.
        return seconds == 0 ? null : String.valueOf(Math.max(1, (int) seconds / 3600));
    }

    /** The four rows against what stat/ answers for these days, and the title naming the period. */
    private static void assertShows(StatisticsPage screen, String period, LocalDate from, LocalDate to) throws Exception {
        // Asks the test server for the same range directly, so the expected values always match
        // what the screen was sent.
        JSONObject stat = server.stats("driver", from.toString(), to.toString()).getJSONObject("resp");
        assertEquals(period, text(screen, R.id.sc_name));
        assertEquals(from.format(SHOWN) + " - " + to.format(SHOWN), text(screen, R.id.sc_interval));
        ListView list = screen.findViewById(R.id.sc_listview);
        // Rows are built fresh from the adapter with no view to reuse: 0 mileage, 1 speed, 2
        // chart, 3 fuel; findViewById(1) and (2) pick the two halves of a row.
        View mileage = list.getAdapter().getView(0, null, list), speed = list.getAdapter().getView(1, null, list);
        View chart = list.getAdapter().getView(2, null, list), fuel = list.getAdapter().getView(3, null, list);
        int trips = stat.getInt("num_routs");
        assertEquals(stat.getInt("dist") + " ", text(mileage.findViewById(1), R.id.sc_mileage_count));
        assertEquals(String.valueOf(trips), text(mileage.findViewById(2), R.id.sc_mileage_count));
        // Picks the plural form: 1 trip gives entry 0, 2 to 4 give entry 1, and 0 or 5 and more
        // give entry 2 (12 gives 2).
        assertEquals(screen.getResources().getStringArray(R.array.sc_elmt_mileage_travel)[trips == 1 ? 0 : trips > 1 && trips < 5 ? 1 : 2],
                text(mileage.findViewById(2), R.id.sc_mileage_name));
        assertEquals(String.valueOf(stat.getInt("aver_speed")), text(speed.findViewById(1), R.id.sc_speed_count));
        assertEquals(String.valueOf(stat.getInt("maxspeed")), text(speed.findViewById(2), R.id.sc_speed_count));
        // the chart keeps top, bottom, left: traffic, parking, driving
        String[] sectors = ReflectionHelpers.getField(chart.findViewById(R.id.scp_circle), "values");
        List<String> expected = Arrays.asList(hours(stat, "traffictime"), hours(stat, "parkingtime"), hours(stat, "drivetime"));
        assertEquals(expected, sectors == null ? Arrays.asList(null, null, null) : Arrays.asList(sectors));
        String drive = hours(stat, "drivetime"), traffic = hours(stat, "traffictime");
        // Fuel per hour uses the same rounded hours the chart shows, so 30 fuel over drive "2" and
        // traffic "1" gives 10.0; with no hours both sides turn into float 0 and print "0.0 ".
        float h = (drive == null ? 0 : Float.parseFloat(drive)) + (traffic == null ? 0 : Float.parseFloat(traffic));
        assertEquals(String.format("%.1f", h > 0 ? stat.getInt("fuel") / h : 0) + " ", text(fuel.findViewById(1), R.id.sc_fuel_hour));
        // The per-km value is scaled by 100 and truncated: 0.087 becomes 8.7, printed as "8 ".
        assertEquals((int) (stat.getDouble("avrglitrkm") * 100) + " ", text(fuel.findViewById(1), R.id.sc_fuel_full));
        assertEquals(stat.getInt("fuel") + " ", text(fuel.findViewById(2), R.id.sc_fuel_full));
    }

    @Test
    public void statisticsShowTheCurrentWeek() throws Exception {
        ActivityController<StatisticsPage> screen = statisticsFromMoreTab();
        // The count is taken before create, so the later check proves that one request was made in
        // the lifecycle steps that follow.
        int asked = server.hits("stat/");
        // Right after create, the overlay already shows the sync text and its close button is
        // hidden, before any answer has come back.
        StatisticsPage page = screen.create().get();
        assertEquals(app().getString(R.string.synchronization), ((TextView) overlay(page)).getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.lv_btn).getVisibility());
        screen.start().resume().visible();
        waitFor("the statistics", 20, () -> overlay(page) == null);
        assertEquals(asked + 1, server.hits("stat/"));
        // previousOrSame keeps a Monday as it is and otherwise goes back, so a Wednesday goes back
        // two days; the expected period is that Monday to the following Sunday.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        assertShows(page, "This week", monday, monday.plusDays(6));
    }

    @Test
    public void statisticsErrorShowsInTheOverlayWithAButtonThatClosesIt() {
        ActivityController<StatisticsPage> screen = statisticsFromMoreTab();
        String url = System.getProperty("tracker.url");
        // Nothing listens on port 1, so the request fails with a connection error instead of
        // getting an answer.
        System.setProperty("tracker.url", "https://localhost:1/m/"); // nothing answers there
        try {
            StatisticsPage page = screen.setup().get();
            // The fourth http_error entry is the text the test expects the overlay to show for the
            // refused connection.
            String noConnection = app().getResources().getStringArray(R.array.http_error)[3];
            waitFor("the error", 20, () -> overlay(page) != null && ((TextView) overlay(page)).getText().toString().equals(noConnection));
            View close = page.findViewById(R.id.lv_btn);
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            assertNull(overlay(page));
        } finally {
            // The old address is restored in finally, so later tests in the same JVM still reach
            // the test server even if an assertion fails.
            System.setProperty("tracker.url", url);
        }
    }

    @Test
    @Config(qualifiers = "w200dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text widths as a phone measures them
    public void chartLabelsStayOnANarrowScreen() throws Exception {
        ActivityController<StatisticsPage> screen = statisticsFromMoreTab();
        LocalDate from = LocalDate.now().minusDays(8), to = LocalDate.now(); // a period the search screen could set
        StatsSnapshot ledger = app().getStore().getCurrentCar().getLedger();
        // The ledger takes 0-based months, as Calendar does, hence the minus 1.
        ledger.setStartDate(from.getDayOfMonth(), from.getMonthValue() - 1, from.getYear());
        ledger.setEndDate(to.getDayOfMonth(), to.getMonthValue() - 1, to.getYear());
        StatisticsPage page = screen.setup().get();
        waitFor("the statistics", 20, () -> overlay(page) == null);
        ListView list = page.findViewById(R.id.sc_listview);
        // getChildAt needs the rows laid out, which setup and the finished load provide; child 2
        // is the chart row.
        View chart = list.getChildAt(2).findViewById(R.id.scp_circle);
        List<String> outside = new ArrayList<>();
        int[] drawn = {0};
        // Only this drawText overload is intercepted; drawn must be above 0 so the test fails if
        // the chart draws its labels some other way instead of passing with nothing checked.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0]++;
                // A label is outside if it starts left of 0 or its measured width carries it past
                // the view's right edge; text and x are kept for the failure message.
                if (x < 0 || x + paint.measureText(text) > chart.getWidth()) outside.add(text + " at " + x);
            }
        });
        assertTrue(drawn[0] > 0);
        assertEquals(List.of(), outside);
    }

    /** Picks a date in the picker the date view opens. */
    private static void pick(SearchStatisticsActivity search, int view, int year, int month, int day) {
        search.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, so May is passed in as 5 and set as 4.
        picker.updateDate(year, month - 1, day);
        // Pressing the positive button is what delivers the date to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picked date", 1, () -> true);
    }

    @Test
    public void periodSearchKeepsDatesInRangeAndAsksForTheChosenPeriod() throws Exception {
        StatisticsPage page = statisticsFromMoreTab().setup().get();
        waitFor("the statistics", 20, () -> overlay(page) == null);
        page.findViewById(R.id.sc_calendar_btn).performClick();
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        SearchStatisticsActivity search = start(SearchStatisticsActivity.class, open);
        Spinner spinner = search.findViewById(R.id.ss_spinner_default);
        LocalDate today = LocalDate.now();

        // Spinner positions, as the checks show: 0 week, 1 month, 2 year, and 3 custom range after
        // a hand-picked date.
        spinner.setSelection(1);
        waitFor("the month", 1, () -> true);
        assertEquals(today.withDayOfMonth(1).format(SHOWN), text(search, R.id.ss_begin_data));
        assertEquals(today.with(TemporalAdjusters.lastDayOfMonth()).format(SHOWN), text(search, R.id.ss_end_data));
        spinner.setSelection(2);
        waitFor("the year", 1, () -> true);
        assertEquals("01.01." + today.getYear(), text(search, R.id.ss_begin_data));
        assertEquals("31.12." + today.getYear(), text(search, R.id.ss_end_data));
        // a Sunday where weeks start on Monday: the week that ends that day
        Locale locale = Locale.getDefault();
        // With the UK locale the week starts on Monday, so a Sunday belongs to the week that ends
        // on it, not the one that starts on it.
        Locale.setDefault(Locale.UK);
        try {
            // Setting the screen's calendar field fixes today for the week preset; both it and the
            // locale are reset in finally so later steps use the real date.
            ReflectionHelpers.setField(search, "calendar", new GregorianCalendar(2026, Calendar.DECEMBER, 13));
            spinner.setSelection(0);
            waitFor("the week", 1, () -> true);
            assertEquals("07.12.2026", text(search, R.id.ss_begin_data));
            assertEquals("13.12.2026", text(search, R.id.ss_end_data));
        } finally {
            Locale.setDefault(locale);
            ReflectionHelpers.setField(search, "calendar", new GregorianCalendar());
        }

        // A start date before the earliest allowed one shows a toast and is replaced by
        // 01.01.2011, and the spinner moves to the custom position.
        pick(search, R.id.ss_begin_data, 2010, 5, 5);
        assertEquals(app().getString(R.string.ss_err_mindata), ShadowToast.getTextOfLatestToast());
        assertEquals("01.01.2011", text(search, R.id.ss_begin_data));
        assertEquals(3, spinner.getSelectedItemPosition());
        // The end date is now the same day as the start, which is rejected only when saving.
        pick(search, R.id.ss_end_data, 2011, 1, 1);
        search.findViewById(R.id.btn_common_bottom).performClick();
        assertEquals(app().getString(R.string.ss_err_begin_equally_end_data), ShadowToast.getTextOfLatestToast());
        // A start date after the end date is also rejected on save, and the screen stays open.
        pick(search, R.id.ss_begin_data, 2012, 3, 10);
        search.findViewById(R.id.btn_common_bottom).performClick();
        assertEquals(app().getString(R.string.ss_end_small_begin_data), ShadowToast.getTextOfLatestToast());
        assertTrue(!search.isFinishing());
        // An end date after today is reset to today at once, which leaves a valid range from the
        // start date to today.
        pick(search, R.id.ss_end_data, today.getYear() + 1, 6, 1);
        assertEquals(app().getString(R.string.ss_err_max_data), ShadowToast.getTextOfLatestToast());
        assertEquals(today.format(SHOWN), text(search, R.id.ss_end_data));

        int asked = server.hits("stat/");
        // A valid range finishes the search screen; its result is then passed to the statistics
        // screen by hand, since nothing else delivers it.
        search.findViewById(R.id.btn_common_bottom).performClick();
        assertTrue(search.isFinishing());
        shadowOf(page).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The new range shows the sync overlay again, and one more stat request follows with the
        // chosen dates under the title "Custom range".
        assertEquals(app().getString(R.string.synchronization), ((TextView) overlay(page)).getText().toString());
        waitFor("the statistics", 20, () -> overlay(page) == null);
        assertEquals(asked + 1, server.hits("stat/"));
        assertShows(page, "Custom range", LocalDate.of(2012, 3, 10), today);
    }

    /** Logs in as driver and opens the counters list by its intent. */
    private static ActivityController<CounterListActivity> counters() {
        logIn("driver", "secret");
        // setup runs create, start, resume and visible, so the list has already read the table
        // when it is returned.
        return Robolectric.buildActivity(CounterListActivity.class, new Intent(app(), CounterListActivity.class)).setup();
    }

    private static int storedCounters(String where) {
        // Reads the app's database file separately and read-only, counting rows that match the
        // given WHERE text; "1" counts every row.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("db_telvetor_universe").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT * FROM universe_car_counters WHERE " + where, null)) {
            return c.getCount();
        }
    }

    @Test
    public void newCounterNeedsNameAndMileageThenShowsInTheList() {
        ActivityController<CounterListActivity> screen = counters();
        CounterListActivity list = screen.get();
        // With no counters the page has no list view at all, so its absence means the list is
        // empty.
        assertNull(list.findViewById(R.id.jp_list)); // no counters: an empty page
        list.findViewById(R.id.btn_common_bottom).performClick();
        CreateCounterActivity form = follow(list, CreateCounterActivity.class);
        // Pausing and stopping the list here lets the later restart go through the path that
        // brings it back to the front.
        screen.pause().stop();
        View save = form.findViewById(R.id.btn_common_bottom);

        // Validation goes name first, then mileage, and nothing is stored until both are given.
        save.performClick();
        assertEquals(app().getString(R.string.cc_error_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.cc_name_edit)).setText("Oil change");
        save.performClick();
        assertEquals(app().getString(R.string.cc_error_mileage_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedCounters("1"));
        ((EditText) form.findViewById(R.id.cc_mileage_edit)).setText("15000");
        ((CheckBox) form.findViewById(R.id.cc_checkbox_sms)).setChecked(true);
        save.performClick();
        assertTrue(form.isFinishing());
        String car = app().getStore().getCurrentCar().getValue(4);
        // The row is found under the current car's id (value 4 of the car), and with the SMS box
        // checked the test expects flags '01'.
        assertEquals(1, storedCounters("car_id='" + car + "' AND name='Oil change' AND mileage='15000' AND flags='01'"));

        screen.restart().start().resume();
        ListView rows = list.findViewById(R.id.jp_list);
        waitFor("the counter row", 1, () -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("Oil change", text(row, R.id.cl_elm_name));
        // Mileage is printed with a thousands comma and "km"; the distance left shows the full
        // 15000 with spaces around it.
        assertEquals("Mileage: 15,000 km", text(row, R.id.cl_text_mileage));
        assertEquals(" 15,000 km ", text(row, R.id.cl_text_left_mileage));
    }

    @Test
    public void counterAddedBeforeTheListWasReadShowsWithTheStoredOnes() {
        logIn("driver", "secret");
        // a counter stored by an earlier run of the app, which this run has not read yet
        DatabaseHelper earlier = new DatabaseHelper(app());
        // A separate helper writes the row straight to the table, so the list screen does not know
        // about it until it reads the table.
        new CarCounters(earlier, app().getStore().getCurrentCar().getValue(4))
                .addCounter(new String[] {null, null, "Tyres", "40000", "40000", null}, new byte[] {0});
        earlier.close();
        // the form comes back first, as after the app was stopped behind it
        CreateCounterActivity form = start(CreateCounterActivity.class, new Intent(app(), CreateCounterActivity.class));
        ((EditText) form.findViewById(R.id.cc_name_edit)).setText("Oil change");
        ((EditText) form.findViewById(R.id.cc_mileage_edit)).setText("15000");
        form.findViewById(R.id.btn_common_bottom).performClick();
        CounterListActivity list = start(CounterListActivity.class, new Intent(app(), CounterListActivity.class));
        ListView rows = list.findViewById(R.id.jp_list);
        // Two rows means the list shows the row written earlier as well as the one the form just
        // saved.
        waitFor("the counter rows", 1, () -> rows.getChildCount() == 2);
    }

    @Test
    public void deletingACounterAsksFirst() {
        logIn("driver", "secret");
        app().getStore().getCurrentCar().getCounters().addCounter(new String[] {null, null, "Tyres", "40000", "40000", null}, new byte[] {0});
        CounterListActivity list = start(CounterListActivity.class, new Intent(app(), CounterListActivity.class));
        ListView rows = list.findViewById(R.id.jp_list);
        waitFor("the counter row", 1, () -> rows.getChildCount() == 1);

        rows.getChildAt(0).findViewById(R.id.cl_elm_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.cl_delete_counter), shadowOf(confirm).getMessage().toString());
        // Cancelling keeps both the row on screen and the stored row.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the list", 1, () -> true);
        assertEquals(1, rows.getChildCount());
        assertEquals(1, storedCounters("name='Tyres'"));

        rows.getChildAt(0).findViewById(R.id.cl_elm_delete).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the list", 1, () -> true);
        // After confirming, the stored row is gone and the list view is removed, as on an empty
        // page.
        assertNull(list.findViewById(R.id.jp_list));
        assertEquals(0, storedCounters("1"));
    }
}
