package telvetor.universe.screens;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

	private ConsumeTouchListener(MainActivity activity) {
	}

	ConsumeTouchListener(MainActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		return true;
	}

}
