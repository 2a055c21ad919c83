/*
 * Spinner listener that passes the selected position straight to the search activity's
 * applyPeriod; losing the selection does nothing.
 */
package telvetor.universe.screens;

import android.view.View;
import android.widget.AdapterView;

final class SearchSpinnerListener implements AdapterView.OnItemSelectedListener {
    private SearchStatisticsActivity activity;

    SearchSpinnerListener(SearchStatisticsActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	activity.applyPeriod(pos);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
