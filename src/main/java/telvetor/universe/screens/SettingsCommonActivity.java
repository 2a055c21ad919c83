/*
 * Shows one settings screen inside the common settings frame, picked by the "screen_id" extra.
 * Screen 1 lists the car's phones, screens 2 to 4 list settings for the phone named by "phone_id",
 * and screens 5 and 6 list profiles of types 3 and 2. For screens 1, 5 and 6, onCreate shows a
 * synchronization overlay and enqueues events 10, 11 and 9. When one succeeds, onCommandResult
 * finds its screen through commandToScreen, calls refreshContent and removes the overlay; commands
 * 23 and 24 instead enqueue event 10 again. Dialog 1 confirms deleting selectedPhone, and dialog 2
 * asks for a new phone number.
 */
package telvetor.universe.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import telvetor.universe.R;
import telvetor.universe.adapters.SettingsAdapter;
import telvetor.universe.storage.CarSettings;
import telvetor.universe.utils.EventMessage;
import telvetor.universe.utils.PinLockActivity;

public class SettingsCommonActivity extends PinLockActivity {
	/**
	 * Command id of the latest result. onCommandResult stores it and then branches on it.
	 */
	int lastCommand;
	private int screenId;
	/**
	 * Phone names from the current car's settings, filled by refreshContent(1). List group
	 * positions and selectedPhone index into this array.
	 */
	String[] phoneNames;
	/**
	 * Setting ids shown on screens 2, 3 and 4, in that order. Each set goes to a SettingsAdapter
	 * together with the phone's values.
	 */
	private static final int[] alarmItemIds = {2,3,4,5,8,9,10,11,12,13,14,15};
	private static final int[] eventItemIds = {16,17,18,19,20};
	private static final int[] otherItemIds = {1,6,7,21,22};
	/**
	 * Used for screen 5 (profile 3); systemProfileItemIds is used for screen 6 (profile 2).
	 */
	private static final int[] sensorProfileItemIds = {1000,2,4,1000,0,1,3};
	private static final int[] systemProfileItemIds = {0,1,2,3,4,5,6};
	String phoneId;
	/**
	 * Group index of the phone whose context menu was opened. It is set before dialog 1 can
	 * appear.
	 */
	int selectedPhone;
	RelativeLayout mainView;
	
	//maps a completed command to the content that has to be refreshed
	static final HashMap commandToScreen = new HashMap();
	static {
		commandToScreen.put(9, 6);
		commandToScreen.put(11, 5);
		commandToScreen.put(10, 1);
	}	
	
	
	/**
	 * Reloads stored settings into the views onCreate built for the given screen id; ids outside 1
	 * to 6 do nothing. It runs once at the end of onCreate with the stored data, and again after a
	 * matching command succeeds.
	 */
	private void refreshContent(final int state) {
		com.google.android.gms.c.b.a("Settings update contentv "+state);
		switch (state) {
		case 1:
			//populate list of phones
			phoneNames = dataStore.getCurrentCar().getSettings().getPhoneNames();
			final ExpandableListView list = (ExpandableListView)mainView.findViewById(R.id.expand_list);
			final ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String,String>>();
			final ArrayList<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();
			final String[] groupLines = {"text"};
			final String[] childLines = {"text"};
			final int[] groupIds = {R.id.expand_group_name};
			final int[] childIds = {R.id.standart_expand_child_name};
			final String[] child = this.getResources().getStringArray(R.array.phone_settings);
			// With no phone names the adapter gets empty lists, so the list is blank and the add
			// button stays enabled.
			if (phoneNames!=null){
				HashMap<String, String> map;
				ArrayList<HashMap<String, String>> children = null;
				// Each phone group gets its own copy of the same child rows from
				// R.array.phone_settings.
				for(int i = 0; i < phoneNames.length; i++){
					map = new HashMap<String, String>();
					map.put("text", phoneNames[i]);
					children = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < child.length; j++) {
						final HashMap<String, String> childMap = new HashMap<String, String>();
						childMap.put("text", child[j]);
						children.add(childMap);
					}
					groupData.add(map);
					childData.add(children);
				}
			}
			list.setAdapter(new SimpleExpandableListAdapter(this, groupData, R.layout.standart_expand_group_element_bg, groupLines, groupIds, childData, R.layout.standart_expandlist_child_element, childLines, childIds));
			final Button btn = (Button) findViewById(R.id.btn_common_bottom);
			//if amount of phones is 4 or more, disable the "add phone" button
			if (phoneNames != null && phoneNames.length >= 4) {
				com.google.android.gms.c.b.a("color "+this.getResources().getColor(R.color.standart_button_inactive_text_color));
				btn.setTextColor(this.getResources().getColor(R.color.standart_button_inactive_text_color));
				btn.setEnabled(false);
			} else {
				btn.setTextColor(this.getResources().getColor(R.color.standart_button_active_text_color));
				btn.setEnabled(true);
			}
			break;
		// Screens 2 to 4 reuse the SettingsAdapter that onCreate set, and only swap in fresh
		// values for phoneId.
		case 2:
		case 3:
		case 4:
			ListView list_journal_pages = (ListView) mainView.findViewById(R.id.jp_list);
			SettingsAdapter adp = (SettingsAdapter) list_journal_pages.getAdapter();
			adp.setValues(dataStore.getCurrentCar().getSettings().getSettingsByName(phoneId));
			break;
		case 5:
		case 6:
			ListView settingsList = (ListView) mainView.findViewById(R.id.jp_list);
			SettingsAdapter settingsAdapter = (SettingsAdapter) settingsList.getAdapter();
			// Screen 5 loads profile type 3 and screen 6 loads type 2, matching onCreate.
			final int profType = state==5?3:2;
			final Object[] out = dataStore.getCurrentCar().getSettings().loadSettings(profType);
			final Button applyButton = (Button) this.findViewById(R.id.btn_common_bottom);
			// The apply button is enabled only when both the adapter and the loaded profile exist.
			// When either is null the adapter keeps its old values.
			if (settingsAdapter != null && out != null) {
				applyButton.setEnabled(true);
				settingsAdapter.setValues(out);
			} else {
				applyButton.setEnabled(false);
			}
			break;
		}
		
	}
	
		@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.settings_common);
		//identify desired screen and add it's view to layout
		final Bundle b = getIntent().getExtras();
		// Picks the screen. For an id outside 1 to 6 no content view is added, no event is sent
		// and refreshContent does nothing.
		screenId = b.getInt("screen_id");
		phoneId = b.getString("phone_id");
		mainView = (RelativeLayout) this.findViewById(R.id.settings_main_view);
		View contentView = null;
		ViewGroup.LayoutParams mainViewParams;
		final LayoutInflater inf = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch(screenId){
			case 1:
				contentView = (ExpandableListView) inf.inflate(R.layout.standart_expand_list, null);
				ExpandableListView list = (ExpandableListView)contentView.findViewById(R.id.expand_list);
				Display display = this.getWindowManager().getDefaultDisplay();
				int w = display.getWidth();
				// Puts the group indicator in a strip at the right edge, running from the display
				// width minus jp_event_right_line_width up to the full width.
				list.setIndicatorBounds(w - (int)this.getResources().getDimension(R.dimen.jp_event_right_line_width), w);
				list.setOnChildClickListener(new ChildItemClickListener(this));
				mainViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
				mainView.addView(contentView, mainViewParams);
				final Button btn = (Button) this.findViewById(R.id.btn_common_bottom);
				btn.setText(R.string.settings_btn_add);
				btn.setOnClickListener(new AddPhoneClickListener(this));
				// The list gets a context menu, which onCreateContextMenu limits to group rows.
				registerForContextMenu(list);// register context menu for list view
				break;
			case 5:
			case 6:
				final int[] idArr;
				final Object[] source;
				final int profileType;
				contentView = inf.inflate(R.layout.journal_page, null);
				ListView list_journal_pages = (ListView) contentView.findViewById(R.id.jp_list);
				if(screenId==5){
					profileType = 3;
					idArr = sensorProfileItemIds;
					
				} else {
					profileType = 2;
					idArr = systemProfileItemIds;
				}
				// The adapter starts with the stored profile, which may be null. refreshContent at
				// the end of onCreate then enables the apply button only if values are present.
				source = dataStore.getCurrentCar().getSettings().loadSettings(profileType);
				list_journal_pages.setAdapter(new SettingsAdapter(this, idArr, source,profileType));
				Button profileApplyButton = (Button) this.findViewById(R.id.btn_common_bottom);
				if(screenId==5){
					profileApplyButton.setOnClickListener(new SensorProfileApplyListener(this));
				} else {
					profileApplyButton.setOnClickListener(new SystemProfileApplyListener(this));
				}
				mainViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
				mainView.addView(contentView, mainViewParams);
				break;
			case 2:
			case 3:
			case 4:
				contentView = inf.inflate(R.layout.journal_page, null);
				ListView settingsList = (ListView) contentView.findViewById(R.id.jp_list);
				// Screen 2 takes alarmItemIds, screen 3 eventItemIds, and any other id (4 here)
				// otherItemIds. The adapter is given type 1.
				final int[] ar = screenId==2?alarmItemIds:screenId==3?eventItemIds:otherItemIds;
				settingsList.setAdapter(new SettingsAdapter(this,ar, dataStore.getCurrentCar().getSettings().getSettingsByName(phoneId),1));
				Button phoneApplyButton = (Button) this.findViewById(R.id.btn_common_bottom);
				phoneApplyButton.setOnClickListener(new PhoneSettingsApplyListener(this));
				mainViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
				mainView.addView(contentView, mainViewParams);
				break;
				
		}
		// Only screens 1, 5 and 6 ask the service for fresh data. These ids must stay the reverse
		// of commandToScreen, or their results never reach refreshContent.
		int eventTypeId = -1;
		switch(screenId){
			case 6:
				eventTypeId = 9;
				break;
			case 5:
				eventTypeId = 11;
				break;
			case 1:
				eventTypeId = 10;
				break;
		}
		if(eventTypeId != -1){
			final ViewGroup v = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
			// The overlay goes up before the request is queued. It stays until onCommandResult
			// dismisses it or replaces it with an error overlay.
			showOverlay(getResources().getString(R.string.synchronization),v,null);
			EventMessage em = new EventMessage(this,eventTypeId);
			serviceManager.enqueue(em);
		}
		refreshContent(screenId);
	}
	
	@Override
	protected final Dialog buildDialog(final int id) {
		AlertDialog d = null;
		AlertDialog.Builder b;
		switch (id) {
			case 1:
				b = new AlertDialog.Builder(this);
				b.setIcon(R.drawable.jp_indicator_alarm_nread);
				b.setTitle(R.string.context_menu_delete);
				b.setMessage(R.string.dialog_delete_phone_text);
				b.setPositiveButton(R.string.btn_yes, new PhoneRemoveConfirmListener(this));
				b.setNegativeButton(R.string.btn_no, new PhoneRemoveCancelListener(this));
				b.setCancelable(true);
				d = b.create();
				break;
			case 2:
				b = new AlertDialog.Builder(this);
				b.setMessage(R.string.dialog_add_phone_text);
				final EditText et = new EditText(this);
				et.setInputType(InputType.TYPE_CLASS_PHONE);
				// Input length is capped at CarSettings.defaultTypes[0] plus 10 characters.
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(CarSettings.defaultTypes[0] + 10) });
				
				final LinearLayout lay = new LinearLayout(this);
				lay.setOrientation(LinearLayout.VERTICAL);
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 0, 10, 0);
				lay.addView(et, lp);
				b.setView(lay);
				b.setPositiveButton(R.string.btn_yes, new PhoneAddConfirmListener(this, et));
				b.setNegativeButton(R.string.btn_no, new PhoneAddCancelListener(this));
				b.setCancelable(true);
				d = b.create();
				break;
		}
		return d;
	}

	@Override
	public final void onCommandResult(final int command, final int transport, final int result, final Object[] values) {
		com.google.android.gms.c.b.a("cmdComplete Calibration "+command+"result "+result);
		super.onCommandResult(command, transport, result, values);
		lastCommand = command;
		if (result != 0) {
			String errMsg = "";
        	if (result == 1001) {
        		errMsg = serviceManager.lastError;
        	} else {
        		errMsg = this.getResources().getStringArray(R.array.http_error)[result];
        	}
			// For command 23, a 1001 error carries a number in lastError that indexes
			// R.array.phone_add_errors, so lastError "2" shows entry 2. If it does not parse or is
			// out of range, the exception is swallowed and the raw lastError text stays.
			if ((command == 23) && (result == 1001)) {
				try {
					int i = Integer.valueOf(serviceManager.lastError);
            		errMsg = this.getResources().getStringArray(R.array.phone_add_errors)[i];
        		} catch (Exception e) {
            		
        		}
			}
			final ViewGroup v = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
			showOverlay(errMsg, v, new CommonCloseListener(this));
		} else {
			// A success of 23 or 24 leaves the overlay up and enqueues event 10. That result maps
			// to screen 1 through commandToScreen, which reloads the phone list and dismisses the
			// overlay.
			if(lastCommand != 23 && lastCommand != 24){
				if(commandToScreen.get(lastCommand)!=null){// prevent nullpointer for unsupported commands
					refreshContent((Integer)commandToScreen.get(lastCommand));
				}
				// Dismissed after every other successful command, including one with no entry in
				// commandToScreen.
				this.dismissOverlay();
			} else {
				EventMessage em = new EventMessage(this,10);
				serviceManager.enqueue(em);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result = true;
		// Id 1 is the delete entry added in onCreateContextMenu. selectedPhone is already set when
		// the confirmation dialog opens.
		if (item.getItemId() == 1) {
			showDialog(1);
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// Only group rows get a menu; child rows show none. selectedPhone can index phoneNames
		// because the list groups are built from it in the same order.
		if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			selectedPhone = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle(phoneNames[selectedPhone]);
			menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.context_menu_delete));
		}
	}

}
