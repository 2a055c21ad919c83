package telvetor.universe.screens;

import android.view.View;

/**
 * Слушатель нажатия на дату начала, с выставлением значения в новую дату
 *
 */
final class  BeginDateClickListener implements View.OnClickListener {

	private SearchStatisticsActivity parent;
	
	BeginDateClickListener(SearchStatisticsActivity st) {
		parent = st;
	}
	
	@Override
	public final void onClick(View v) {
    	
		// Aims the shared label and picker array at the begin fields, so SearchDateSetListener
		// writes into beginDate.
		parent.pickerDateView = parent.beginDateView;
		parent.pickerDate = parent.beginDate;
		
		parent.showDialog(SearchStatisticsActivity.DATE_DIALOG_ID);
	}

}
