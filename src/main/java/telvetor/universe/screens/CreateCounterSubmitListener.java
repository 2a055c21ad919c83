/*
 * Reads the counter name and mileage from the creation form and stops with a short toast if either
 * is empty. Otherwise it stores a new counter on the current car and closes the activity.
 */
package telvetor.universe.screens;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import telvetor.universe.R;
import telvetor.universe.storage.CarCounters;

/**
 * Click listener for "create counter" form submit button
 */
final class CreateCounterSubmitListener implements View.OnClickListener {

	/**
	 * Activity
	 */
	private CreateCounterActivity activity;
	/**
	 * Constructor
	 * @param activity - activity 
	 */
	CreateCounterSubmitListener(final CreateCounterActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(final View v) {
		// get name
		final EditText editName = (EditText)this.activity.findViewById(R.id.cc_name_edit);
		final String name = editName.getText().toString();
		// An empty name ends the click here, so nothing is stored and the form stays open; mileage
		// is checked only after this.
		if (name.length() == 0) {
			Toast.makeText(this.activity.getContext(),
					this.activity.getString(R.string.cc_error_name_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// get mileage
		final EditText editMileage = (EditText)this.activity.findViewById(R.id.cc_mileage_edit);
		final String mileage = editMileage.getText().toString();
		if (mileage.length() == 0) {
			Toast.makeText(this.activity.getContext(),
					this.activity.getString(R.string.cc_error_mileage_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// add
		final String[] columns = new String[CarCounters.COLUMNS.length];
		// The row is sized to CarCounters.COLUMNS, but only indexes 2, 3 and 4 are set, with
		// mileage in both 3 and 4; the rest stay null.
		columns[4] = mileage;
		columns[3] = mileage;
		columns[2] = name;
		final byte[] data = new byte[1];
		final CheckBox sms = (CheckBox)this.activity.findViewById(R.id.cc_checkbox_sms);
		// The SMS checkbox becomes one flag byte: 1 when checked, 0 otherwise.
		data[0] = sms.isChecked() ? (byte) 1 : (byte) 0;
		this.activity.dataStore.getCurrentCar().getCounters().addCounter(columns, data);
		
		// close
		this.activity.finish();
	}

}
