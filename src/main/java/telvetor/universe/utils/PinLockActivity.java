/*
 * Base map activity that guards its screens with a four-digit PIN lock and a custom header. It
 * loads the shared UserRecord and ServerSync in onCreate, attaches to ServerSync on resume, and
 * detaches on stop and destroy. The resumePending flag decides when onResume shows the lock: the
 * first resume only arms it, starting a child activity or pressing back disarms it, and any other
 * armed resume slides the lock in. release logs out by queuing an event, opening LoginActivity and
 * finishing with result 2. Parent activities pass that result down the stack through
 * onActivityResult.
 */
package telvetor.universe.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import java.util.HashMap;

import telvetor.universe.R;
import telvetor.universe.UniverseMobClient;
import telvetor.universe.adapters.CarListAdapter;
import telvetor.universe.screens.LoadingOverlay;
import telvetor.universe.screens.LoginActivity;
import telvetor.universe.storage.CarRecord;
import telvetor.universe.storage.UserRecord;

public class PinLockActivity extends MapActivity implements CarCommands {
	
	/**
	 * Maps the current car's value 5, a string from "0" to "6", to a header indicator drawable.
	 * The lookup result is unboxed, so the value must be one of these keys.
	 */
	private static final HashMap indicatorIcons = new HashMap(10);
	static {
		indicatorIcons.put("0", R.drawable.header_indicator_no_connection);
		indicatorIcons.put("1", R.drawable.header_indicator_off);
		indicatorIcons.put("2", R.drawable.header_indicator_on);
		indicatorIcons.put("3", R.drawable.header_indicator_off);
		indicatorIcons.put("4", R.drawable.header_indicator_alarm);
		indicatorIcons.put("5", R.drawable.header_indicator_off);
		indicatorIcons.put("6", R.drawable.header_indicator_alarm);
	}
	
	private boolean loadDataStore = true;
	/**
	 * When false, setContentView skips requesting and filling the custom header.
	 */
	protected boolean showHeader = true;
	private boolean loadService = true;
	/**
	 * When false, onResume never shows the lock and the back key always passes through.
	 */
	protected boolean lockEnabled = true;
	
	private CarListAdapter carAdapter;
	
	protected boolean lockVisible;
	/**
	 * Armed by the first onResume and cleared when a child activity starts or back is pressed. If
	 * it is still set at the next onResume, the lock screen appears.
	 */
	protected boolean resumePending;
	
	public UserRecord dataStore = null;
	public ServerSync serviceManager = null;
	/**
	 * Bit 0 decides whether onResume attaches to serviceManager. It starts as 1, so attaching is
	 * on.
	 */
	protected int connectionState = 1;
	
	/**
	 * The last dialog created or prepared. showLockScreen dismisses it so it is not left showing
	 * over the lock.
	 */
	private Dialog activeDialog;
	private LoadingOverlay overlayHelper;
	
	protected final int[] digitIds = new int[] {R.id.lockp_dig0,R.id.lockp_dig1,R.id.lockp_dig2,R.id.lockp_dig3,R.id.lockp_dig4,R.id.lockp_dig5,R.id.lockp_dig6,R.id.lockp_dig7,R.id.lockp_dig8,R.id.lockp_dig9};
	public final int[] pinBoxIds = new int[]{R.id.lock_page_epin1,R.id.lock_page_epin2,R.id.lock_page_epin3,R.id.lock_page_epin4};
	/**
	 * Counts failed full-PIN entries since the lock last appeared; PinPadListener logs out on the
	 * third.
	 */
	int wrongAttempts;
	
	String enteredPin = ""; //stores user input
	/**
	 * Created once by showLockScreen and reused for later locks; cleared in onDestroy.
	 */
	View lockView = null;
	
	private void showLockScreen() {
		
		// Each new lock display starts with a fresh allowance of three tries.
		wrongAttempts = 0;
		
		if (activeDialog != null && activeDialog.isShowing()) {
			activeDialog.dismiss();
		}
		
		if (lockView == null) {
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lockView = inflater.inflate(R.layout.lock_screen, null);
			
			//prevent onTouch from affecting other views
			lockView.setClickable(true);
			
			View.OnClickListener pinPadListener = new PinPadListener(this);
			for (int i = 0; i < digitIds.length; i++) {
				RelativeLayout keyPad = (RelativeLayout)lockView.findViewById(digitIds[i]);
				// The tag is the digit PinPadListener appends to the PIN.
				keyPad.setTag(i);
				keyPad.setOnClickListener(pinPadListener);
			}
			
			ImageButton keyBack = (ImageButton)lockView.findViewById(R.id.lockp_dig_back);
			// Tag 10 tells PinPadListener to delete the last digit.
			keyBack.setTag(10);
			keyBack.setOnClickListener(pinPadListener);
			
			((RelativeLayout)findViewById(R.id.header_btn_logout)).setOnClickListener(new LogoutClickListener(this));
			
			((ViewGroup)findViewById(android.R.id.content)).addView(lockView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		
		// The string and the boxes are cleared together because PinPadListener uses the string's
		// length to pick the next box.
		enteredPin = "";
		
		for (int i = 0; i < pinBoxIds.length; i++) {
			TextView pinBox = (TextView)lockView.findViewById(pinBoxIds[i]);
			pinBox.setText("");
		}
		
		lockView.setVisibility(View.VISIBLE);
		Animation slideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		lockView.startAnimation(slideInUp);
		
		// While true, onKeyUp swallows the back key, so the lock can't be left without the PIN.
		lockVisible = true;
		
		((RelativeLayout)findViewById(R.id.header_btn_logout)).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.header_indicator)).setVisibility(View.INVISIBLE);
	}
	
	public final void dismissOverlay() {
		// Requires showOverlay to have run first, since overlayHelper is created there.
		overlayHelper.hide();
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public final void release() {
		com.google.android.gms.c.b.a("logout");
		
		((UniverseMobClient)getApplication()).getDatabase().blockAccess();
		
		//submit logout event
		EventMessage evt = new EventMessage(null, 7);
		evt.transport = 5;
		serviceManager.enqueue(evt);
		
		//navigate to login
		Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running LoginActivity and removes the activities
		// above it in the task.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(loginIntent);
		// Result 2 makes the parent's onActivityResult finish too, and that repeats down the
		// stack. This works because startActivity here always goes through startActivityForResult.
		setResult(2);
		finish(); //else curent activity is kept alive
	}
	
	@Override
	public final Context getContext() {
		// Returns the application context, whereas BaseFragment returns its activity.
		return getApplicationContext();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts; only result 2 from a child triggers the chained finish.
		if (resultCode == 2) {
			//this activity should close aswell
			setResult(2);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		if (loadDataStore) {
			dataStore = ((UniverseMobClient)getApplication()).getStore();
		}
		if (loadService) {
			serviceManager = ((UniverseMobClient)getApplication()).getServerSync();
		}
		
		// Starting disarmed means the first onResume only arms the lock, so a freshly opened
		// screen is not locked.
		lockVisible = false;
		resumePending = false;
	}
	
	protected Dialog buildDialog(int dialogId) {
		return null;
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		
		Dialog dialog = null;
		
		switch (dialogId) {
			case 2002:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.getting_data));
				// This progress dialog can't be cancelled with back, so it stays until code
				// dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();

				dialog = progressDialog;
				// Calling onPrepareDialog directly records the new dialog in activeDialog right
				// away.
				onPrepareDialog(dialogId, dialog);
				break;
			case 2001:
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				// The adapter is built only once, from the stored cars and dataStore value 3.
				// Later opens refresh it in onPrepareDialog instead.
				if (carAdapter == null) carAdapter = new CarListAdapter(this, dataStore.queryCars(CarListAdapter.modeValues), dataStore.getValue(3));
				
				builder.setAdapter(carAdapter, new CarSelectListener(this));
				
				builder.setIcon(0);
				dialog = builder.create();
				onPrepareDialog(dialogId, dialog);
				
				break;
			default:
				// Other ids go to the buildDialog hook, which returns null unless a subclass
				// overrides it.
				dialog = buildDialog(dialogId);
				break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		if (loadService && serviceManager != null) {
			serviceManager.detach(this);
		}
		lockView = null;
		activeDialog = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With the lock up, back is consumed by returning true, and other keys pass on.
		if (lockVisible && lockEnabled) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				//do nothing
			} else {
				return super.onKeyUp(keyCode, event);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back clears resumePending, so the next onResume does not show the lock.
				resumePending = false;
			} else {
				//pass through
			}
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.google.android.gms.c.b.a("onPause "+this);
		
		if (loadDataStore && dataStore != null) {
			// The shared store is closed on every pause, even though the dataStore reference stays
			// set.
			dataStore.close();
		}
	}
	
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		
		// Every created or re-shown dialog becomes activeDialog, so showLockScreen can dismiss it.
		activeDialog = dialog;
		
		switch (dialogId) {
			case 2001:
				// Uses the change_car_header_1 title when dataStore value 2 equals "1", and the
				// change_car_header_more title otherwise.
				if (dataStore.getValue(2).compareTo("1") == 0) {
					dialog.setTitle(R.string.change_car_header_1);
				} else {
					dialog.setTitle(R.string.change_car_header_more);
				}
				if (carAdapter != null)
					carAdapter.setCars(dataStore.queryCars(CarListAdapter.modeValues), dataStore.getValue(3));
				break;
		}
		
		super.onPrepareDialog(dialogId, dialog);
	}
	
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog, Bundle args) {
		// The bundle is ignored, so both overloads share one path.
		onPrepareDialog(dialogId, dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.google.android.gms.c.b.a("set "+(connectionState & 1)+" "+connectionState+" 1");
		if (loadService && (connectionState & 1) != 0) {
			serviceManager.attach(this);
		}
		
		// Example: opening the screen arms resumePending, and returning to it from elsewhere finds
		// it armed and shows the lock. Returning from a child started here finds it cleared, so
		// this resume only re-arms it.
		if (lockEnabled && resumePending) {
			showLockScreen();
		} else {
			resumePending = true;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (loadService && serviceManager != null) {
			serviceManager.detach(this);
		}
	}
	
	@Override
	public void onCommandResult(int command, int transport, int result, Object[] values) {
	}
	
	@Override
	public void onPollResult(int poll, long result, Object[] values) {
		
		// Only poll 1 updates the header. It reads value 5 of the current car, which
		// EventPollingThread sets to "0" when its command returns nonzero.
		if (poll == 1) {
			ImageView indicator = (ImageView)findViewById(R.id.header_indicator);
			CarRecord currentCar = dataStore.getCurrentCar();
			// Skipped when there is no current car or the car has no value 5 yet.
			if (currentCar != null && currentCar.getValue(5) != null) {
				indicator.setImageResource((Integer)indicatorIcons.get(currentCar.getValue(5)));
			}
		}
	}
	
	@Override
	public void setContentView(int layoutResource) {
		if (showHeader) {
			// The custom title must be requested before the content is set and filled in after it,
			// so these steps have to stay in this order.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.setContentView(layoutResource);
		if (showHeader) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
			
			ImageView indicator = (ImageView)findViewById(R.id.header_indicator);
			indicator.setEnabled(false);
			// Needs dataStore, so loadDataStore must be true and onCreate must have run whenever
			// showHeader is true.
			CarRecord currentCar = dataStore.getCurrentCar();
			if (currentCar != null && currentCar.getValue(5) != null) {
				indicator.setImageResource((Integer)indicatorIcons.get(currentCar.getValue(5)));
			}
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		resumePending = false;
		// Every launch goes through startActivityForResult with code 0, so result 2 can travel
		// back.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Clearing resumePending here means returning from a child does not lock the screen.
		resumePending = false;
		super.startActivityForResult(intent, requestCode);
	}
	
	public final void showOverlay(String message, ViewGroup targetView, View.OnClickListener cancelListener) {
		// The overlay helper is created on first use and reused afterwards.
		if (overlayHelper == null) {
			overlayHelper = new LoadingOverlay();
		}
		overlayHelper.show(message, targetView, cancelListener);
	}
}
