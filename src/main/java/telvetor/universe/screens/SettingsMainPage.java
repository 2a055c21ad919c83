/*
 * Top-level settings menu: a list with one row per entry in itemImages, each row pairing an image
 * with the name at the same index in R.array.sp_top_element_name. Tapping a row starts the screen
 * chosen by its position.
 */
package telvetor.universe.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import telvetor.universe.R;
import telvetor.universe.utils.PinLockActivity;

public class SettingsMainPage extends PinLockActivity implements AdapterView.OnItemClickListener{
	private static final int itemImages[] = {R.drawable.sp_top_image_1,R.drawable.sp_top_image_2,R.drawable.sp_top_image_3,R.drawable.sp_top_image_4};
	
	/**
	 * screen_id values sent to SettingsCommonActivity for list positions 0, 1 and 2: the phone
	 * list, profile type 3 and profile type 2.
	 */
	private static final int[] itemScreens = {1,5,6};
	
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.journal_page);
		ListView journalPages = (ListView) this.findViewById(R.id.jp_list);
		String img_name = "img";
		String name = "text";
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		final String[] names = this.getResources().getStringArray(R.array.sp_top_element_name);
		HashMap<String, Object> map;
		// The names array must hold at least as many entries as itemImages, or names[i] fails.
		for(int i = 0; i < itemImages.length; i++){
			map = new HashMap<String, Object>();
			map.put(name, names[i]);
			map.put(img_name, itemImages[i]);
			data.add(map);
		}
		// The "img" and "text" keys of each map bind to sp_top_indicator and sp_top_name in every
		// row.
		SimpleAdapter adp = new SimpleAdapter(this, data, R.layout.sp_top_element, new String[] {img_name,name}, new int[] {R.id.sp_top_indicator,R.id.sp_top_name});
		journalPages.setAdapter(adp);
		journalPages.setOnItemClickListener(this);
		com.google.android.gms.c.b.a("test "+null);
	}

	public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
		// Position 3 opens calibration and position 4 the PIN change screen. Any other position
		// indexes itemScreens, so only 0 to 2 are valid there.
		if(position == 3){
			final Intent i = new Intent();
			i.setClass(this.getContext(), SettingsCalibration.class);
			startActivity(i);
		} else if(position == 4){
			Intent i = new Intent();
			i.setClass(this.getContext(), ChangePinActivity.class);
			startActivity(i);
		} else {
			Intent i = new Intent();
			i.putExtra("screen_id", itemScreens[position]);
			i.setClass(this.getContext(), SettingsCommonActivity.class);
			this.startActivity(i);
		}
	}

}
