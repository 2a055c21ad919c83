/*
 * Touch handler that reports every event as consumed and does nothing else, so the view it sits on
 * swallows all touches.
 */
package telvetor.universe.screens;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
    NoOpTouchListener(CarPage carPage) {
    }

    @Override
	public final boolean onTouch(View v, MotionEvent event) {
	return true;
    }
}
