/*
 * Handles taps on main menu items, choosing the action by the Integer tag on the tapped view. Tags
 * 2, 3 and 5 act at once (a phone call, dialog 6, release()), and tags 0, 1 and 4 open another
 * screen of the app.
 */
package telvetor.universe.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MainMenuClickListener implements View.OnClickListener {

	private MainActivity activity;

	MainMenuClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	final public void onClick(View ele) {
		// The tag must be an Integer; a missing tag makes the unboxing throw NullPointerException.
		int itemIndex = (Integer) ele.getTag();
		switch (itemIndex) {

		case 2: {
			// ACTION_CALL dials at once and needs the CALL_PHONE permission.
			this.activity.startActivity(new Intent(
					Intent.ACTION_CALL,
					Uri.parse("tel:+70000000000")));
			break;
		}
		case 3: {
			this.activity.showDialog(6);
			break;
		}
		case 5: {
			this.activity.release();
			break;
		}
		default: {
			Intent intent = new Intent();
			Context context = this.activity.getContext();
			Class target = null;
			switch (itemIndex) {
			case 0: {
				target = SettingsMainPage.class;
				break;
			}
			case 1: {
				target = StatisticsPage.class;
				break;
			}
			case 3: {
				target = CounterListActivity.class;
				break;
			}
			case 4: {
				target = InfoActivity.class;
				break;
			}
			}
			intent.setClass(context, target);
			this.activity.startActivity(intent);
			break;
		}
		}
	}
}
