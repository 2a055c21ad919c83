/*
 * Any click on the bound view closes the StatisticsPage overlay through dismissOverlay.
 */
package telvetor.universe.screens;

import android.view.View;

final class StatisticsOverlayCloseListener implements View.OnClickListener {
    private StatisticsPage page;

    StatisticsOverlayCloseListener(StatisticsPage page) {
	super();
	this.page = page;
    }

    @Override
	public final void onClick(View v) {
	page.dismissOverlay();
    }
}
