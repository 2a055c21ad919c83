/*
 * Shows one journal record, a trip or a parking record, on three bottom-bar pages: a Google map,
 * the record's event list and its statistics. onCreate finds the record named by the launch extras
 * and selects tab 0. createPage builds each page view and attachPage fills the map page. When
 * route points or an event address are missing, attachPage queues command 20 or 21, and
 * onCommandResult calls attachPage again once the reply succeeds. The map page's state lives in
 * fields shared by these methods: the route-drawn flag trackOverlay, the selected event, and the
 * marker overlay and options.
 */
package telvetor.universe.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import telvetor.universe.R;
import telvetor.universe.adapters.EventAdapter;
import telvetor.universe.adapters.StatisticsAdapter;
import telvetor.universe.storage.EventRecord;
import telvetor.universe.storage.TripRecord;
import telvetor.universe.utils.BottomBarTouchListener;
import telvetor.universe.utils.CarCommands;
import telvetor.universe.utils.EventMessage;
import telvetor.universe.utils.PinLockActivity;
import telvetor.universe.utils.ScreenHost;

public class JournalDataActivity extends PinLockActivity implements ScreenHost, CarCommands {

	/**
	 * Route segments taken from journalData. Each element is an ArrayList of GeoPoint in
	 * microdegrees, and element i is drawn in the color at index i of trackColors.
	 */
	private ArrayList tracks;
	GoogleMap map;
	/**
	 * Only tested for null. A non-null value marks the route as already drawn, so attaching the
	 * map page again does not add the polylines twice.
	 */
	private RouteOverlay trackOverlay;
	private MarkerOptions startMarker;
	private MarkerOptions endMarker;
	BottomBarTouchListener bottomBar;
	private ArrayList trackColors;
	/**
	 * Id from the launch extras used to look up journalData.
	 */
	private String topEventId;
	/**
	 * 1 means a trip, which draws a route from its segments. attachPage shows any other value as a
	 * single point with the parking icon, and createPage builds a real parking overlay only for 2.
	 */
	private int topEventType;
	/**
	 * Created in createPage for the map page and changed by attachPage through setContent, so
	 * createPage must have run first.
	 */
	private MapMarkerOverlay indicatorOverlay;
	/**
	 * Options for the marker that attachPage adds again after map.clear() and moves to the
	 * selected event. For type 2 it sits at the record's end point; otherwise it sits at 0,0 with
	 * no icon.
	 */
	private MarkerOptions parkingMarker;
	TripRecord journalData;
	/**
	 * Event shown on the map page. Non-null switches attachPage to event mode. It is reset when
	 * another page is attached and when the activity is destroyed.
	 */
	EventRecord event;

	/**
	 * These five arrays are parallel and indexed by page: 0 map, 1 events, 2 info, matching the
	 * cases in createPage. They must keep the same length and order.
	 */
	private final int[] bottomBarButtonIds = { R.id.bottombar_btn_map,
			R.id.bottombar_btn_events, R.id.bottombar_btn_info, };
	private final int[] bottomBarImageIds = { R.id.bottombar_btn_map_img,
			R.id.bottombar_btn_event_img, R.id.bottombar_btn_info_img, };
	private final int[] bottomBarTextIds = { R.id.bottombar_btn_map_text,
			R.id.bottombar_btn_event_text, R.id.bottombar_btn_info_text, };
	private final int[] bottomBarUpIcons = { R.drawable.jpd_bottom_bar_map_up,
			R.drawable.jpd_bottom_bar_event_up,
			R.drawable.jpd_bottom_bar_info_up, };
	private final int[] bottomBarDownIcons = { R.drawable.jpd_bottom_bar_map_down,
			R.drawable.jpd_bottom_bar_event_down,
			R.drawable.jpd_bottom_bar_info_down, };


	@Override
	public final View getPageContainer() {
		return (RelativeLayout) findViewById(R.id.journal_data_main_view);
	}

	@Override
	public final void onCommandResult(int commandCode, int transport,
			int result, Object[] parameters) {


		com.google.android.gms.c.b.a("Jornal data Activity " + commandCode + " " + result);
		if (bottomBar != null) {
			switch (commandCode) {
			// Reply to the route request from attachPage. It is used only while the map page shows
			// this same journal record; otherwise it is ignored.
			case 20: {
				if (bottomBar.selectedIndex == 0
						&& parameters[0].equals(journalData)) {
					// On success attachPage runs again, now finds the segments and draws them.
					if (result == 0) {
						this.attachPage(bottomBar.pages[bottomBar.selectedIndex],
								bottomBar.selectedIndex,
								0);

					} else {
						// On failure the loading text shows the error. Code 1001 takes
						// serviceManager.lastError; any other code indexes the http_error array,
						// so code 3 shows its fourth entry.
						TextView loading =(TextView) bottomBar.pages[0]
								.findViewById(R.id.jpd_map_tv_loading_track);
						loading.setText(
								result == 1001 ? serviceManager.lastError
										: this.getResources().getStringArray(R.array.http_error)[result]);
						loading.setVisibility(View.VISIBLE);
					}
					break;
				}
				break;
			}
			// Reply to the address request for the selected event. Page 0 is rebuilt only on
			// success and only if that event is still selected, so the new address appears.
			case 21: {
				if (result == 0
						&& bottomBar.selectedIndex == 0
						&& parameters[0].equals(event)) {
					this.attachPage(bottomBar.pages[bottomBar.selectedIndex],
							bottomBar.selectedIndex, 0);
				}
				break;
			}
			}
		}
	}

	@Override
	public final void attachPage(View ele, int pageIndex, int tabIndex) {
		// Attaching any other page drops the selected event, so the next visit to the map shows
		// the route again.
		if (pageIndex != 0) {
			event = null;
		}
		switch (pageIndex) {
		case 0: {
			View eventEle = ele.findViewById(R.id.jpd_map_event_element);


			map =  ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.jpd_map_mapview)).getMap();

			if (this.topEventType == 1) {
				// No segments yet: request them with command 20 and show the loading text. The
				// reply in onCommandResult calls this method again.
				if (this.journalData.getSegments() == null) {
					EventMessage message = new EventMessage(JournalDataActivity.this,
							20);
					message.arguments[0] = journalData;
					message.priority = 1;
					this.serviceManager.enqueue(message);
					TextView loading = (TextView) ele
							.findViewById(R.id.jpd_map_tv_loading_track);
					loading.setText(R.string.loading);
					loading.setVisibility(View.VISIBLE);
				} else if (this.trackOverlay == null && this.event == null) {
					((TextView) ele.findViewById(R.id.jpd_map_tv_loading_track)).setVisibility(View.GONE);
					// Route drawing runs once per map state: it is skipped while trackOverlay is
					// set or an event is shown.
					this.trackOverlay = new RouteOverlay(journalData);
					tracks = journalData.getSegments();
					this.trackColors = journalData.getColors();
					
					// Each segment becomes one 8-pixel polyline per pair of neighbouring points,
					// so n points give n-1 lines, and get(0) needs at least one point. The loop is
					// bounded by the color list, which must not be longer than the segment list.
					for (int trackIndex = 0; trackIndex < this.trackColors.size(); trackIndex++) {
						// Microdegrees divided by 1e6 give degrees: 55755800 becomes about
						// 55.7558.
						LatLng previousPoi = new LatLng(
								((GeoPoint)(((ArrayList)tracks.get(trackIndex))
								.get(0))).getLatitudeE6()/1e6f, ((GeoPoint)(((ArrayList)tracks.get(trackIndex))
								.get(0))).getLongitudeE6()/1e6f);
						LatLng currentPoi;
						for (int point = 1; point < ((ArrayList) tracks
								.get(trackIndex)).size(); point++) {

							currentPoi = new LatLng(
									((GeoPoint)(((ArrayList)tracks.get(trackIndex))
									.get(point))).getLatitudeE6()/1e6f, ((GeoPoint)(((ArrayList)tracks.get(trackIndex))
									.get(point))).getLongitudeE6()/1e6f);
							
							// Only the color's low 24 bits are kept, so 0x803366CC becomes
							// "#3366CC" and is drawn fully opaque.
							map.addPolyline(new PolylineOptions()
    						  .add(previousPoi,currentPoi)
    						  .width(8f)	
    						  .color(Color.parseColor(String.format("#%06X",
										0xFFFFFF & (Integer) this.trackColors
												.get(trackIndex)))) 
    						);	
							previousPoi = currentPoi; 
						}

					}

					// Bounding box over every point of every segment, kept in microdegrees. The
					// starting extremes let the first point set all four values.
					int minLat = Integer.MAX_VALUE;
					int maxLat = Integer.MIN_VALUE;
					int minLon = Integer.MAX_VALUE;
					int maxLon = Integer.MIN_VALUE;
					for (int trackIndex = 0; trackIndex < this.tracks.size(); trackIndex++) {
						for (int point = 0; point < ((ArrayList) this.tracks
								.get(trackIndex)).size(); point++) {
							
							int lat = ((GeoPoint)((ArrayList) this.tracks
									.get(trackIndex)).get(point)).getLatitudeE6();
							int lon = ((GeoPoint)((ArrayList) this.tracks
									.get(trackIndex)).get(point)).getLongitudeE6();
							
									maxLat = Math.max(lat, maxLat);
									minLat = Math.min(lat, minLat);
									maxLon = Math.max(lon, maxLon);
									minLon = Math.min(lon, minLon);
						}
					}
					// min is the south-west corner and max the north-east corner, the order
					// LatLngBounds takes.
					LatLng min  = new LatLng(minLat / 1E6,
									minLon / 1E6);
					LatLng max = new LatLng(maxLat / 1E6,
							maxLon / 1E6);
					
					// The camera animates to the south-west corner at zoom 11, and
					// MapCameraCallback is given the whole box.
					CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(min).zoom(11.0f).build()); 
					map.animateCamera(cu); 
					
					LatLngBounds bounds = new LatLngBounds(min, max);
					  		 	 
					map.setOnCameraChangeListener(new MapCameraCallback(this, bounds));
					 
					// The end and start markers use the record's end and start points and are
					// anchored at their icon centers.
					GeoPoint endMarkerPoint = this.journalData
							.getEndPoint();
					this.endMarker = new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.jp_top_travel_2))
					.anchor(0.5f, 0.5f)
					.position(new LatLng(endMarkerPoint.getLatitudeE6()
									/ 1e6f, endMarkerPoint
									.getLongitudeE6()
									/ 1e6f));
							
					map.addMarker(endMarker);
					GeoPoint startMarkerPoint = this.journalData
							.getStartPoint();
					
					this.startMarker = new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.jp_top_travel_1))
					.anchor(0.5f, 0.5f)
					.position(new LatLng(startMarkerPoint.getLatitudeE6()
									/ 1e6f, startMarkerPoint
									.getLongitudeE6()
									/ 1e6f));
					map.addMarker(startMarker);

				}
			} else {
				((TextView) ele.findViewById(R.id.jpd_map_tv_loading_track))
				.setVisibility(View.GONE);
				// Non-trip records: the start point gets the parking icon, and the camera jumps
				// there without animation at zoom 11.
				GeoPoint parkingPoint = this.journalData.getStartPoint();
				this.startMarker = new MarkerOptions() 
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.jp_top_parking)) 
				.anchor(0.5f, 0.5f)
				.position(new LatLng((parkingPoint.getLatitudeE6()
						/ 1e6f), parkingPoint
						.getLongitudeE6()
						/ 1e6f));

				map.addMarker(startMarker ); 
				 
				CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(
						parkingPoint.getLatitudeE6() / 1e6f,
						parkingPoint.getLongitudeE6() / 1e6f)).zoom(11.0f).build()); 
				 
				map.moveCamera(cu);
			}
 
			// Event mode reads the event's values by index: 3 time as epoch milliseconds in a
			// string, 4 type, 5 description, 6 and 7 latitude and longitude in microdegrees, 8
			// address.
			if (this.event != null) {
				eventEle.setVisibility(View.VISIBLE);
				// Uses the device's default time zone and the default locale's month names.
				SimpleDateFormat format = new SimpleDateFormat(
						"d MMM yyyy, HH:mm");
				format.setTimeZone(TimeZone.getDefault());

				TextView eventDateAndTime = (TextView) ele
						.findViewById(R.id.jpd_map_event_time);
				eventDateAndTime.setText(format.format(new Date(Long
						.valueOf(this.event
								.getValue(3)))));

				TextView eventLabel = (TextView) ele
						.findViewById(R.id.jpd_map_event_desc);
				eventLabel.setText(this.event
						.getValue(5));

				TextView eventAddress = (TextView) ele
						.findViewById(R.id.jpd_map_event_address);
				com.google.android.gms.c.b.a("Update Map "
						+ this.event.getValue(8));
				// With no address yet, command 21 is queued and the address text stays unset. The
				// reply attaches this page again, by then with value 8 filled.
				if (this.event.getValue(8) == null) {
					EventMessage message = new EventMessage(
							JournalDataActivity.this, 21);
					message.arguments[0] = this.event;
					message.priority = 1;
					this.serviceManager.enqueue(message);
				} else {
					eventAddress.setText(this.event
							.getValue(8));
				}
				com.google.android.gms.c.b.a(" "
						+ this.event.getValue(6) + " " + this.event
						.getValue(7));
				// Values 6 and 7 must parse as integers, or Integer.valueOf throws
				// NumberFormatException.
				GeoPoint eventPoint = new GeoPoint(Integer.valueOf(this.event
						.getValue(6)), Integer
						.valueOf(this.event.getValue(7)));
				
				// Clearing removes every marker and line, so the event marker starts from an empty
				// map.
				map.clear();
				// The clear took the route too, so the map tab draws it again once no event is shown.
				this.trackOverlay = null;
				
				// The marker is built from createPage's parkingMarker options. It is moved to the
				// event and may get an icon that depends on the event type.
				Marker b = map.addMarker(parkingMarker);
				MapMarkerOverlay over = this.indicatorOverlay;
				int  markerType = Integer.valueOf(this.event
						.getValue(4));
				// Type 0 only changes the overlay and keeps the marker's icon. Types 1, 2 and 4
				// set both the overlay and the icon. Any other type leaves both unchanged.
				switch(markerType){
					case 0:
						over.setContent(33554440, Integer.valueOf(-16741222));
						break;
					
					case 1:
						over.setContent(
								16777221, BitmapFactory.decodeResource(this.getResources(), R.drawable.jp_indicator_alarm_nread));
						b.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.jp_indicator_alarm_nread));
						break;
					
					case 2: 
						over.setContent(
								16777222, BitmapFactory.decodeResource(this.getResources(), R.drawable.jp_indicator_warning_nread));
						b.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.jp_indicator_warning_nread));
						break;
						
					case 4:
						over.setContent(
								16777223, 
								BitmapFactory.decodeResource(this.getResources(), R.drawable.jp_indicator_message_nread));
						b.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.jp_indicator_message_nread));
						break;
				}
				 
				b.setPosition(new LatLng(eventPoint.getLatitudeE6()
								/ 1e6f, eventPoint.getLongitudeE6()
								/ 1e6f));
			    
				// The camera jumps straight to the event at zoom 11.
				CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(
						eventPoint.getLatitudeE6() / 1e6f,
						eventPoint.getLongitudeE6() / 1e6f)).zoom(11.0f).build());
				
				map.moveCamera(cu);

			} else {
				// No event: the event panel is hidden. For trips the overlay returns to the empty
				// content createPage uses when there is no parking point.
				eventEle.setVisibility(View.GONE);

				if (this.topEventType == 1) {
					this.indicatorOverlay.setContent(9, null);
				}

			}

			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public final View createPage(int pageIndex) {
		com.google.android.gms.c.b.a("createve " +pageIndex);
		View page = null;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (pageIndex) {
		case 0: {
			page = inflater.inflate(R.layout.jpd_map, null);
			
			map = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.jpd_map_mapview)).getMap();
			final float density = this.getResources().getDisplayMetrics().density;
			GeoPoint endPoint = this.journalData.getEndPoint();
			if (endPoint != null) {
				// Only type 2 records with an end point get a real overlay and parking marker at
				// that point.
				if (this.topEventType == 2) { 
			                     
					indicatorOverlay = new MapMarkerOverlay(
							16777218, 
							endPoint.getLatitudeE6(), endPoint.getLongitudeE6(),
							  BitmapFactory.decodeResource(this.getResources(), 
									  R.drawable.jp_top_parking),
									density);
					parkingMarker = new MarkerOptions() 
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.jp_top_parking))
					.anchor(0.5f, 0.5f)
					.position(new LatLng((endPoint.getLatitudeE6()
							/ 1e6f), endPoint
							.getLongitudeE6()
							/ 1e6f));
				}
			}
			// Every other case gets placeholders at 0,0 with no bitmap or icon, so attachPage can
			// call setContent and addMarker without null checks.
			if (this.indicatorOverlay == null) {
				this.indicatorOverlay = new MapMarkerOverlay(
						9, 0, 0, 
						 null, 
							density);
				this.parkingMarker = new MarkerOptions().icon((BitmapDescriptor) null)
				.anchor(0.5f, 0.5f)
				.position(new LatLng(0.0, 0.0));
			}
			break;
		}
		case 1: {
			// A record with no events shows an empty message instead, worded for trips (type 1) or
			// for other records.
			if(this.journalData.findEvents() != null) {
				page = inflater.inflate(R.layout.journal_page, null);
				ListView list = (ListView) page.findViewById(R.id.jp_list);
				EventAdapter adapter = new EventAdapter(this);	
				adapter.setEvents(this.journalData.findEvents());
				list.setAdapter(adapter);		
				list
						.setOnItemClickListener(new JournalEventClickListener(
								this));
			}else{
				page = inflater.inflate(R.layout.journal_data_empty_event, null);
				TextView eventEmptyMsg = (TextView) page.findViewById(R.id.jp_event_empty_msg);
				if (this.topEventType == 1) {
					eventEmptyMsg.setText(R.string.MESSAGE_SCREEN_EMPTY_MSG); 
				} else {
					eventEmptyMsg.setText(R.string.MESSAGE_SCREEN_EMPTY_MSG_PARKING); 
				}
			}
			break;
		}
		case 2: {
			// Statistics reuse the journal list layout as a plain, non-clickable white list with
			// no dividers.
			page = inflater.inflate(R.layout.journal_page, null);
			ListView list = (ListView) page.findViewById(R.id.jp_list);
			list.setDividerHeight(0);
			list.setClickable(false);
			list.setBackgroundColor(Color.WHITE);
			list.setAdapter(new StatisticsAdapter(this, this.topEventType,
					this.journalData.getStatistics())); 
			break;
		}
		default: {
			break;
		}
		}
		return page;
	}

	@Override
	public final Activity getActivity() {
		return JournalDataActivity.this;
	}
 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal_data_layout);

		Bundle savedData = getIntent().getExtras();
		// The launch intent must carry topevent and topevent_type. getExtras returns null for an
		// intent without extras, which would fail here.
		this.topEventId = savedData.getString("topevent");
		this.topEventType = savedData.getInt("topevent_type");
		// Every page reads journalData without a null check, so this lookup must find the record.
		this.journalData = this.dataStore.getCurrentCar().findEvent(
				0, this.topEventId);
		
		this.bottomBar = new BottomBarTouchListener(this,
				this.bottomBarButtonIds, this.bottomBarImageIds,
				this.bottomBarUpIcons, this.bottomBarDownIcons,
				this.bottomBarTextIds, 0); 
			com.google.android.gms.c.b.a("topeventid dhgfdhg" + topEventId);
		// Starts on the map tab.
		this.bottomBar.onTabChanged(0);
	}

	@Override
	protected void onDestroy() {
		// Clearing bottomBar makes onCommandResult ignore replies that arrive after destroy.
		this.event = null;
		this.bottomBar = null;
		super.onDestroy();
	}

	 
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

}
