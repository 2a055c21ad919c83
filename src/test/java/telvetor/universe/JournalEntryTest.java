/*
 * Robolectric tests of the journal: finding entries in MainActivity's journal list, opening them
 * in JournalDataActivity, and checking the map, events and statistics tabs against seed data from
 * the test server. Rows are located by start time (record value 6), built with at() in the default
 * zone, and mapped to TripRecords through the current car. The track tests also read the app's
 * SQLite database directly, and GeocodingService replaces Geocoder where an address is needed.
 */
package telvetor.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import telvetor.universe.screens.JournalDataActivity;
import telvetor.universe.screens.MainActivity;
import telvetor.universe.storage.TripRecord;

@RunWith(RobolectricTestRunner.class)
public class JournalEntryTest extends TrackerRun {
    private MainActivity main;
    private ListView journal;

    /** A finger down and up in the middle of the view, as on a bottom-bar tab. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down by 50 ms at the same point, so it reads as a tap rather
        // than a long press or drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // waitFor with an always-true condition is used throughout as a short settle step before
        // the next check.
        waitFor("the tap", 1, () -> true);
    }

    /** Local time of a seed entry: days from today and "HH:mm", as the stand-in builds its journal. */
    static long at(int days, String time) {
        // Example: at(-2, "09:25") is 09:25 two days before today in the default zone, returned as
        // epoch milliseconds.
        return LocalDate.now().plusDays(days).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
    }

    /** Logs in as driver, opens the main screen and its journal tab, and waits for its rows. */
    private void openJournal() {
        logIn("driver", "secret");
        main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.bottombar_btn_tracking));
        journal = main.findViewById(R.id.jp_list);
        // More than 8 rows is taken as the journal having loaded.
        waitFor("journal rows", 20, () -> journal.getAdapter().getCount() > 8);
    }

    private static TripRecord record(View row) {
        // Looks up the row's event id tag in the current car's records, with 0 as findEvent's
        // first argument.
        return app().getStore().getCurrentCar().findEvent(0, (String) row.getTag(R.id.jp_element_top_event_id));
    }

    /** The journal row of the entry that starts at the given time, scrolled into view. */
    private View row(long start) {
        for (int pos = 0; pos < journal.getAdapter().getCount(); pos++) {
            // setSelection scrolls position pos into view so its row exists. The child index is
            // pos minus the first visible position, so pos 12 with position 10 first is child 2.
            journal.setSelection(pos);
            waitFor("the scroll", 1, () -> true);
            View row = journal.getChildAt(pos - journal.getFirstVisiblePosition());
            // Rows without an event id tag, such as day headers, are skipped.
            if (row != null && row.getTag(R.id.jp_element_top_event_id) != null
                    && Long.parseLong(record(row).getValue(6)) == start) {
                return row;
            }
        }
        // fail throws, so the null return below is never reached.
        fail("no journal row starting at " + new Date(start));
        return null;
    }

    /** Taps the row; the intent of the entry screen it starts. */
    private Intent tapRow(View row) {
        // The shadow only records the started activity; callers start it themselves from the
        // returned intent.
        journal.performItemClick(row, journal.getPositionForView(row), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JournalDataActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private JournalDataActivity open(long start) {
        return start(JournalDataActivity.class, tapRow(row(start)));
    }

    private static GoogleMap map(JournalDataActivity entry) {
        return ((MapFragment) entry.getFragmentManager().findFragmentById(R.id.jpd_map_mapview)).getMap();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // Returns the resource id the ImageView's drawable was created from, so icons are compared
        // by id.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        // Each coordinate may differ by at most 1e-4 degrees.
        assertEquals(lat, p.latitude, 1e-4);
        assertEquals(lng, p.longitude, 1e-4);
    }

    @Test
    public void tapOnParkingMarksItReadAndShowsItOnTheMap() {
        openJournal();
        View row = row(at(-2, "09:25"));
        int pos = journal.getPositionForView(row);
        TripRecord parking = record(row);
        assertEquals(R.drawable.jp_indicator_message_nread, image(row, R.id.jp_top_level_inicator_3));

        JournalDataActivity entry = start(JournalDataActivity.class, tapRow(row));

        // After opening, the parking's value 9 must be "0". The row at the same position is
        // fetched again because the list rebinds its views.
        waitFor("the list", 1, () -> true);
        assertEquals("0", parking.getValue(9));
        View shown = journal.getChildAt(pos - journal.getFirstVisiblePosition());
        assertEquals(R.drawable.jp_indicator_message_read, image(shown, R.id.jp_top_level_inicator_3));
        // the map tab, with the parking where the morning trip ended (seed: 59.95, 30.316)
        View page = entry.findViewById(R.id.journal_data_main_view);
        assertEquals(View.GONE, page.findViewById(R.id.jpd_map_tv_loading_track).getVisibility());
        GoogleMap map = map(entry);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(R.drawable.jp_top_parking, marker.getIcon().getResourceId());
        assertAt(59.95, 30.316, marker.getPosition());
        assertAt(59.95, 30.316, map.getCameraPosition().target);
        assertEquals(11f, map.getCameraPosition().zoom, 0f);
    }

    /**
     * LazyApplication ON delays creating the app until its first use, so it starts only after the
     * zone below is set.
     */
    @Test
    @LazyApplication(LazyLoad.ON)
    public void journalDaysAreThePhonesLocalDaysEastOfUtc() {
        LocalDate today = LocalDate.now(); // the stand-in's days, in the zone it started in
        TimeZone zone = TimeZone.getDefault();
        // set before the app starts, as on a phone in that zone; a morning trip there is the evening before in UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Vladivostok"));
        try {
            openJournal();
            ListAdapter rows = journal.getAdapter();
            SimpleDateFormat day = new SimpleDateFormat("dd MMMM yyyy, EEEE");
            List<String> headers = new ArrayList<>();
            // The last position is left out of the walk. Rows of type 2 are day headers, and every
            // other row must fall under the nearest header above it, formatted in the new default
            // zone.
            for (int pos = 0; pos < rows.getCount() - 1; pos++) {
                View row = rows.getView(pos, null, journal);
                if (rows.getItemViewType(pos) == 2) {
                    headers.add(text(row, R.id.jp_top_data_text));
                } else {
                    assertEquals(day.format(new Date(Long.parseLong(record(row).getValue(6)))), headers.get(headers.size() - 1));
                }
            }
            // No day header may appear twice.
            assertEquals(new HashSet<>(headers).size(), headers.size());
            DateTimeFormatter header = DateTimeFormatter.ofPattern("dd MMMM yyyy, EEEE");
            assertTrue(headers.contains(today.minusDays(2).format(header)));
            assertTrue(headers.contains(today.minusDays(3).format(header)));
        } finally {
            // Restores the original zone so later tests in the same JVM keep it.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tripTrackIsAskedOnceStoredAndDrawn() throws Exception {
        openJournal();
        View row = row(at(-3, "18:50"));
        TripRecord trip = record(row);
        // Value 1 is the server's trip id used in the track path; value 0 names the local track
        // table read below.
        String trackPath = "track/" + trip.getValue(1) + "/";
        int asked = server.hits(trackPath);
        ActivityController<JournalDataActivity> screen =
                Robolectric.buildActivity(JournalDataActivity.class, tapRow(row)).create();
        TextView loading = screen.get().findViewById(R.id.jpd_map_tv_loading_track);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(app().getString(R.string.loading), loading.getText().toString());
        JournalDataActivity entry = screen.start().resume().visible().get();
        GoogleMap map = map(entry);
        waitFor("the track", 20, () -> map.getPolylines().size() > 0);
        waitFor("the camera", 1, () -> true);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(asked + 1, server.hits(trackPath));

        // stored: the points where the course turns by more than 5 degrees, and the last one
        JSONArray points = server.trackPoints("driver", Long.parseLong(trip.getValue(1)));
        StringBuilder expected = new StringBuilder();
        // Replays the expected filter: a point is kept when its course differs by more than 5 from
        // the last kept course, or when it is the last point. With courses 0, 3, 10, 12, the
        // filter keeps 0 (8 > 5), skips 3, keeps 10, and keeps 12 only because it is last.
        int course = -8;
        for (int k = 0; k < points.length(); k++) {
            JSONObject p = points.getJSONObject(k);
            if (Math.abs(course - p.getInt("course")) > 5 || k == points.length() - 1) {
                // Coordinates are scaled by 1e6 and truncated to int to match the integer columns
                // read back.
                expected.append((int) (p.getDouble("lat") * 1e6)).append(' ').append((int) (p.getDouble("lng") * 1e6))
                        .append(' ').append(p.getInt("speed")).append('\n');
                course = p.getInt("course");
            }
        }
        StringBuilder stored = new StringBuilder();
        // try-with-resources closes both the cursor and the read-only database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("db_telvetor_universe").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor cur = db.rawQuery("SELECT * FROM universe_track_points_" + trip.getValue(0), null)) {
            while (cur.moveToNext()) {
                stored.append(cur.getInt(0)).append(' ').append(cur.getInt(1)).append(' ').append(cur.getInt(2)).append('\n');
            }
        }
        assertEquals(expected.toString(), stored.toString());

        // one unbroken line through the stored points, each piece in the colour of its end point's speed
        List<PolylineOptions> lines = map.getPolylines();
        String[] kept = stored.toString().split("\n");
        // One polyline per consecutive pair of stored points.
        assertEquals(kept.length - 1, lines.size());
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (int k = 0; k < kept.length; k++) {
            String[] p = kept[k].split(" ");
            double lat = Integer.parseInt(p[0]) / 1e6, lng = Integer.parseInt(p[1]) / 1e6;
            if (k > 0) {
                // Piece k−1 ends at point k and piece k starts there, so the line is unbroken.
                // Colour follows the end speed: 30 is not below 25 but is below 90, so it gives
                // 0xFF4DAE03.
                assertAt(lat, lng, lines.get(k - 1).getPoints().get(1));
                int speed = Integer.parseInt(p[2]);
                assertEquals(speed < 10 ? 0xFFE22412 : speed < 25 ? 0xFFFAE500 : speed < 90 ? 0xFF4DAE03 : 0xFF0095A2,
                        lines.get(k - 1).getColor());
            }
            if (k < lines.size()) assertAt(lat, lng, lines.get(k).getPoints().get(0));
            minLat = Math.min(minLat, lat); maxLat = Math.max(maxLat, lat);
            minLng = Math.min(minLng, lng); maxLng = Math.max(maxLng, lng);
        }
        // seed: from 59.95, 30.316 home to 59.9343, 30.3351
        assertAt(59.95, 30.316, lines.get(0).getPoints().get(0));
        assertAt(59.9343, 30.3351, lines.get(lines.size() - 1).getPoints().get(1));
        // Two markers: index 1 is the start with travel_1 and index 0 the end with travel_2.
        assertEquals(2, map.getMarkers().size());
        assertAt(59.95, 30.316, map.getMarkers().get(1).getPosition());
        assertEquals(R.drawable.jp_top_travel_1, map.getMarkers().get(1).getIcon().getResourceId());
        assertAt(59.9343, 30.3351, map.getMarkers().get(0).getPosition());
        assertEquals(R.drawable.jp_top_travel_2, map.getMarkers().get(0).getIcon().getResourceId());
        // the camera fits the track once: centred on it, and a later move of the map stays
        assertEquals((minLat + maxLat) / 2, map.getCameraPosition().target.latitude, 1e-3);
        assertEquals((minLng + maxLng) / 2, map.getCameraPosition().target.longitude, 1e-3);
        // After the centre check, the camera is moved by hand; finding it unchanged after settling
        // shows the fit to the track is not applied again.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(59.0, 30.0)).zoom(9f).build()));
        waitFor("the camera", 1, () -> true);
        assertAt(59.0, 30.0, map.getCameraPosition().target);

        // opened again: drawn from the stored points, not asked again
        screen.pause().stop().destroy();
        // The first screen is destroyed before this reopen, so the route must come from the stored
        // points. The settle step before the count catches any late request.
        JournalDataActivity again = open(at(-3, "18:50"));
        assertEquals(lines.size(), map(again).getPolylines().size());
        assertEquals(View.GONE, again.findViewById(R.id.jpd_map_tv_loading_track).getVisibility());
        waitFor("a late request", 1, () -> true);
        assertEquals(asked + 1, server.hits(trackPath));
    }

    @Test
    public void trackErrorShowsInTheLoadingText() {
        openJournal();
        View row = row(at(-1, "10:20"));
        // Changes the record's server trip id in memory, so the track request names a trip the
        // server does not have.
        record(row).setColumn(1, "999999"); // a trip the server does not know
        JournalDataActivity entry = start(JournalDataActivity.class, tapRow(row));
        TextView loading = entry.findViewById(R.id.jpd_map_tv_loading_track);
        // The server's error text replaces the loading label, which stays visible while no
        // polylines are drawn.
        waitFor("the error", 20, () -> loading.getText().toString().equals("no such track"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(0, map(entry).getPolylines().size());
    }

    /** The geocoding service: answers with the address set here and keeps the place it was asked for. */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        /**
         * The fields are static so a test sets answer before the screen asks and reads asked
         * afterwards; both keep their values across tests in the same JVM.
         */
        static Address answer;
        static double[] asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // maxResults is ignored, and the answer is always a single address.
            asked = new double[] {latitude, longitude};
            return Collections.singletonList(answer);
        }
    }

    @Test
    @Config(shadows = GeocodingService.class)
    public void eventsTabListsMessagesAndTapShowsOneOnTheMap() {
        GeocodingService.answer = address("Nevsky prospekt 1", "Saint Petersburg");
        openJournal();
        JournalDataActivity entry = open(at(-2, "09:25"));
        tap(entry.findViewById(R.id.bottombar_btn_events));
        ListView events = entry.findViewById(R.id.jp_list);
        // Two event rows, newest first: 14:25 above 09:55.
        waitFor("event rows", 1, () -> events.getChildCount() == 2);
        SimpleDateFormat rowTime = new SimpleDateFormat("HH:mm dd-MM-yyyy");
        View first = events.getChildAt(0), second = events.getChildAt(1);
        assertEquals("Guard mode on", text(first, R.id.jp_event_element_name));
        assertEquals(rowTime.format(new Date(at(-2, "14:25"))), text(first, R.id.jp_event_element_data));
        assertEquals(R.drawable.jp_indicator_message_nread, image(first, R.id.jp_event_element_indicator));
        assertEquals("Engine stopped remotely", text(second, R.id.jp_event_element_name));
        assertEquals(rowTime.format(new Date(at(-2, "09:55"))), text(second, R.id.jp_event_element_data));

        // Position 1 selects the second, older event.
        events.performItemClick(second, 1, 0);
        View page = entry.findViewById(R.id.journal_data_main_view);
        View shown = page.findViewById(R.id.jpd_map_event_element);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(new SimpleDateFormat("d MMM yyyy, HH:mm").format(new Date(at(-2, "09:55"))),
                text(shown, R.id.jpd_map_event_time));
        assertEquals("Engine stopped remotely", text(shown, R.id.jpd_map_event_desc));
        waitFor("the address", 20, () -> text(shown, R.id.jpd_map_event_address).length() > 0);
        assertEquals("Saint Petersburg, Nevsky prospekt 1", text(shown, R.id.jpd_map_event_address));
        // The geocoder must have been asked for the event's own position.
        assertEquals(59.95, GeocodingService.asked[0], 1e-6);
        assertEquals(30.316, GeocodingService.asked[1], 1e-6);
        GoogleMap map = map(entry);
        // The event marker is taken to be the last one added to the map.
        Marker marker = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals(R.drawable.jp_indicator_message_nread, marker.getIcon().getResourceId());
        assertAt(59.95, 30.316, marker.getPosition());
        assertAt(59.95, 30.316, map.getCameraPosition().target);

        // entries without messages: a trip and a parking each say so
        entry.finish();
        // The first entry screen was finished before these two open.
        JournalDataActivity trip = open(at(-1, "15:00"));
        tap(trip.findViewById(R.id.bottombar_btn_events));
        assertEquals(app().getString(R.string.MESSAGE_SCREEN_EMPTY_MSG), text(trip.findViewById(R.id.journal_data_main_view), R.id.jp_event_empty_msg));
        JournalDataActivity parking = open(at(-1, "15:22"));
        tap(parking.findViewById(R.id.bottombar_btn_events));
        assertEquals(app().getString(R.string.MESSAGE_SCREEN_EMPTY_MSG_PARKING), text(parking.findViewById(R.id.journal_data_main_view), R.id.jp_event_empty_msg));
    }

    @Test
    @Config(shadows = GeocodingService.class)
    public void tripRouteIsDrawnAgainWhenTheMapTabReturnsAfterAnEvent() {
        GeocodingService.answer = address("Nevsky prospekt 1", "Saint Petersburg");
        openJournal();
        // Waits until the journal reports no older entries, so paging has reached the entry six
        // days back.
        waitFor("the journal's beginning", 20, () -> text(main.findViewById(R.id.jp_list).getRootView(), R.id.lv_tv_begin_used).equals("No older entries"));
        JournalDataActivity trip = open(at(-6, "18:45"));
        GoogleMap map = map(trip);
        waitFor("the track", 20, () -> !map.getPolylines().isEmpty());
        int lines = map.getPolylines().size();
        tap(trip.findViewById(R.id.bottombar_btn_events));
        ListView events = trip.findViewById(R.id.jp_list);
        waitFor("the event row", 1, () -> events.getChildCount() == 1);
        events.performItemClick(events.getChildAt(0), 0, 0);
        // Selecting an event removes the route from the map.
        assertEquals(0, map.getPolylines().size());
        // the event's address arrives and redraws the page: the camera stays on the event
        View shown = trip.findViewById(R.id.jpd_map_event_element);
        waitFor("the address", 20, () -> text(shown, R.id.jpd_map_event_address).length() > 0);
        // The camera then sits 20/35 of the way along the route: 59.95 − 0.05·20/35 ≈ 59.92143 and
        // 30.316 + 0.044·20/35 ≈ 30.34114.
        waitFor("the camera", 1, () -> true);
        // seed: "Low battery voltage" 20 of the trip's 35 min from 59.95, 30.316 to 59.9, 30.36
        assertAt(59.95 - 0.05 * 20 / 35, 30.316 + 0.044 * 20 / 35, map.getCameraPosition().target);
        tap(trip.findViewById(R.id.bottombar_btn_info));
        // Going to the info tab and back to the map must redraw the same number of pieces.
        tap(trip.findViewById(R.id.bottombar_btn_map));
        assertEquals(lines, map.getPolylines().size());
    }

    @Test
    public void statisticsTabShowsTheEntrysRows() {
        openJournal();
        JournalDataActivity trip = open(at(-1, "15:00"));
        // 5 km in 22 min is 5 / (22/60) ≈ 13.6 km/h, which the screen shows as 14.
        tap(trip.findViewById(R.id.bottombar_btn_info));
        // seed: 5 km in 22 min, 5 min in traffic, 0 l
        assertEquals(Arrays.asList("Duration 22 min", "Average speed 14 km/h", "Time in traffic 5 min", "Fuel used 0 l",
                "Distance 5 km"), rows(trip));
        JournalDataActivity parking = open(at(-2, "09:25"));
        tap(parking.findViewById(R.id.bottombar_btn_info));
        // 09:25 to 18:40 is 9 h 15 min, which is 555 min.
        assertEquals(Arrays.asList("Parked from 09:25", "Parked until 18:40", "Duration 555 min", "Alarms 0"),
                rows(parking));
    }

    /**
     * Joins each row's name and value with a space, after waiting until every adapter row has a
     * child view.
     */
    private static List<String> rows(JournalDataActivity entry) {
        ListView list = entry.findViewById(R.id.jp_list);
        waitFor("statistics rows", 1, () -> list.getChildCount() == list.getAdapter().getCount());
        List<String> out = new java.util.ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            out.add(text(list.getChildAt(k), R.id.jpd_statistics_name) + " " + text(list.getChildAt(k), R.id.jpd_statistics_value));
        }
        return out;
    }

    private static Address address(String street, String city) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, street);
        a.setAddressLine(1, city);
        a.setAddressLine(2, "191186");
        a.setPostalCode("191186");
        return a;
    }
}
