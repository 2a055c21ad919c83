package telvetor.universe.screens;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
    private NoOpTouchListener(CarPage carPage) {
    }

    NoOpTouchListener(CarPage carPage, byte marker) {
	this(carPage);
    }

    @Override
	public final boolean onTouch(View v, MotionEvent event) {
	return true;
    }
}
