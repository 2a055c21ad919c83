/*
 * Holds driving statistics for a date range, with each date as {day, zero-based month, year}. The
 * constructor sets both the shown range and the editable range to the Monday-to-Sunday week
 * containing today. Callers may edit the range and pending period index, then call
 * appendDateParams to add start/stop parameters and get the "stat/" path, and pass the JSON reply
 * to parseStats. Only parseStats makes the range captured by appendDateParams, and the pending
 * index, current, so appendDateParams must come first.
 */
package telvetor.universe.storage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsSnapshot {
	private static final String[] STAT_KEYS = {"dist", "num_routs", 
		"aver_speed", "maxspeed", "drivetime", "traffictime", "parkingtime", 
		"avrglitrkm" , "fuel", "avrghkm"};
	
	/**
	 * One slot per STAT_KEYS entry; slot 9 is computed from the others rather than read.
	 */
	private String[] values = new String[STAT_KEYS.length];
	/**
	 * current* is the range of the last parsed stats, request* the copy taken when a request was
	 * built, week* the range the setters edit.
	 */
	private int[] currentStart, currentEnd;	
	private int[] requestStart, requestEnd;	
	private int[] weekStart, weekEnd;
	private int periodIndex, pendingPeriodIndex;	
	
	public StatsSnapshot() {
		currentStart = new int[3];
		currentEnd = new int[3];

		periodIndex = 0;
		pendingPeriodIndex = periodIndex;		
		
		weekStart = new int[3];		
		weekEnd = new int[3];
		
		final GregorianCalendar calendar = new GregorianCalendar();
		// Today is stored only briefly; the week bounds below overwrite both arrays.
		currentStart[0] = currentEnd[0] = calendar.get(Calendar.DAY_OF_MONTH);
		currentStart[1] = currentEnd[1] = calendar.get(Calendar.MONTH);
		currentStart[2] = currentEnd[2] = calendar.get(Calendar.YEAR);	
		// move back to the first day of the current week, the week starting on Monday
		final GregorianCalendar weekCalendar = new GregorianCalendar(currentEnd[2], currentEnd[1], currentEnd[0]);
		// DAY_OF_WEEK counts from SUNDAY = 1, so (DAY_OF_WEEK + 5) % 7 is the number of days since
		// Monday: 0 on a Monday, 2 on a Wednesday, 6 on a Sunday.
		weekCalendar.add(Calendar.DAY_OF_MONTH, -((weekCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		com.google.android.gms.c.b.a("Calendar.MONDAY 2 " + weekCalendar.getFirstDayOfWeek());
		// On Wednesday the 15th the calendar steps back 2 days to Monday the 13th, and adding 6
		// below gives Sunday the 19th.
		weekStart[0] = currentStart[0] = weekCalendar.get(Calendar.DAY_OF_MONTH);
		weekStart[1] = currentStart[1] = weekCalendar.get(Calendar.MONTH);
		weekStart[2] = currentStart[2] = weekCalendar.get(Calendar.YEAR);
		// The calendar rolls over month and year, so the end can fall in a later month than the
		// start.
		weekCalendar.add(Calendar.DAY_OF_MONTH, 6);
		weekEnd[0] = currentEnd[0] = weekCalendar.get(Calendar.DAY_OF_MONTH);
		weekEnd[1] = currentEnd[1] = weekCalendar.get(Calendar.MONTH);
		weekEnd[2] = currentEnd[2] = weekCalendar.get(Calendar.YEAR);		
	}

	public static String formatDisplayDate(final int[] date) {
		// Months are zero-based, so day 5 with month index 8 gives "05.09." followed by the year.
		final int m = date[1] + 1; 
		return (((date[0] < 10) ? "0" + date[0] : date[0]) + "." +
				((m < 10) ? "0" + m : m) + "." +
				date[2]);
	}

	private static String formatIsoDate(final int[] date) {		
		// Year first, then zero-padded month and day, e.g. month index 0 and day 7 end in
		// "-01-07".
		final int m = date[1] + 1; 
		return (date[2] + "-" + 
				((m < 10) ? "0" + m : m) + "-" + 
				((date[0] < 10) ? "0" + date[0] : date[0]));
	}

	public String appendDateParams(final ArrayList vparams) {		
		// Copies keep later setStartDate/setEndDate calls from changing the range of the request
		// already sent.
		requestStart = weekStart.clone();
		requestEnd = weekEnd.clone();			
		vparams.add(new BasicNameValuePair("start", formatIsoDate(requestStart)));
		vparams.add(new BasicNameValuePair("stop", formatIsoDate(requestEnd)));
		return "stat/";
	}

	public void parseStats(JSONObject reply) throws JSONException {
		// A missing "resp" or key throws JSONException; slots already filled keep their new
		// values, but the current range and index are left unchanged.
		reply = reply.getJSONObject("resp");
		for (int i = 0; i < STAT_KEYS.length; i++) {
			final String key = STAT_KEYS[i];
			double number = reply.getDouble(key);			
			// The cast drops the fraction, so 12.9 km becomes 12.
			int value = (int)number;
			switch (i) {
			case 0: 
			case 1: 
			case 2: 
			case 3:
			case 8: break;
			// times are converted from seconds to whole hours, at least 1 when non-zero
			case 4:
			case 5:
			// Seconds to hours: 5400 gives 1, 1800 gives 0 and is raised to 1, while 0 stays 0.
			case 6: value /= 3600;
				if ((value == 0) && (number > 0)) value = 1;
				break;
			// Kept as hundredths, so 7.456 becomes 745.
			case 7: value = (int)(number * 100); 
				break;
			}
			values[i] = String.valueOf(value);
		}
		// Slot 9 is fuel per hour of drive plus traffic time, e.g. fuel 30 over 2 + 1 hours gives
		// "10.0"; zero hours gives 0.0. String.format uses the default locale, so the decimal mark
		// can be a comma.
		float f = Float.valueOf(values[5]) + Float.valueOf(values[4]);
		f = ((f > 0) ? Float.valueOf(values[8]) / f : 0);
		values[9] = String.format("%.1f", f);
		// The requested range and period become current only after every value parsed.
		periodIndex = pendingPeriodIndex;
		currentStart = requestStart;
		currentEnd = requestEnd;
	}

	public String[] getValues() {
		return values;
	}

	public void setStartDate(final int d, final int m, final int y) {
		// Month is zero-based, as in Calendar.
		weekStart[0] = d;
		weekStart[1] = m;
		weekStart[2] = y;		
	}

	public void setEndDate(final int d, final int m, final int y) {
		weekEnd[0] = d;
		weekEnd[1] = m;
		weekEnd[2] = y;		
	}

	public int[] getCurrentStart() {
		// Returns the array itself, so callers that change it change the snapshot.
		return currentStart;
	}

	public int[] getCurrentEnd() {
		return currentEnd;
	}

	public int getPeriodIndex() {
		return periodIndex;
	}

	public void setPendingPeriodIndex(final int id) {
		pendingPeriodIndex = id;
	}
}
