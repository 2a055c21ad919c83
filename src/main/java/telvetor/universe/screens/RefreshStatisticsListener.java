package telvetor.universe.screens;

import android.view.View;

final class RefreshStatisticsListener implements View.OnClickListener {
    private StatisticsPage page;

    RefreshStatisticsListener(StatisticsPage page) {
	super();
	this.page = page;
    }

    @Override
	public final void onClick(View v) {
	page.dismissOverlay();
    }
}
