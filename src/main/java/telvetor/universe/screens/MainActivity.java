/*
 * Runs the main screen, which has four bottom-bar pages: a command surface, a car status page with
 * a map marker, an event journal and a menu grid. createPage inflates each page, and attachPage
 * refreshes pages 0 to 2. A command picked on the surface goes through onCommandSelected and
 * Yes/No dialog 7, and its outcome returns to onCommandResult. There, result 5 is retried, or
 * result 102 is polled with command 8, inside a 60-second window, and the final outcome is posted
 * to the handler. onPrepareDialog builds the dialog text from resultCode, so resultCode must be
 * set before the dialog is shown. Journal data arrives in four-day windows that keep stepping back
 * until the service flags values[3].
 */
package telvetor.universe.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;

import telvetor.universe.R;
import telvetor.universe.adapters.MoreMenuAdapter;
import telvetor.universe.adapters.TopAdapter;
import telvetor.universe.storage.CarRecord;
import telvetor.universe.utils.BottomBarTouchListener;
import telvetor.universe.utils.EventMessage;
import telvetor.universe.utils.PinLockActivity;
import telvetor.universe.utils.ScreenHost;

import java.util.HashMap;
import java.util.Timer;

public class MainActivity extends PinLockActivity implements CommandListener, ScreenHost {
	
	/**
	 * Written by onCommandSelected and read when command 8 succeeds, and by the dialog 7 buttons.
	 */
	int pendingCommand;
	
	/**
	 * Holds values[0] from the first result 102 and is cleared on final success or failure. While
	 * it is null, the next 102 opens a new 60-second poll window.
	 */
	String pendingToken;
	/**
	 * Start in milliseconds of the current retry or poll window, with 0 meaning no window is open.
	 * The first non-success result sets it, and every final outcome resets it.
	 */
	private long startTime;
	
	GoogleMap map;
	/**
	 * Stays null until the car page is first attached with info. It is then moved in step with
	 * carMapMarker, and its location is where the camera centres.
	 */
	MapMarkerOverlay carOverlay;
	private MarkerOptions carMarker;
	private Marker carMapMarker;
	/**
	 * Captured by createPage(1) from the inflated car page; this class does not reassign them
	 * afterwards.
	 */
	RelativeLayout topLayer;
	RelativeLayout overMapLayer;
	RelativeLayout.LayoutParams overMapParams;
	RelativeLayout.LayoutParams topParams;
	
	/**
	 * Maps the car state code from info index 7 to its icon. The map is raw, so lookups are cast
	 * back to Integer.
	 */
	private static final HashMap carStateIcons = new HashMap<Integer, Integer>();
	static {
		carStateIcons.put(0, R.drawable.car_state_0);
		carStateIcons.put(100, R.drawable.car_state_100);
		carStateIcons.put(101, R.drawable.car_state_101);
		carStateIcons.put(102, R.drawable.car_state_102);
		carStateIcons.put(103, R.drawable.car_state_103);
		carStateIcons.put(104, R.drawable.car_state_104);
		carStateIcons.put(105, R.drawable.car_state_105);
		carStateIcons.put(106, R.drawable.car_state_106);
		carStateIcons.put(107, R.drawable.car_state_107);
		carStateIcons.put(108, R.drawable.car_state_108);
		carStateIcons.put(109, R.drawable.car_state_109);
		carStateIcons.put(11, R.drawable.car_state_11);
		carStateIcons.put(110, R.drawable.car_state_110);
		carStateIcons.put(111, R.drawable.car_state_111);
		carStateIcons.put(112, R.drawable.car_state_112);
		carStateIcons.put(113, R.drawable.car_state_113);
		carStateIcons.put(114, R.drawable.car_state_114);
		carStateIcons.put(12, R.drawable.car_state_12);
		carStateIcons.put(13, R.drawable.car_state_13);
		carStateIcons.put(14, R.drawable.car_state_14);
		carStateIcons.put(15, R.drawable.car_state_15);
		carStateIcons.put(16, R.drawable.car_state_16);
		carStateIcons.put(18, R.drawable.car_state_18);
		carStateIcons.put(19, R.drawable.car_state_19);
		carStateIcons.put(20, R.drawable.car_state_20);
		carStateIcons.put(21, R.drawable.car_state_21);
		carStateIcons.put(22, R.drawable.car_state_22);
		carStateIcons.put(24, R.drawable.car_state_24);
		
	}
	
	/**
	 * Created only by createPage(2). attachPage(2) and the command 19 result path dereference
	 * footerView, so the journal page must exist before either runs.
	 */
	TopAdapter journalAdapter;
	View footerView;
	
	RelativeLayout pageLayout;
	
	/**
	 * Height taken from the over-map layer's layout params when the car page is inflated.
	 */
	int overMapHeight;
	/**
	 * Set once the journal reports that no older data exists. From then on attachPage(2) shows the
	 * begin text in the footer instead of the spinner.
	 */
	boolean beginUsed=false;
	
	/**
	 * A MainHandler. Command outcomes are posted as messages to it, not shown here directly.
	 */
	private Handler handler;
	/**
	 * Index used by onPrepareDialog into the result string arrays. -1 selects the SMS text, and
	 * 1001 selects serviceManager.lastError.
	 */
	int resultCode;
	
	/**
	 * True while a journal request is in flight. requestPageData(2) sets it, and a command 19
	 * result or onResume clears it.
	 */
	boolean busy=false;
	
	/**
	 * While true, each car page refresh recentres the camera on the car at zoom 10.
	 */
	boolean followCar=true;
	
	//Bottom Bar
		BottomBarTouchListener bottomBar;
		/**
		 * The five arrays are parallel, with one entry per tab in the order commander, car,
		 * tracking, more.
		 */
		private final int[] bottomBarButtonIds = {R.id.bottombar_btn_commander,R.id.bottombar_btn_car,R.id.bottombar_btn_tracking,R.id.bottombar_btn_more};
		private final int[] bottomBarImageIds = {R.id.bottombar_btn_commander_img,R.id.bottombar_btn_car_img,R.id.bottombar_btn_tracking_img,R.id.bottombar_btn_more_img};
		private final int[] bottomBarTextIds = {R.id.bottombar_btn_commander_text,R.id.bottombar_btn_car_text,R.id.bottombar_btn_tracking_text,R.id.bottombar_btn_more_text};
		private final int[] bottomBarUpIcons = {R.drawable.bottom_bar_commander_up,R.drawable.bottom_bar_car_up,R.drawable.bottom_bar_tracking_up,R.drawable.bottom_bar_more_up};
		private final int[] bottomBarDownIcons = {R.drawable.bottom_bar_commander_down,R.drawable.bottom_bar_car_down,R.drawable.bottom_bar_tracking_down,R.drawable.bottom_bar_more_down};
		
		/**
		 * Indexed by serviceManager.eventIndicator, which must be 0 to 2; -1 means no indicator is
		 * shown.
		 */
		private final int[] bottomBarIndicatorIcons={R.drawable.bottom_bar_indicator_message, R.drawable.bottom_bar_indicator_warning, R.drawable.bottom_bar_indicator_alarm};
	
	/**
	 * Ends the command in progress: hides its overlay and shows dialog what (2, 3 or 5), built
	 * anew so its text is the current one.
	 */
	final void endCommand(int what) {
		dismissOverlay();
		removeDialog(what);
		showDialog(what);
	}
	
	/**
	 * Only page 2 sends a request; any other page id returns without doing anything.
	 */
	private void requestPageData(int pageId) {
		switch (pageId) {
		case 2:
			busy=true;
			
			// journal for the last four days
			EventMessage journalMsg = new EventMessage(this, 19);
			
			// Four days is 345,600,000 ms, so a call at time N asks for the range N-345600000 to
			// N.
			journalMsg.arguments[0] = System.currentTimeMillis()-4*DateUtils.DAY_IN_MILLIS;
			journalMsg.arguments[1] = System.currentTimeMillis();
			journalMsg.priority = 1;
			
			serviceManager.enqueue(journalMsg);
			break;
		}
	}
	
	/**
	 * Alert dialogs are built per id: 2, 5 and 6 get one OK button; 3 gets an error title and OK;
	 * 4 gets an error title with Yes/No; 7 gets Yes/No. Other ids return null.
	 */
	@Override
	protected final Dialog buildDialog(int dialogId) {
		Dialog dialog=null;
		AlertDialog.Builder builder;
		switch (dialogId) {
		case 2:
		case 5:
		case 6:
			builder = new AlertDialog.Builder(this);
			builder.setNeutralButton(R.string.btn_ok, new MainDismissDialogListener(this));
			builder.setCancelable(true);
			dialog = builder.create();
			// Filling the message at creation as well means the dialog already has its text the
			// first time it appears.
			onPrepareDialog(dialogId,dialog);
			break;
			
		case 3:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_error_tittle);
			builder.setNeutralButton(R.string.btn_ok, new CancelDialogClickListener(this));
			builder.setCancelable(true);
			dialog = builder.create();
			onPrepareDialog(dialogId,dialog);
			break;
			
		case 4:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_error_tittle);
		builder.setPositiveButton(R.string.btn_yes, new CancelAlertClickListener(this));
		builder.setNegativeButton(R.string.btn_no, new CancelPromptClickListener(this));
			builder.setCancelable(true);
			dialog = builder.create();
			onPrepareDialog(dialogId,dialog);
			break;
		case 7:
			builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.btn_yes, new SendCommandClickListener(this));
		builder.setNegativeButton(R.string.btn_no, new CancelConfirmClickListener(this));
			
			builder.setCancelable(true);
			dialog = builder.create();
			onPrepareDialog(dialogId,dialog);
			break;
		}
		return dialog;
	}
	
	@Override
	public final View getPageContainer() {
		
		return (RelativeLayout) findViewById(R.id.main_page_view);
	}
	
	@Override
	public final void onCommandResult(int command, int transport, int result, Object[] values) {
		com.google.android.gms.c.b.a("cmdComplete " + command + "result " + result);
		super.onCommandResult(command, transport, result, values);
			// Journal results only change the list while tab 2 is selected; otherwise the method
			// only clears busy.
			if (command==19) {
			if (bottomBar.selectedIndex==2) {
				if (result == 1000) {
					attachPage(bottomBar.pages[bottomBar.selectedIndex], bottomBar.selectedIndex, bottomBar.selectedIndex);
					
					busy=false;
					
				} else if (result == 1001 || result == 1003)  {
					
					// A null values[2] ends paging for this request without marking the beginning
					// as reached.
					if (values[2] != null) {
						if (!(boolean)values[3]) {
							
							// load the four days before this window
							long time =(long)values[0];
							
							EventMessage olderMsg = new EventMessage(this, 19);
							olderMsg.arguments[0] = time-4*DateUtils.DAY_IN_MILLIS;
							olderMsg.arguments[1] = time;
							olderMsg.arguments[2] = "";
							serviceManager.enqueue(olderMsg);
							// Returning here leaves busy true, so it stays set while the next
							// older window is fetched.
							return;
						} else {
							busy=false;
							beginUsed=true;
							
							ProgressBar pb = (ProgressBar) footerView.findViewById(R.id.lv_loading_progress);
							TextView tv = (TextView) footerView.findViewById(R.id.lv_tv_begin_used);
							
							pb.setVisibility(View.INVISIBLE);
							tv.setVisibility(View.VISIBLE);
							tv.setText(R.string.jp_begin_used);
						}
					} else {
						busy=false;
					}
					
				} else {
					// Any other result shows an error in the footer. The text comes from
					// http_error indexed by the result code, so the code must lie within that
					// array.
					ProgressBar pb = (ProgressBar) footerView.findViewById(R.id.lv_loading_progress);
					TextView tv = (TextView) footerView.findViewById(R.id.lv_tv_begin_used);
					
					pb.setVisibility(View.INVISIBLE);
					tv.setVisibility(View.VISIBLE);
					if (result == 1001) {
						tv.setText(serviceManager.lastError);
					} else {
						tv.setText(getResources().getStringArray(R.array.http_error)[result]);
					}
				}
			}
			busy=false;
		} else if (result == 0) {
			if (command == 8) {
				// Command 8 is the follow-up poll scheduled for result 102, so a success is
				// credited to pendingCommand, the command onCommandSelected recorded.
				command = pendingCommand;
			}
			switch (command) {
				
				// Commands 0 and 1 store car value 5 as "1" or "2" respectively. The command
				// surface is then refreshed, and page 0 is reattached if it is visible.
				case 0:
				case 1:
					dataStore.getCurrentCar().setValue(5, command == 1 ? "2" : "1");
					
					((MainSurfaceView) bottomBar.pages[0].findViewById(R.id.cp_surface)).refreshDrawableState();
					
					if (bottomBar.selectedIndex == 0) {
						attachPage(bottomBar.pages[bottomBar.selectedIndex], bottomBar.selectedIndex, bottomBar.selectedIndex);
					}
					
					break;
				case 7:
					// Command 7 leaves for StartingActivity and returns before any result message
					// is posted.
					Intent intent = new Intent(this, StartingActivity.class);
					startActivity(intent);
					finish();
					return;
				default:
			}
			// A transport 1 completion stores -1, which dialogs 2 and 5 show as the SMS message instead
			// of indexing a string array.
			resultCode = command;
			if(transport==1) {
				resultCode = -1;
			}
			
			// Posts message 5, then closes the retry window so the next command starts fresh.
			handler.sendMessage(handler.obtainMessage(5));
			startTime = 0l;
			pendingToken = null;
			
		} else {
			// The window opens on the first failure only. Later failures inside the same window
			// keep the original start.
			if(startTime==0l) {
				startTime=System.currentTimeMillis();
			}
			// retry every 5 seconds for up to a minute
			if (result == 5) {
				
				com.google.android.gms.c.b.a("cmdbegintime " + startTime + " " + (System.currentTimeMillis() - startTime));
				
				// Example: with startTime T, a result 5 at T+30000 schedules another attempt 5000
				// ms later. A result 5 at T+60000 or later falls through to the failure path with
				// resultCode 5.
				if (startTime+60000l >System.currentTimeMillis()) {
					Timer timer = new Timer();
					timer.schedule(new CommandRetryTask(this, command, this), 5000l);
					return;
				}
				
			}
			// The first 102 stores the token and restarts the window even if a result 5 window was
			// already open. Polls with command 8 then repeat every 5000 ms until 60000 ms have
			// passed, after which the result is treated as 6.
			if (result == 102) {
				
				if (pendingToken == null) {
					pendingToken = (String) values[0];
					startTime = System.currentTimeMillis();
				}
				if(startTime+60000l >System.currentTimeMillis()) {
					Timer timer = new Timer();
					timer.schedule(new CommandRetryTask(this, 8, this), 5000l);
					return;
				} else {
					result = 6;
				}
			}
			// Reached on a final failure: store the code the dialogs index by, close the retry
			// window, then pick the dialog by transport.
			resultCode = result;
			startTime = 0l;
			pendingToken = null;
			
			// Transport 1 posts message 3, and transports 2 and 3 post message 2. Any other
			// transport posts nothing, so no dialog follows.
			switch (transport) {
				case 1:
					
					handler.sendMessage(handler.obtainMessage(3));
					break;
				case 2:
					handler.sendMessage(handler.obtainMessage(2));
					
					break;
				case 3:
					handler.sendMessage(handler.obtainMessage(2));
					
					break;
				default:
					
			}
			
		}
	}
	
	@Override
	public final void onPollResult(int command, long result, Object[] values) {
		com.google.android.gms.c.b.a("Has update Filter " + command + "res " + result);
		super.onPollResult(command, result, values);
		
		if (command == 1) {
			if (bottomBar.selectedIndex==1 ||bottomBar.selectedIndex==0) {
				
				attachPage(bottomBar.pages[bottomBar.selectedIndex], bottomBar.selectedIndex, bottomBar.selectedIndex);
			}
			
		}
		
	}
	
	@Override
	public final void attachPage(final View page, int pageInd, int selectedInd) {
		TextView text1;
		TextView text2;
		ImageView image1;
		
		switch (pageInd) {
			case 0:
				page.invalidate();
				break;
			case 1:
				MapFragment mapFrag = (MapFragment) (getFragmentManager()
						.findFragmentById(R.id.car_page_map_view));
				// The map is fetched from its fragment again on every refresh instead of being
				// reused from createPage.
				map = mapFrag.getMap();
				
				CarRecord carData = dataStore.getCurrentCar();
				String[] values = carData.getInfo();
				if (values != null) {
					
					text1 = (TextView) page.findViewById(R.id.car_page_text_accum);
					// values[0] is parsed as a float and values[7] as an int, so a non-numeric value
					// throws NumberFormatException here.
					float acum = Float.valueOf(values[0]);
					String indicator[] = getResources().getStringArray(R.array.car_page_indicators);
					text1.setText(indicator[0].replaceFirst("%V", Float.toString(acum)));
					text2 = (TextView) page.findViewById(R.id.car_page_text_accum_state);
					// Example: "11.8" shows the small-charge text, while "12" or more shows the
					// normal text.
					if (acum < 12) {
						text2.setText(R.string.car_page_indicator_accum_state_small);
					} else {
						text2.setText(R.string.car_page_indicator_accum_state_norma);
					}
					text1 = (TextView) page.findViewById(R.id.car_page_text_temp);
					text1.setText(indicator[1].replaceFirst("%V", values[1].toString()));
					text1 = (TextView) page.findViewById(R.id.car_page_text_fuel);
					text1.setText(indicator[2].replaceFirst("%V", values[2].toString()));
					text1 = (TextView) page.findViewById(R.id.car_page_text_sim);
					text1.setText(indicator[3].replaceFirst("%V", values[3].toString()));
					
					TextView name = (TextView) page.findViewById(R.id.car_page_address_name_text);
					TextView value = (TextView) page.findViewById(R.id.car_page_addres_text);
					
					// Coordinates are stored as integers in millionths of a degree, so dividing by
					// 1e6f gives degrees. For example, 55750000 becomes 55.75.
					GeoPoint location = new GeoPoint(dataStore.getCurrentCar().latitudeE6,dataStore.getCurrentCar().longitudeE6);
					// The overlay and marker are created on the first refresh that has info, and
					// only moved on later refreshes.
					if (carOverlay == null) {
						
						carOverlay = new MapMarkerOverlay(16777220,
								location.getLatitudeE6(),
								location.getLongitudeE6(),
								BitmapFactory.decodeResource(getResources(), R.drawable.jp_top_parking),
								getResources().getDisplayMetrics().density);
						carMarker = new MarkerOptions()
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.jp_top_parking))
								.anchor(0.5f, 0.5f)
								.position(new LatLng(location.getLatitudeE6() / 1e6f,
										location.getLongitudeE6() / 1e6f));
						carMapMarker = map.addMarker(carMarker);
						
					} else {
						carOverlay.setLocation(location);
						
						carMapMarker.setPosition(new LatLng(
								location.getLatitudeE6() / 1e6f,
								location.getLongitudeE6() / 1e6f));
						
					}
					if (followCar) {
						CameraUpdate update=
								CameraUpdateFactory
								.newCameraPosition(new CameraPosition.Builder()
								.target(new LatLng(carOverlay.getLocation().getLatitudeE6() / 1e6f,
										carOverlay.getLocation().getLongitudeE6() / 1e6f))
								.zoom(10.0f)
								.build());
						map.moveCamera(update);
						
					}
					
					// values[8] counts as true only for the text "true" in any letter case. Any
					// other value, including null, takes the parked branch.
					if (Boolean.valueOf(values[8])) {
						// The overlay's content is replaced only when its type differs, so bitmaps
						// are not decoded again on every refresh.
						if (carOverlay.getType() != 16777219) {
							carOverlay.setContent(16777219,
									BitmapFactory.decodeResource(getResources(), R.drawable.course_arrows));
							carMarker = new MarkerOptions()
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.course_arrows))
									.anchor(0.5f, 0.5f)
									.position(new LatLng(location.getLatitudeE6() / 1e6f,
											location.getLongitudeE6() / 1e6f));
							carMapMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.course_arrows));
						}
						
						name.setText(R.string.car_page_addres_text_name_move);
						value.setText(getString(R.string.car_page_addres_text_name_move_format).replaceFirst("%V",
								values[5].toString()));
						value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								R.dimen.jp_top_name_element_text_size));
						
						carOverlay.course = carData.course;
						
					} else {
						
						if (carOverlay.getType()  != 16777220)
						{
							carOverlay.setContent(16777220,
									BitmapFactory.decodeResource(getResources(), R.drawable.jp_top_parking));
							carMapMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.jp_top_parking));
							
						}
						name.setText(R.string.car_page_addres_text_name);
						String address = values[4].toString();
						// An address shorter than five characters, such as "", is shown as the
						// no-data text.
						if (address.length() < 5) {
							value.setText(getString(R.string.car_page_text_not_data));
						} else {
							value.setText(address);
						}
						value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								R.dimen.jp_top_second_center_text_size));
						
					}
					
					image1 = (ImageView) page.findViewById(R.id.car_page_car_state_img);
					
					// The state code is looked up in carStateIcons. A code that has no entry
					// there, such as 17 or 23, passes 0 to setImageResource.
					int car_state_id= Integer.valueOf(values[7]);
					
					image1.setImageResource((carStateIcons.get(car_state_id) == null) ? 0 : ((Integer) carStateIcons.get(car_state_id)).intValue());
					
				} else {
					// Without info, every field shows "no data" and the state image falls back to
					// car_state_100.
					int[] ids = { R.id.car_page_text_accum,
							R.id.car_page_text_fuel,
							R.id.car_page_text_temp,
							R.id.car_page_text_sim,
							R.id.car_page_addres_text };
					String str = getResources().getString(R.string.car_page_text_not_data);
					for (int i = 0; i < ids.length; i++) {
						((TextView) page.findViewById(ids[i])).setText(str);
					}
					image1 = (ImageView) page.findViewById(R.id.car_page_car_state_img);
					image1.setImageResource(R.drawable.car_state_100);
					
					((TextView) page.findViewById(R.id.car_page_text_accum_state)).setText("");
				}
				break;
			case 2:
				// The footer spinner shows until beginUsed is set. The list is refilled from the
				// current car's events only when that list is non-null.
				ProgressBar pb = (ProgressBar) footerView.findViewById(R.id.lv_loading_progress);
				TextView tv = (TextView) footerView.findViewById(R.id.lv_tv_begin_used);
				if (beginUsed) {
					pb.setVisibility(View.INVISIBLE);
					tv.setVisibility(View.VISIBLE);
					tv.setText(R.string.jp_begin_used);
				} else {
					pb.setVisibility(View.VISIBLE);
					tv.setVisibility(View.INVISIBLE);
				}
				
				if (dataStore != null && dataStore.getCurrentCar().getEvents() != null) {
					journalAdapter.setItems(dataStore.getCurrentCar().getEvents());
				}
				
				break;
			default:
		}
		// This only runs on a real tab change. Opening the journal hides the indicator and clears
		// eventIndicator, and the new tab's data is then requested.
		if (pageInd != selectedInd) {
			if (serviceManager != null) {
				
				ImageView anim = (ImageView) findViewById(R.id.bottom_bar_indicator);
				
				if (pageInd == 2) {
					anim.setVisibility(View.INVISIBLE);
					serviceManager.eventIndicator = -1;
				} else if (serviceManager.eventIndicator != -1) {
					anim
							.setImageResource(bottomBarIndicatorIcons[serviceManager.eventIndicator]);
					
					anim.setVisibility(View.VISIBLE);
					
				}
			}
			requestPageData(pageInd);
			
		}
	}
	
	@Override
	public final void onCommandSelected(int cmd) {
		pendingCommand = cmd;
		removeDialog(7);
		showDialog(7);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// connectionState -1 has bit 1 set, so onResume attaches this screen to the service.
		connectionState = -1;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_page);
		
		handler = new MainHandler(this);
		
		//Bottom Bar
		bottomBar = new BottomBarTouchListener(this,bottomBarButtonIds,bottomBarImageIds,
			bottomBarUpIcons,bottomBarDownIcons,bottomBarTextIds,0);
		bottomBar.onTabChanged(1);
		
		Bundle b = getIntent().getExtras();
		// A true "show" boolean extra sets resumePending; a missing bundle or a false value leaves
		// it as it was.
		if (b != null && b.getBoolean("show")) {
			resumePending = true;
		}
		
	}
	
	@Override
	public final View createPage(int tagIndex) {
		LayoutInflater inflater;
		View page = null;
		switch (tagIndex) {
			case 0:
				
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				page = inflater.inflate(R.layout.commander_page, null);
				MainSurfaceView surface=(MainSurfaceView) page.findViewById(R.id.cp_surface);
				
				surface.setListeners(this,dataStore);
				
				break;
			
			case 1:
				
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				page = inflater.inflate(R.layout.car_page, null);
				topLayer = (RelativeLayout) page.findViewById(R.id.car_page_layer_top);
				topLayer.setOnTouchListener(new ConsumeTouchListener(this));
				topParams = (RelativeLayout.LayoutParams) topLayer.getLayoutParams();
				
				overMapLayer = (RelativeLayout) page.findViewById(R.id.car_page_layer_over_map);
				overMapParams = (RelativeLayout.LayoutParams) overMapLayer.getLayoutParams();
				
				pageLayout = (RelativeLayout) page.findViewById(R.id.car_page_layout);
				
				overMapHeight = overMapParams.height;
				
				MapFragment mapFrag = (MapFragment) (getFragmentManager()
						.findFragmentById(R.id.car_page_map_view));
				map = mapFrag.getMap();
				map.a(false);
				// The camera starts at fixed coordinates at zoom 10 until the first car refresh
				// moves it.
				LatLng startPosition = new LatLng(54.0, 54.0);
				CameraUpdate update=CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(startPosition).zoom(10.0f).build());
				map.moveCamera(update);
				
				((ImageView) page.findViewById(R.id.car_page_btn_slider))
						.setOnTouchListener(new MapPanelTouchListener(this));
				((ImageView) page.findViewById(R.id.cp_mv_btn_autotrack)).
						setOnClickListener(new MainMapClickListener(this));
				break;
				
			case 2:
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				page = inflater.inflate(R.layout.journal_page, null);
				ListView journal = ((ListView) page.findViewById(R.id.jp_list));
				journal.setClickable(true);
				
				journalAdapter = new TopAdapter(this);
				// The footer is added before setAdapter because older Android versions reject
				// addFooterView after an adapter is set.
				footerView = inflater.inflate(R.layout.footer_loading,
										null);
				footerView.setClickable(false);
				journal.addFooterView(footerView);
				journal.setAdapter(journalAdapter);
				journal.setOnItemClickListener(new JournalItemClickListener(this));
				journal.setOnScrollListener(new JournalScrollListener(this));
				
				break;
			case 3:
				
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				page = inflater.inflate(R.layout.more_page, null);
				GridView menu = (GridView) page.findViewById(R.id.more_page_gridview);
				
				MoreMenuAdapter adapter = new MoreMenuAdapter(this);
				adapter.setClickListener(new MainMenuClickListener(this));
				menu.setAdapter(adapter);
				
			default:
				
		}
		return page;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		busy = false;
		
		int initTabId = bottomBar.selectedIndex;
		requestPageData(initTabId);
		
	}
	
	@Override
	public final Activity getActivity()
	{
		
		return this;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On back, release() runs only when data store value 4 is present; default key handling
		// follows in either case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dataStore.getValue(4) != null) {
				release();
			}
			
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		com.google.android.gms.c.b.a("onPrepareDialog ");
		
		switch (id) {
			case 2:
			case 5:
					if (id == 5) {
						dialog.setTitle(R.string.mp_header_dialog_res_ok_cmd);
					} else {
						dialog.setTitle(R.string.dialog_error_tittle);
					}
					if (resultCode < 0) {
						((AlertDialog) dialog)
								.setMessage(getResources().getString(R.string.mp_dialog_res_ok_cmd_sms));
					} else {
						if (resultCode == 1001) {
							((AlertDialog) dialog).setMessage(serviceManager.lastError);
						} else {
						((AlertDialog) dialog)
								.setMessage(
										getResources().getStringArray(id == 5 ? R.array.mp_res_cmd : R.array.http_error)[resultCode]);
						}
					}
					break;
				case 3:
					((AlertDialog) dialog).setMessage(getResources().getStringArray(R.array.sms_error)[resultCode]);
					break;
				case 4:
					// Adds the question about sending by SMS to the error text, taken from
					// lastError for 1001 and otherwise from http_error.
					if (resultCode == 1001) {
						((AlertDialog) dialog).setMessage(serviceManager.lastError + 
								"\n" +
								getResources().getString(R.string.question_send_sms));
					} else {
					((AlertDialog) dialog)
							.setMessage(getResources().getStringArray(R.array.http_error)[resultCode] +
									"\n" + getResources().getString(R.string.question_send_sms));
					}
					break;
				case 6:
					((AlertDialog) dialog)
							.setMessage(getResources().getString(R.string.available_soon));
					break;
				case 7:
					
					// Replaces every "%V" with the surface's selectedText, which requires page 0
					// to have been created.
					String cmd_name = getResources().getString(R.string.done_cmd).replace("%V",
							((MainSurfaceView) bottomBar.pages[0].findViewById(R.id.cp_surface))
							.selectedText);
					((AlertDialog) dialog).setMessage(cmd_name);
					
					break;
			
		}
		
	}
	
}
