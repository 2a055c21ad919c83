/*
 * Points the parent's shared picker fields at the end date array and its view, then opens the date
 * dialog, so the date-set callback writes into the end date.
 */
package telvetor.universe.screens;

import android.view.View;

/**
 * Слушатель нажатия на дату окончания, с выставлением даты.
 *
 */
final class  EndDateClickListener implements View.OnClickListener {

	private SearchStatisticsActivity parent;
	
	EndDateClickListener(SearchStatisticsActivity st) {
		parent = st;
	}
	
	@Override
	public final void onClick(View v) {
    	
		parent.pickerDateView = parent.endDateView;
		parent.pickerDate = parent.endDate;

		parent.showDialog(SearchStatisticsActivity.DATE_DIALOG_ID);
	}

}
