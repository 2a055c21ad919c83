/*
 * Validates the chosen period on confirm. The begin and end dates, kept as day, month, year arrays
 * on the parent, are turned into milliseconds through the parent's shared selectedDate. An end
 * before or equal to the start shows a toast and keeps the screen open. Otherwise both dates and
 * the parent's period index are stored on the current car's ledger snapshot and the screen
 * finishes.
 */
package telvetor.universe.screens;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;
import telvetor.universe.R;
import telvetor.universe.storage.StatsSnapshot;

/**
 * отсылаем отобранное значение
 *
 */
final class SearchConfirmListener implements View.OnClickListener {

	private SearchStatisticsActivity parent;
	
	SearchConfirmListener(SearchStatisticsActivity st) {
		parent = st;
	}
	
	@Override
	public final void onClick(View v) {
		
		parent.selectedDate.set(
			parent.beginDate[0],
			parent.beginDate[1],
			parent.beginDate[2]
		);

		// selectedDate is reused for both dates, so the start value must be read before the end
		// date overwrites it.
		long startDate = parent.selectedDate.toMillis(false);
		
		parent.selectedDate.set(
			parent.endDate[0],
			parent.endDate[1],
			parent.endDate[2]
		);
		
		long finalDate = parent.selectedDate.toMillis(false);
		
		// проверяем что б дата конца не меньше даты начала
		if (finalDate < startDate) {
			
			Toast t = Toast.makeText(parent.getContext(), R.string.ss_end_small_begin_data, Toast.LENGTH_SHORT);
			t.show();
			
		}
		else if (startDate == finalDate){
			
			Toast t = Toast.makeText(parent.getContext(), R.string.ss_err_begin_equally_end_data, Toast.LENGTH_SHORT);
			t.show();
			
		}
		else {
			StatsSnapshot snap = parent.dataStore.getCurrentCar().getLedger();
			snap.setStartDate(parent.beginDate[0], parent.beginDate[1], parent.beginDate[2]);
			snap.setEndDate(parent.endDate[0], parent.endDate[1], parent.endDate[2]);

			// записываем выбранный период
			snap.setPendingPeriodIndex(parent.period);

			parent.setResult(Activity.RESULT_CANCELED);
			parent.finish();
		}
	}

}
