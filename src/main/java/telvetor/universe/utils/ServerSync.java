/*
 * Moves commands and data between the app's local car database and a tracking server, or sends
 * commands as SMS, on one background worker thread. Callers enqueue EventMessage objects; run()
 * takes the command queue before the pending queue and sends each message by SMS or through
 * executeCommand. executeCommand builds query parameters, calls sendRequest, writes the JSON reply
 * into user, car, trip and event records, and turns failures into numeric result codes.
 * deliverResult posts each result to the main looper. The worker thread, the SMS receivers and the
 * UI share errorCode, lastError, token, smsSentTime and smsState, and attach, detach and enqueue
 * start and stop the worker.
 */
package telvetor.universe.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.format.Time;

import com.google.android.gms.c.b;
import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import telvetor.universe.R;
import telvetor.universe.storage.CarDatabase;
import telvetor.universe.storage.CarRecord;
import telvetor.universe.storage.CarSettings;
import telvetor.universe.storage.EventRecord;
import telvetor.universe.storage.StatsSnapshot;
import telvetor.universe.storage.TripRecord;
import telvetor.universe.storage.UserRecord;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that startWorker can pass this object to new Thread and run() becomes the
 * worker loop.
 */
public final class ServerSync implements Runnable {
	/**
	 * Supplies the user, car, trip and event records that commands read and write; run() closes it
	 * when the worker loop ends.
	 */
	CarDatabase storage;
	

	/**
	 * Taken from settings and phone replies and sent back with settings commands 13 to 16 and with
	 * phone add and delete requests; it stays null until a reply sets it.
	 */
	private String token;

	/**
	 * Null while no worker exists; run() sets it back to null on exit so a later startWorker
	 * creates a new thread.
	 */
	private volatile Thread worker;

	/**
	 * startWorker sets it to true and detach sets it to false when the last client leaves; run()
	 * checks it before each iteration.
	 */
	private volatile boolean running;

	/**
	 * Holds the server's "error" text, or "Error: " plus a negative command state.
	 */
	public String lastError = "";

	/**
	 * Returned as the result whenever a command ends without a usable reply; sendRequest sets it
	 * to 1, 2 or 3, some commands preset it, and deliverResult resets it to 1.
	 */
	private int errorCode = 1;
	/**
	 * Appended to each SMS command text after a colon; this file only reads it.
	 */
	public int lastResult = -1;
	// most severe kind of the events stored since the journal was opened, for the bottom bar:
	// 0 message, 1 warning, 2 alarm, -1 none
	public int eventIndicator = -1;
	
	/**
	 * Set by attach and used by reverseGeocode for the Geocoder and the fallback address string;
	 * cleared when the worker exits.
	 */
	private Context context = null;

	/**
	 * Set once the three SMS receivers are registered so that later SMS commands do not register
	 * them again.
	 */
	private boolean receiversRegistered = false;

	/**
	 * Zero means no SMS is waiting for its report; otherwise it holds the send time, and run()
	 * takes no new message until deliverResult clears it.
	 */
	private long smsSentTime = 0;
	/**
	 * Read 20 seconds after an SMS: 0 gives result 7 and 1 gives result 8; any other value
	 * delivers nothing, and the wait continues.
	 */
	int smsState = 1;

	private static final HashMap commandCodes = new HashMap(); // command number -> server "cmd" value
	private static final HashMap protectModes = new HashMap(10); // protect mode name -> safe mode value
	/**
	 * Set to the platform default verifier in the static block and applied to every connection
	 * that sendRequest opens.
	 */
	private static HostnameVerifier hostnameVerifier;

	
	// filled by the UI thread and drained by the worker, so both lists are synchronised
	private List commandQueue;
	/**
	 * Holds priority 1 messages, which are taken only when the command queue is empty; logout
	 * clears it.
	 */
	private List pendingQueue;
	/**
	 * Attached CarCommands clients; detach stops the worker when this set becomes empty.
	 */
	HashSet clients;
	/**
	 * Parses server timestamps with the device's default time zone; parseTimestamp uses it from
	 * the worker thread.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Sets running before it checks the thread, so a worker that is waiting in its 20 second
	 * stopped loop resumes instead of exiting; the second null check inside the lock keeps two
	 * callers from both creating a thread.
	 */
	private void startWorker(boolean doPolling) {
		running = true;
		if (worker == null) {
			synchronized (this) {
				if (worker == null) {
					worker = new Thread(this);
					worker.start();
				}
			}			
		}
		// Only attach asks for polling, so only it creates the poller.
		if (doPolling&&poller == null) {
			synchronized (this) {
				if (poller == null) {
					poller = new EventPollingThread(this);
				}
			}
		}
	}
	/**
	 * Maps server error text to result codes, for example "forbidden" or "wrong session value" to
	 * 101 and any unknown text to 1001. The first four comparisons are case-sensitive, and the
	 * last two ignore case, so "No Current Device" gives 9.
	 */
	private static int parseErrorCode(String error) {
  		return error.compareTo("not_active") == 0 ? 5 :
  			error.compareTo("wrong user") == 0 ? 4 :
				 (error.compareTo("forbidden")==0||
          error.compareTo("wrong session value")==0) ? 101 :
				error.compareTo("3") == 0 ? 7 :
				error.equalsIgnoreCase("no current device") ? 9 :
			    error.equalsIgnoreCase("-1") ? 10 : 1001;
		
	}

	/**
	 * Runs one server or geocoding command chosen by ev.what and returns its result code, 0 on
	 * success; commands 19 to 22 also fill results. Exceptions inside the switch are kept in
	 * failure, and the state and error handling after the switch decides the code. If the method
	 * ends with no reply object, it returns errorCode, so a case that sets finalResult to 0 and
	 * breaks without a reply still returns errorCode.
	 */
	int executeCommand(EventMessage ev, Object[] results) {
		b.a("doneInetCmd "+ev.what);
		
		UserRecord user=storage.getUser();
		JSONObject jsonResult = null;
		ArrayList params = new ArrayList();
		// Stays 0 for any case that gets a reply and does not change it.
		int finalResult=0;
		// set when a command reply still has to be checked for its "state" field
		boolean checkState = false;
		Exception failure = null;
			try {
				switch (ev.what) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5: {
					// The int key is autoboxed to match the Integer keys put in the static block;
					// for example, command 1 sends cmd "8".
					String code = (String) commandCodes.get(ev.what);
					params.add(new BasicNameValuePair("cmd", code == null ? "" : code));
					jsonResult = sendRequest(ev, "cmd/", params);
					if (jsonResult != null)
						checkState = true;
					break;
				}
				case 6:
					// The database is cleared before the request, so even a failed login leaves it
					// empty. The stored session id becomes the sessid parameter that sendRequest
					// adds to every later non-login request.
					storage.resetDatabase();
					params.add(new BasicNameValuePair("login", (String) ev.arguments[1]));
					params.add(new BasicNameValuePair("pass", (String) ev.arguments[0]));
					jsonResult = sendRequest(ev, "login/", params);
					if (jsonResult != null) {
						String s = jsonResult.getString("sessid");
						storage.getUser().setValue(1, s);
						finalResult = 0;
					}
				
					break;
				case 7:{
					
					// The logout reply is not checked: a missing reply becomes an empty object, so
					// logout returns 0 whatever the server answered.
					jsonResult = sendRequest(ev, "logout/", params);
					if (jsonResult == null)
						jsonResult = new JSONObject();
					Object m = null;
					// Removing a login (6) clears the rest of the queue, so m ends as that login,
					// or as the last message if no login was queued. Example: queue [18, 6, 9]
					// removes 18, then 6, clears 9, and leaves m as the login.
					while(!commandQueue.isEmpty()){
						EventMessage mm=(EventMessage)commandQueue.remove(0);
						m=mm;
						if(mm.what==6)
						{

							this.commandQueue.clear();
						}
						
						
					}
					pendingQueue.clear();
					storage.resetDatabase();
					System.gc();
					if (m != null) {
						EventMessage m2 = (EventMessage)m;
						if (m2.what == 6) {
							// The login is requeued only after the database is reset, so it runs
							// against empty storage; enqueue also restarts the worker if needed.
							enqueue(m2);
							finalResult=0;
						}
					}
				}
					
					break;
				case 8: {
					// Polls the state of an earlier command by its id: 100 gives 0, -4 gives 8, -1
					// gives 10, any other negative gives 1001, and any other value gives 102; for
					// example, 50 gives 102. A reply without "state" throws, and the failure
					// handling below sets the code.
					params.add(new BasicNameValuePair("id", (String) ev.arguments[0]));
					jsonResult = sendRequest(ev, "cmd/state/", params);
					if (jsonResult == null)
						break;
					int state = jsonResult.getInt("state");

					if (state != 100) {
						finalResult=102;
					} 
					if (state == -4) {
						finalResult=8;
					}
					else if (state == -1) {
						finalResult=10;
					} 
					else if (state < 0) {
						finalResult=1001;
						lastError = "Error: " + jsonResult.getString("state");
					}
					break;
				}
			case 13:
			case 14:
			case 15:
			case 16:
				// A non-null user value 4 ends commands 13 to 16 at once with 7 and sends nothing;
				// otherwise the token is added when present and control falls through to the
				// shared settings request.
				if (user.getValue(4) != null)
					return 7;
				if (token != null)
					params.add(new BasicNameValuePair("token", token));
			case 9:
			case 10:
			case 11:
			case 12: {
				
				// fillParams adds the command's parameters and returns the relative URL. The
				// reply's token is kept and removed before the remaining fields are saved as
				// settings; a reply without a token throws and counts as a failure.
				CarSettings cs = user.getCurrentCar().getSettings();
				String url = cs.fillParams(ev, params);
				jsonResult = sendRequest(ev, url, params);

				if (jsonResult != null) {
					
					token = jsonResult.getString("token");
					jsonResult.remove("token");
					cs.addSettings(ev.what, jsonResult);
					finalResult = 0;
				}
				break;
			}
			case 17: {
				
				StatsSnapshot ledger = user.getCurrentCar().getLedger();
				String url = ledger.appendDateParams(params);

				jsonResult = sendRequest(ev, url, params);

				if (jsonResult != null) {
					ledger.parseStats(jsonResult);
					finalResult = 0;
				}
				break;
			}
			case 18: {
				// A missing reply sets 0 here, but the null reply makes the method return
				// errorCode.
				jsonResult = sendRequest(ev, "vehicle/", null);
				if (jsonResult == null) {
					finalResult = 0;
					break;
				}
				CarRecord car = user.getCurrentCar();
				// The current car is kept only if its serial (value 4) equals the reply's;
				// otherwise a car row is added from the name and serial, and user value 3 is set
				// to that serial before the current car is read again.
				if (car != null
						&& car.getValue(4).compareTo(
								jsonResult.getString("serial")) != 0)
					car = null;
				if (car == null) {
					String row[] = new String[CarRecord.COLUMNS.length];

					row[0] = jsonResult.getString("name");
					row[4] = jsonResult.getString("serial");

					user.addCar(row);
					user.setValue(3, row[4]);
					car = user.getCurrentCar();
					b.a(" user " + user.getValue(3) + " " + row[4] + " " + jsonResult.getString("serial"));
				}

				double lat = 0, lng = 0;
				// Position fields are optional: if one is missing, the catch keeps the car's
				// earlier coordinates, and lat or lng left at 0 still go to the geocoder. Example:
				// lat 55.75 gives latitudeE6 55750000, with the cast truncating.
				try {

					lat = jsonResult.getDouble("lat");
					lng = jsonResult.getDouble("lng");

					car.latitudeE6 = (int) (lat * 1e6);
					car.longitudeE6 = (int) (lng * 1e6);
					car.course = jsonResult.getInt("course");
				} catch (Exception e) {

				}
				car.setValue(0, jsonResult.getString("name"));

				String safeMode = null;

				// An unknown or missing protect name stores "0"; "protect" stores "2".
				if (jsonResult.has("protect"))
					safeMode = (String) protectModes.get(jsonResult.getString("protect"));
				car.setValue(5, safeMode != null ? safeMode : "0");
				

				// Info slots: 0 voltage, 1 temp, 2 fuel, 3 balance, 4 address, 5 speed, 6 fixed
				// text, 7 st and 8 inroute; a car without info gets a new 9-slot array.
				String values[] = car.getInfo();
				boolean isNew = false;
				if (values == null) {
					values = new String[9];
					isNew = true;
				}
				values[6] = "123456";
				try {
					// Any geocoder failure, including an empty result list, stores the
					// unknown_address string.
					values[4] = reverseGeocode(lat, lng);
				} catch (Exception e) {
					values[4] = ev.target.getContext().getString(R.string.unknown_address);
				}
				String s = jsonResult.getString("voltage");
				// Voltage is cut to four characters, so "12.634" becomes "12.6".
				values[0] = s.length() > 4 ? s.substring(0, 4) : s;
				
				values[1] = jsonResult.getString("temp");
				values[2] = jsonResult.getString("fuel");
				values[3] = jsonResult.getString("balance");
				values[5] = jsonResult.getString("speed");

				values[7] = jsonResult.getString("st");
				
				values[8] = jsonResult.getString("inroute");

				// Info that did not exist yet is stored through setInfoNonNull, and the row is
				// saved only in that case.
				if (isNew)
					car.setInfoNonNull(values);
				else
					car.setInfo(values);
				if (isNew)
					car.saveRow();
				finalResult = 0;
				break;
			}
			case 19: {
				// Both dates are epoch milliseconds sent as yyyy-MM-dd; 0 means today. An "error"
				// key in the reply throws, so the code comes from that error.
				long fromDate = ((Long) ev.arguments[0]).longValue();
				long toDate = ((Long) ev.arguments[1]).longValue();

				params.add(new BasicNameValuePair("start", formatDate(fromDate)));
				params.add(new BasicNameValuePair("stop", formatDate(toDate)));

				jsonResult = sendRequest(ev, "track/list/", params);
				if (jsonResult == null)
					break;
				if (jsonResult.has("error"))
					throw new Exception();
				results[0] = ev.arguments[0];
				results[1] = ev.arguments[1];
				results[2] = ev.arguments[2];
				results[3] = jsonResult.getBoolean("begin");
				JSONObject dates = jsonResult.getJSONObject("dates");
				// An empty dates object makes the command return 1003, because the reply is
				// dropped and errorCode is returned.
				if (dates.length() == 0) {
					jsonResult = null;
					errorCode = 1003;
					finalResult = 0;
					break;
				}
				Iterator iterator = dates.keys();

				// 1001 unless at least one day's entries created or changed a trip, which gives
				// 1000.
				finalResult=1001;
				while (iterator.hasNext()) {
					int rc = saveTracks(dates.getJSONArray((String) iterator.next()));
					if (rc == 1000)
						finalResult=1000;
				}
				break;
			}
			case 20: {
				
				// A trip whose segments are already loaded is not fetched; this returns errorCode
				// because there is no reply.
				TripRecord tripData = (TripRecord) ev.arguments[0];
				results[0] = ev.arguments[0];
				
				if(tripData.getSegments()!=null)
					break;

				long start = System.currentTimeMillis();
				
				jsonResult = sendRequest(ev, "track/" + tripData.getValue(1) + "/",
						null);
				
				b.a("Time write " + (System.currentTimeMillis() - start));
				
				if (jsonResult == null) {
					finalResult = 0;
					break;
				}

				
					JSONArray points = jsonResult.getJSONArray("points");
					int len = points.length();

					// All point inserts go into one transaction, committed only after the last
					// point and rolled back if a point fails.
					storage.beginTransaction();
					
					
					// Each point is compared with the last kept point, not the previous one. The
					// start of -8 keeps the first point for any course of 0 or more. Example:
					// courses 10, 13, 20, 22 keep 10, skip 13, keep 20 and keep 22 as the last
					// point.
					int lastAzimuth = -8;
					
					// keep only points where the course turns by more than 5 degrees, plus the last one
					try {
						for (int i = 0; i < len; ++i) {

							JSONObject p = points.getJSONObject(i);
							int currAzimuth = p.getInt("course");
							if (Math.abs(lastAzimuth - currAzimuth) > 5
									|| i == len - 1) {
								// Coordinates are stored in millionths of a degree, truncated.
								tripData.insertTrackPoint((int) (p
										.getDouble("lat") * 1000000), (int) (p
										.getDouble("lng") * 1000000), p
										.getInt("speed"));
								lastAzimuth = currAzimuth;
							}
						}
					} catch (Exception e) {
						// a point without one of its fields: none of the track's points are kept
						storage.rollbackTransaction();
						throw e;
					}

					storage.commitTransaction();
					System.gc();

					tripData.getSegments();

					finalResult = 0;
				
				
				break;
			}
			case 21: {
				// errorCode is preset to 3, so a geocoder exception returns 3. Stored E6 values in
				// slots 6 and 7 are divided back to degrees, and only an event without an address
				// (slot 8) is geocoded. A direct return of 0 skips the state and error handling
				// below.
				EventRecord record = (EventRecord) ev.arguments[0];
				results[0] = ev.arguments[0];

				String row[] = record.getValues();
				errorCode = 3;

				if (row[8] == null)
					record
							.setAddress(
									8,
									reverseGeocode(Integer
											.valueOf(row[6])
											.intValue() / 1e6, Integer
											.valueOf(row[7])
											.intValue() / 1e6));

				return 0;
			}
			case 22: {
				// As with events, a geocoder failure returns 3. The end address is looked up only
				// for trips whose type (value 3) is "1", which saveTracks gives to route entries.
				TripRecord trip = (TripRecord) ev.arguments[0];
				results[0] = ev.arguments[0];

				errorCode = 3;
				if (trip.getValue(4) == null) {
					GeoPoint start = trip.getStartPoint();
					trip.setColumn(4, reverseGeocode(
							start.getLatitudeE6() / 1e6, start.getLongitudeE6()
									/ 1e6));
					
				}

				if (trip.getValue(5) == null && trip.getValue(3).compareTo("1") == 0) {
					GeoPoint end = trip.getEndPoint();
					trip.setColumn(5, reverseGeocode(
							end.getLatitudeE6() / 1e6, end.getLongitudeE6() / 1e6));
					
				}

				return 0;
			}
			case 23:
				// A reply with "success" gives 0; otherwise the new token is kept and the thrown
				// exception lets the failure handling read the reply's "error".
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("myphone", (String) ev.arguments[0]));
				jsonResult = sendRequest(ev, "phones/add/", params);
				if (jsonResult == null)
					break;
				if (jsonResult.has("success"))
					break;
				token = jsonResult.getString("token");
				throw new Exception();

			case 24:
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("id", (String) ev.arguments[0]));
				jsonResult = sendRequest(ev, "phones/del/", params);
				if (jsonResult == null)
					break;
				// Deletion counts as done only when the reply has "ok"; otherwise the token is
				// kept and the command fails the same way.
				if (!jsonResult.has("ok")) {
					token = jsonResult.getString("token");
					throw new Exception();
				}
				break;
			// Unknown command numbers send nothing and return errorCode, since there is no reply.
			default:
				finalResult = 0;
				break;

			}
		} 
		catch (Exception e) {
			failure = e;
		}

		// For commands 0 to 5, results[0] gets the reply's id, which case 8 later polls. The state
		// mapping matches case 8, except that -1 falls into the general negative branch and gives
		// 1001.
		if (checkState) {
			try {
				if(jsonResult.has("id"))
				{
					results[0]=jsonResult.getString("id");
				}
				
				int state = jsonResult.getInt("state");

				if (state != 100) {
					finalResult=102;
				} 
				if (state == -4) {
					finalResult=8;
				} 
				else if (state < 0) {
					finalResult=1001;
					lastError = "Error: " + jsonResult.getString("state");
				}
			} catch (Exception nestedEx) {
				// no usable state: only a "not_active" error counts as an answer
				try {
					// A "not_active" error returns 5 with the reply kept; any other error, or a
					// missing "error", becomes a failure, so "wrong user" leads to code 4 below.
					lastError = jsonResult.getString("error");
					finalResult = parseErrorCode(lastError);
					if(finalResult!=5)
						throw new Exception();
				} catch (Exception ex2) {
					failure = ex2;
				}
			}
		}

		// With a reply, the code comes from its "error" field, or 2 if it has none; without a
		// reply, errorCode keeps the value set earlier by sendRequest or by the case.
		if (failure != null) {
			failure.printStackTrace();
			if (jsonResult != null) {
				try {
					lastError = jsonResult.getString("error");
					errorCode = parseErrorCode(lastError);
				} catch (Exception ex3) {
					errorCode = 2;
				}
			}
			jsonResult = null;
		}

		if (jsonResult == null){
			finalResult=errorCode;
			
			
		}
		else if (finalResult == 0) {
			// Only a command that succeeded sets the mode. The values written here match
			// protectModes: "1" is disarm and "2" is protect.
			if(ev.what==1){
				user.getCurrentCar().setValue(5, "2");
			}
			if(ev.what==0){
				user.getCurrentCar().setValue(5, "1");
			}
		}
		return finalResult;
	
	}

	/**
	 * Stores one day's entries as trip records and their messages, returning 1000 if any trip was
	 * created or rewritten and 1001 otherwise. Trips are matched by start time (column 6), and an
	 * existing trip with the same stop time is left unchanged.
	 */
	private int saveTracks(JSONArray ja) throws JSONException {
		int result = 1001;
		
		CarRecord car = storage.getUser().getCurrentCar();
		
		for (int i = 0; i < ja.length(); ++i) {
			JSONObject jo = ja.getJSONObject(i);
			
			String dateFrom, dateTo;
			
			// Start and stop come from the entry itself, or from its "item" object when it has
			// none.
			if(jo.has("start"))
			{ dateFrom=jo.getString("start");
			dateTo= jo.getString("stop");}
			else{
				JSONObject item = jo.getJSONObject("item");
				dateFrom=item.getString("start");
			dateTo= item.getString("stop");
			
			}
			
			
			String fromUx = String.valueOf(parseTimestamp(dateFrom));

			String strToDate = String.valueOf(parseTimestamp(dateTo));

			
			TripRecord existsRecord=car.findEvent(6, fromUx);
			boolean create=false;
			
			if (existsRecord==null||existsRecord.getValue(7).compareTo(strToDate)!=0) {

				String[] values;
				if(existsRecord==null)
				{

					values = new String[TripRecord.COLUMNS.length];
					values[8] = "0";
					values[9] = "0";
					create=true;
				}
				else {
					// A changed trip loses its track points and its end address (slot 5), so later
					// commands fetch and geocode them again.
					existsRecord.deleteTrackPoints();
					values = existsRecord.getValues();
					values[5] = null;
				}
				
				

				

				// Route entries get type "1" and stops get type "2"; slots 10 and 11 hold the
				// converted start and end positions, and slot 12 holds the joined summary.
				boolean route = jo.getBoolean("route");
				values[6] = fromUx;
				values[7] = strToDate;
				if (route) {
					// "item" holds id, pstr and pend ("lat;lng"), avspeed, dur, cons, dist, traffictime
					b.a("sdf"+jo.toString());
					String routeInfo[] = new String[5];

					for (int i1 = 0; i1 < routeInfo.length; ++i1)
						routeInfo[i1] = "";

					JSONObject item = jo.getJSONObject("item");

					values[3] = "1";
					values[1] = item.getString("id");
					String gp[] = item.getString("pstr").split(";");
					gp[0] = String.valueOf(b.c(gp[0]));
					gp[1] = String.valueOf(b.c(gp[1]));

					values[10] = b.a(gp);

					gp = item.getString("pend").split(";");
					gp[0] = String.valueOf(b.c(gp[0]));
					gp[1] = String.valueOf(b.c(gp[1]));

					values[11] = b.a(gp);

					// Route summary order: dist, dur, avspeed, traffictime and cons; dur and
					// traffictime are divided by 60 and truncated, so 1530 gives 25.
					routeInfo[0] = String.valueOf(item
							.getInt("dist"));
					routeInfo[4] = String.valueOf(item
							.getInt("cons"));
					routeInfo[3] = String.format("%d",
							(int) (item.getDouble("traffictime") / 60.0));
					routeInfo[1] = String.format("%d",
							(int) (item.getDouble("dur") / 60.0));
					routeInfo[2] = item.getString("avspeed");

					values[12] = b
							.a(routeInfo);

				} else {
					String routeInfo[] = new String[5];

					for (int i1 = 0; i1 < routeInfo.length; ++i1)
						routeInfo[i1] = "";
					String gp[] = jo.getString("pos").split(";");
					gp[0] = String.valueOf(b.c(gp[0]));
					gp[1] = String.valueOf(b.c(gp[1]));

					values[10] = b.a(gp);

					values[3] = "2";

					// Stop summary order: dur divided by 60, start, stop and alarms_cnt, with the
					// fifth slot left empty.
					routeInfo[0] = String.format("%d",
							(int) (jo.getDouble("dur") / 60.0));
					routeInfo[1] = fromUx;
					routeInfo[2] = strToDate;
					routeInfo[3] = jo.getString("alarms_cnt");
					values[12] = b
							.a(routeInfo);
				}
				
				if(!create)
				{ 
					
					existsRecord.updateValues(values);
				
				}
				else
				{
					 // New trips get the car's serial (value 4) and are looked up again by start
					 // time, so the messages attach to the stored record.
					 values[2] =
					 car.getValue(4);
					 car.addEvent(values);
					 existsRecord= car.findEvent(6, fromUx);
				
						
				}
				saveMessages(existsRecord, jo.getJSONArray("msg"));
				result = 1000;
				
			}

		}

		return result;
	}

	/**
	 * Returns epoch milliseconds, or 0 when the text does not parse, so a bad timestamp never
	 * throws.
	 */
	private long parseTimestamp(String timeString) {
		Date dt = null;

		try {
			dt = dateFormat.parse(timeString);
		} catch (Exception e) {

		}
		return dt != null ? dt.getTime() : 0;
	}

	/**
	 * Only the two queues are synchronized lists; no thread starts until enqueue or attach is
	 * called.
	 */
	public ServerSync(CarDatabase userServiceDatabase) {
		this.storage = userServiceDatabase;
		commandQueue = Collections.synchronizedList(new LinkedList());
		pendingQueue = Collections.synchronizedList(new LinkedList());
		clients = new HashSet();
	}

	private String reverseGeocode(double lat, double lng) throws IOException {
		b.a("Address " + lat + " " + lng);
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		List addresses = gc.getFromLocation(lat, lng, 1);
		Address addr = (Address) addresses.get(0);
		String postIndex = addr.getPostalCode();
		String s = "";

		for (int i = addr.getMaxAddressLineIndex(); i > 0; --i) {
			String addrstr = addr.getAddressLine(i);

			if (postIndex != null ? addrstr.compareTo(postIndex) != 0 : true) {
				s += addr.getAddressLine(i) + ", ";
			}
		}

		s += addr.getAddressLine(0);
		if (s.length() < 5) {
			s = context.getString(R.string.unknown_address);
		}

		return s;
	}

	/**
	 * Time months start at 0, so month index 2 and day 7 give the parts "03" and "07".
	 */
	private static String formatDate(long date) {
		Time dt = new Time();

		if (date == 0)
			dt.set(System.currentTimeMillis());
		else
			dt.set(date);
		String ymd = dt.year + "-"
				+ (dt.month + 1 < 10 ? "0" + (dt.month + 1) : dt.month + 1)
				+ "-" + (dt.monthDay < 10 ? "0" + dt.monthDay : dt.monthDay);
		return ymd;
	}

	/**
	 * Sends a GET request with every parameter in the query, appending imei, and sessid for every
	 * command except login, to the caller's list. The base URL is the system property tracker.url,
	 * or a built-in default. Returns the parsed reply, or null after setting errorCode to 2 for
	 * unparsable JSON, 3 for I/O errors or 1 for any other exception.
	 */
	private JSONObject sendRequest(EventMessage ev, String relUrl, ArrayList params) {
		JSONObject mainJsonObject = null;
		HttpsURLConnection httpsConnection = null;
		try {
			if (params == null)
				params = new ArrayList(2);
			params.add(new BasicNameValuePair("imei", this.storage.deviceId));
			if (ev == null || ev.what != 6)
				params.add(new BasicNameValuePair("sessid", this.storage
						.getUser().getValue(1)));
			URL url = new URL(System.getProperty("tracker.url", "https://tracker.example/m/") + relUrl + "?"
					+ URLEncodedUtils.format(params, "utf-8"));
			// the query holds the password and session id, so only the path is logged
			b.a("Request: " + url.getPath());

			httpsConnection = (HttpsURLConnection) url.openConnection();
			httpsConnection.setHostnameVerifier(hostnameVerifier);
			
			httpsConnection.setReadTimeout(20000);
			httpsConnection.setConnectTimeout(10000);
			
			BufferedReader serverResponseReader = new BufferedReader(
					new InputStreamReader(httpsConnection.getInputStream()), 1000);
			String outString = "";
			String line;
			// Lines are joined without separators, so the newlines in the reply are dropped before
			// parsing.
			while ((line = serverResponseReader.readLine()) != null)
				outString = outString + line;

			String chk = "result connect:";
			b.a(chk);
			b.a("length(UTF- 8): " + outString.length());
			// the login reply holds the session id, so it is not logged
			if (ev == null || ev.what != 6)
				b.a("data: " + outString);

			long now=System.currentTimeMillis();
			JSONObject parsed = new JSONObject(outString);

			b.a("Time create JSON: "+(System.currentTimeMillis()-now));
			serverResponseReader.close();
			mainJsonObject = parsed;

		} 
		catch (JSONException e) {
			errorCode = 2;
			e.printStackTrace();

			
		} catch (IOException e) {
			errorCode = 3;
			e.printStackTrace();
		} catch (Exception e) {
			errorCode = 1;
			e.printStackTrace();
		}finally {
			if (httpsConnection != null)
				httpsConnection.disconnect();
		}
		return mainJsonObject;
	}

	/**
	 * Server type 3 is stored as 4. The bottom-bar kind is 0 for type 4, 1 for type 2 and 2 for
	 * type 1, and other types give -1 and never raise the indicator. Single quotes in the text
	 * become double quotes.
	 */
	private void saveMessages(TripRecord trip, JSONArray ja) throws JSONException {
		for (int i = 0; i < ja.length(); ++i) {
			JSONObject jo = ja.getJSONObject(i);
			int Type;
			String[] values = new String[EventRecord.COLUMNS.length];
			
			String s;
			Type=jo.getInt("type");
			if(Type==3)
				Type=4;
			int kind = Type == 4 ? 0 : Type == 2 ? 1 : Type == 1 ? 2 : -1;
			if (kind > eventIndicator)
				eventIndicator = kind;
			values[0] = jo.getString("id");
			values[4] = String.valueOf(Type);
			
			values[3] = String.valueOf(parseTimestamp(jo.getString("datetime")));
			
			values[6] = String.valueOf(b.c(jo.getString("lat")));
			values[7]= String.valueOf(b.c(jo.getString("lng")));
			s = jo.getString("text");
			
			if(s==null)
				s="";
			values[5]= s.replace("'", "\"");
			trip.insertEvent(values);
		}
	}

	/**
	 * Stores the report state that run() checks 20 seconds after an SMS was sent.
	 */
	final void notifySmsSent(int state) {
		this.smsState = state;
	}

	/**
	 * Messages with transport 5 get no callback. The error code and SMS state are reset for the
	 * next command either way, but not by a timed poll (poll above 0).
	 */
	final void deliverResult(EventMessage ev, int result, Object[] results, int poll) {
		if (ev.transport != 5)
			new Handler(ev.target.getContext().getMainLooper()).post(new EventDispatchTask(this, ev, result, results, poll));
		if (poll > 0)
			return;
		errorCode = 1;
		this.smsSentTime = 0;
		this.smsState = 1;
	}

	

	/**
	 * The three SMS receivers are created when the first SMS is sent and dropped when the worker
	 * exits.
	 */
	private NoOpReceiver replyReceiver;
	private SmsSentReceiver sentReceiver;
	private SmsDeliveredReceiver deliveredReceiver;
	/**
	 * Created only through attach, which is the only caller of startWorker(true).
	 */
	EventPollingThread poller;


	/**
	 * Worker loop: takes queued messages and runs them over SMS or the server
	 */
	@Override
	public void run() {

		// Kept across iterations so that the 20 second SMS check still refers to the message that
		// was sent.
		EventMessage cev = null;

		while (running) {
			try {
				int transport;

				// The command queue always runs before the pending queue.
				// While an SMS waits for its report nothing else is taken, so cev stays that SMS.
				if (smsSentTime == 0 && commandQueue.size() > 0) {
					cev = (EventMessage) commandQueue.remove(0);
					transport = cev.transport;
				} else if (smsSentTime == 0 && pendingQueue.size() > 0) {
					cev = (EventMessage) pendingQueue.remove(0);
					transport = cev.transport;
				} else {
					// An SMS waiting for its report is the last message taken; it is checked again.
					transport = smsSentTime != 0 ? 1 : -1;
				}
				// The transport: 1 is SMS, 2, 3 and 5 use the server. Other
				// values are dropped.
				switch (transport) {
				case 1:
					
					if(this.smsSentTime!=0)
					{	
						// Nothing is delivered until 20 seconds have passed since sending.
						if(this.smsSentTime<System.currentTimeMillis()-20000)
						{
						b.a("SMS time "+this.smsSentTime+" "+smsState );
						
						if(smsState==0)
						{
							deliverResult(cev, 7, null, -1);
						}
						else if(smsState==1)
							deliverResult(cev, 8, null, -1);
						
						}
					}
					else
					{
						b.a("doneSMSCmd");
						// A message without a target is neither sent nor answered.
						if (cev.target != null) {

							try {


								// Send an SMS message here
								if (!this.receiversRegistered) {
									// The receivers are registered on the first target's context,
									// for the sent and delivered actions and for incoming SMS.
									final Context ctx = cev.target.getContext();
									this.receiversRegistered = true;

									if (this.sentReceiver == null)
										this.sentReceiver = new SmsSentReceiver(
												this);

									if (this.deliveredReceiver == null)
										this.deliveredReceiver = new SmsDeliveredReceiver(
												this);

									if (this.replyReceiver == null)
										this.replyReceiver = new NoOpReceiver();

									ctx.registerReceiver(
											this.sentReceiver,
											new IntentFilter("telvetor.universe.utils.SMS_SENT_ACTION"));
									ctx.registerReceiver(
											this.deliveredReceiver,
											new IntentFilter("SMS_DELIVERED"));

									ctx.registerReceiver(
											this.replyReceiver,
											new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
								}
								SmsManager sms = SmsManager.getDefault();
								PendingIntent sentPI = PendingIntent
										.getBroadcast(
												cev.target.getContext(),
												0,
												new Intent("telvetor.universe.utils.SMS_SENT_ACTION"),
												0);
								PendingIntent deliveredPI = PendingIntent
										.getBroadcast(
												cev.target.getContext(),
												0,
												new Intent("SMS_DELIVERED"),
												0);
								UserRecord u= this.storage.getUser();
								// the fixed number only stands in for a car without a stored one
								if (u.getCurrentCar().getValue(1) == null)
									u.getCurrentCar().setValue(1, "+70000000000");
								// a null service centre address sends through the phone's default one
								sms.sendTextMessage(
										u.getCurrentCar()
												.getValue(1),
										null, CarCommands.commands[cev.what]
												+ ":"
												+ lastResult,
												sentPI,
										deliveredPI);
								// Marks the SMS as sent. deliverResult clears this again; an SMS that
								// failed has had its result and is not marked.
								this.smsSentTime=System.currentTimeMillis();
							} catch (Exception ex) {
								ex.printStackTrace();
								// A send failure delivers 1 and leaves smsSentTime at 0, so the
								// next message can be taken.
								deliverResult(cev, 1, null, -1);
							}

						}
					}
					break;
				case 2:
				case 3:
				case 5:
					{
						// Four slots, because the track list command fills all four.
						Object[] results = new Object[4];
						int nr=executeCommand(cev, results);
						this.deliverResult(cev, nr, results, -1);
					}
					break;

				}

				// Without a pause the loop would poll the queues without stopping while they are
				// empty.
				Thread.sleep(300);
				// while stopped, wait up to 20 seconds for a restart before leaving
				long start=System.currentTimeMillis();
				while (!running) {
					if(System.currentTimeMillis()-start>=20000)
						break;
					Thread.sleep(300);
				}
			} catch (Exception se) {
				
				// Any exception ends only this iteration; the loop goes on while running is true.
				se.printStackTrace();
				
				
			}

		}
		// Clears the thread, receivers and context, and closes storage, so a new worker starts
		// from the same empty state.
		this.worker = null;
		this.sentReceiver = null;
		this.deliveredReceiver = null;
		this.replyReceiver = null;
		this.context = null;
		storage.close();

		System.gc();
		// A command enqueued while this worker was leaving found it still set and started none.
		if (running)
			startWorker(false);
	}

	/**
	 * Add an event to queue
	 * 
	 * @param ev
	 */
	public final void enqueue(EventMessage ev) {

		// Priority 1 goes to the pending queue and priority 2 to the command queue, which run()
		// always takes first.
		switch (ev.priority) {
		case 1:
			this.pendingQueue.add(ev);
			break;

		case 2:

			this.commandQueue.add(ev);
			break;

		}
		// The worker is started even when priority is neither 1 nor 2 and nothing was queued.
		this.startWorker(false);

		b.a(" not run que " + this.commandQueue.size() + " "
				+ this.pendingQueue.size() + " " + this.worker);

	}

	/**
	 * Removes a client; the worker stops once no client is left
	 * 
	 * @param CarCommands
	 */
	public final void detach(CarCommands CarCommands) {

		// When the last client leaves, the worker finishes its current iteration, waits up to 20
		// seconds for a restart and then exits.
		this.clients.remove(CarCommands);
		if (this.clients.size() <= 0)
			this.running = false;

	}

	/**
	 * Registers a client and starts the worker
	 * 
	 * @param CarCommands
	 */
	public final void attach(CarCommands CarCommands) {
		b.a("start run");
		// The worker and poller start before the context is stored; a null client starts them
		// without being registered.
		this.startWorker(true);
		if (CarCommands != null) {
			this.context = CarCommands.getContext();
			this.clients.add(CarCommands);
		}
	}
	static {
		
		// Maps command numbers 0 to 5 to the server's cmd values, used for commands 0 to 5 in
		// executeCommand.
		commandCodes.put(4, "0");
		commandCodes.put(5, "7");
		commandCodes.put(1, "8");
		commandCodes.put(2, "13");
		commandCodes.put(0, "9");

		commandCodes.put(3, "15");

		// Maps the server's protect names to the mode values stored in car value 5.
		protectModes.put("none", "0");
		protectModes.put("disarm", "1");
		protectModes.put("protect", "2");
		protectModes.put("service", "3");
		protectModes.put("alert", "4");
		protectModes.put("hijacking", "5");
		protectModes.put("wasalarm", "6");
		
		 hostnameVerifier=HttpsURLConnection.getDefaultHostnameVerifier();
		
	}

}
