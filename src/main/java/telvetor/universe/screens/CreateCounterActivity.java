/*
 * Screen for creating a counter: onCreate wires the bottom button to CreateCounterSubmitListener.
 * onPause hides the soft keyboard for whichever of the name or mileage fields holds focus before
 * the pause.
 */
package telvetor.universe.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import telvetor.universe.R;
import telvetor.universe.utils.PinLockActivity;

public class CreateCounterActivity extends PinLockActivity {

	@Override
	protected void onPause() {
		// Each field is checked on its own, and hiding uses that field's window token, so an
		// unfocused field is left alone.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		final TextView tv  = (TextView) findViewById(R.id.cc_name_edit);
		if (tv.isFocused()) {
			imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
		}
		
		final TextView tv2  = (TextView) findViewById(R.id.cc_mileage_edit);
		if (tv2.isFocused()) {
			imm.hideSoftInputFromWindow(tv2.getWindowToken(), 0);
		}
		
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_counter);
		
		final Button submitButton = (Button) findViewById(R.id.btn_common_bottom);
		submitButton.setOnClickListener(new CreateCounterSubmitListener(this));
	}

}
