/*
 * Writes the picked date into whichever array pickerDate currently refers to, as set by the begin
 * or end click listener, in day, month, year order. The month stays zero-based, as DatePicker
 * gives it. It then clamps the date, shows it formatted in pickerDateView and switches the period
 * spinner to item 3.
 */
package telvetor.universe.screens;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import telvetor.universe.storage.StatsSnapshot;

/**
 * Слушатель выставления даты.
 *
 */
final class SearchDateSetListener implements DatePickerDialog.OnDateSetListener {

	private SearchStatisticsActivity parent;
	
	SearchDateSetListener(SearchStatisticsActivity st) {
		parent = st;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		parent.pickerDate[2] = year;
		parent.pickerDate[1] = monthOfYear;
		parent.pickerDate[0] = dayOfMonth;

		SearchStatisticsActivity.clampSelectedDate(parent, parent.pickerDate);

	    parent.pickerDateView.setText(StatsSnapshot.formatDisplayDate(parent.pickerDate));

		parent.periodSpinner.setSelection(3);
	}
}
