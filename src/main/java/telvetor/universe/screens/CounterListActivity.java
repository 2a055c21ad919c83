/*
 * Shows the current car's counters in a list, with an add button and a delete confirmation dialog.
 * onCreate sets up the layout and points the add button at the counter creation listener. Each
 * onResume calls refreshCounterList, which inflates the ListView and its MileageAdapter once,
 * attaches the list to the container when rows exist and removes it when there are none. Because
 * the list is kept between resumes, the listAttached flag records whether it is currently a child
 * of the container.
 */
package telvetor.universe.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import telvetor.universe.R;
import telvetor.universe.adapters.MileageAdapter;
import telvetor.universe.utils.PinLockActivity;

public class CounterListActivity extends PinLockActivity {
	private ListView counterList;
	private RelativeLayout container;
	private MileageAdapter adapter;
	String selectedCounterId;
	/**
	 * True only while counterList has been added to container; it stops a second addView on a
	 * later resume.
	 */
	private boolean listAttached;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.counterlist_page);
		container = (RelativeLayout) findViewById(R.id.main_page);
		
		final Button addBtn = (Button) findViewById(R.id.btn_common_bottom);
		addBtn.setText(R.string.settings_btn_add);
		addBtn.setOnClickListener(new OpenCreateCounterListener(this));

		listAttached = false;
	}

	@Override
	protected final Dialog buildDialog(final int id) {
		final AlertDialog dialog;
		// Only id 1 builds a dialog, a cancelable yes/no delete prompt; any other id returns null.
		switch (id) {
			case 1: {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setIcon(R.drawable.jp_indicator_alarm_nread);
				builder.setTitle(R.string.context_menu_delete);
				builder.setMessage(R.string.cl_delete_counter)
					.setPositiveButton(R.string.btn_yes,
							new CounterDeleteListener(this)).setNegativeButton(
							R.string.btn_no, new CounterDeleteCancelListener(this));
				builder.setCancelable(true);
				dialog = builder.create();
				break;
			}
			default: {
				dialog = null;
			}
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCounterList();
	}

	final void refreshCounterList() {
		final ArrayList t = dataStore.getCurrentCar().getCounters().getCounterRows();
		// The condition reduces to a non-null, non-empty row list; null or empty rows take the
		// else branch.
		if (t != null && (t == null || t.size() != 0)) {
			if (counterList == null) {
				final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				counterList = (ListView) li.inflate(R.layout.journal_page, null);
				adapter = new MileageAdapter(this, new CounterItemClickListener(this));
				counterList.setAdapter(adapter);
				counterList.setBackgroundColor(Color.WHITE);
				counterList.setClickable(false);
			}
			if (!listAttached) {
				container.addView(counterList, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			listAttached = true;
			// Items are handed to the adapter on every refresh, even when the list was already
			// attached.
			adapter.setItems(t);
		} else {
			if (counterList != null) {
				container.removeView(counterList);
			}
			listAttached = false;
		}
	}

}
