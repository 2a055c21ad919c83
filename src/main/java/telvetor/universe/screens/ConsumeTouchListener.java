/*
 * Consumes every touch by returning true, so the view's own touch handling never runs.
 */
package telvetor.universe.screens;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

	ConsumeTouchListener(MainActivity activity) {
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		return true;
	}

}
