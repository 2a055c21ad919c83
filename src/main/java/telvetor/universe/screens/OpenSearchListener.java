/*
 * Click handler that opens SearchStatisticsActivity for a result with request code 10, which
 * returns to StatisticsPage.onActivityResult.
 */
package telvetor.universe.screens;

import android.content.Intent;
import android.view.View;

final class OpenSearchListener implements View.OnClickListener {
    private StatisticsPage page;

    OpenSearchListener(StatisticsPage page) {
	super();
	this.page = page;
    }

    @Override
	public final void onClick(View v) {
	Intent i = new Intent(page.getContext(), SearchStatisticsActivity.class);
	page.startActivityForResult(i, 10);
    }
}
