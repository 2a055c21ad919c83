/*
 * Dispatches taps on the more-page grid by the Integer tag on the tapped view. Tag 2 places a
 * phone call, 3 does nothing, and 5 calls release on the fragment. Tags 0, 1 and 4 start the
 * settings, statistics or info screen through an explicit intent launched from the fragment.
 */
package telvetor.universe.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Слушатель событий кликов на дополнительной вкладке
 */
final class MoreClickListener implements View.OnClickListener {

	private MoreFragment fragm;
	
	MoreClickListener(MoreFragment frag) {
		fragm = frag;
	}
	
	@Override
	public final void onClick(View v) {
		
		// The view's tag must hold an Integer; otherwise this cast throws.
		int u = ((Integer)v.getTag()).intValue();
		
		switch (u) {
			case 2:
				fragm.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+78000000000")));
				return;
			case 3:
				return;
			case 5:
				fragm.release();
				return;
			default:
				break;
		}

		Intent k = new Intent();
		
		Context ctx = fragm.getContext();
		
		Class cls = null;
		
		switch (u) {
			case 0:
				cls = SettingsMainPage.class;
				break;
			case 1:
				cls = StatisticsPage.class;
				break;
			case 3:
				cls = CounterListActivity.class;
				break;
			case 4:
				cls = InfoActivity.class;
				break;
			default:
				break;
		}

		k.setClass(ctx, cls);
		
		fragm.startActivity(k);
	}
}
