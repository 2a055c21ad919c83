/*
 * Activity that shows the current car's statistics list with its period name and date range. It
 * shows the stored ledger at once, then requests fresh data with event 17 behind a synchronization
 * overlay and redraws when onCommandResult reports success. The calendar button opens the search
 * screen, and returning from it cancelled repeats the request.
 */
package telvetor.universe.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import telvetor.universe.R;
import telvetor.universe.adapters.CarStatisticsAdapter;
import telvetor.universe.storage.StatsSnapshot;
import telvetor.universe.utils.PinLockActivity;
import telvetor.universe.utils.EventMessage;

public class StatisticsPage extends PinLockActivity {
    private CarStatisticsAdapter statisticsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.statistics_car_page);

	ListView listView = (ListView) findViewById(R.id.sc_listview);
	statisticsAdapter = new CarStatisticsAdapter(this);
	listView.setAdapter(statisticsAdapter);
	listView.setClickable(false);
	listView.setDividerHeight(0);

	ImageView imageView = (ImageView) findViewById(R.id.sc_calendar_btn);
	imageView.setOnClickListener(new OpenSearchListener(this));

	showOverlay(

	getResources().getString(R.string.synchronization), (ViewGroup) getWindow().getDecorView()
		.findViewById(android.R.id.content),

		null);

	EventMessage message = new EventMessage(StatisticsPage.this, 17);
	serviceManager.enqueue(message);

	// Runs right after the request is enqueued, so the values already held for the car stay
	// visible under the overlay until the result arrives.
	showStatistics();
    }

    private void showStatistics() {
	StatsSnapshot statsSnapshot = dataStore.getCurrentCar().getLedger();

	String[] values = statsSnapshot.getValues();
	statisticsAdapter.setValues(values);

	((TextView) findViewById(R.id.sc_name)).setText(getResources().getStringArray(R.array.ss_spinner_arr)[statsSnapshot.getPeriodIndex()]);

	StringBuilder period = new StringBuilder();
	period.append(StatsSnapshot.formatDisplayDate(statsSnapshot.getCurrentStart()));
	period.append(" - ");
	period.append(StatsSnapshot.formatDisplayDate(statsSnapshot.getCurrentEnd()));

	((TextView) findViewById(R.id.sc_interval)).setText(period.toString());
    }

    @Override
    public final void onCommandResult(int command, int transport, int result, Object[] values) {
	super.onCommandResult(command, transport, result, values);

	// Result 0 refreshes the list and removes the overlay, and 1001 shows
	// serviceManager.lastError. Any other code indexes http_error, so it must be within that
	// array. The error overlay closes through StatisticsOverlayCloseListener.
	if (result == 0) {
	    showStatistics();
	    dismissOverlay();
	} else
	    showOverlay(

	    result == 1001 ? serviceManager.lastError : getResources().getStringArray(R.array.http_error)[result],

	    (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content),

	    new StatisticsOverlayCloseListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only RESULT_CANCELED starts a new request, whatever the request code; any other result
	// leaves the current view unchanged.
	if (resultCode == Activity.RESULT_CANCELED) {

	    showOverlay(

	    getResources().getString(R.string.synchronization), (ViewGroup) getWindow().getDecorView()
		    .findViewById(android.R.id.content),

		    null);

	    EventMessage message = new EventMessage(StatisticsPage.this, 17);
	    serviceManager.enqueue(message);
	}

	super.onActivityResult(requestCode, resultCode, data);
    }
}
