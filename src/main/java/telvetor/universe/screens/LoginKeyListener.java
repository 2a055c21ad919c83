package telvetor.universe.screens;

import android.view.KeyEvent;
import android.view.View;

/**
 * Обработчик нажатия enter
 */
final class LoginKeyListener implements View.OnKeyListener {

	/**
	 * Активность
	 */
	private LoginActivity activity;
	/**
	 * Конструктор
	 * @param la - activity
	 */
	LoginKeyListener(final LoginActivity la) {
		this.activity = la;
	}

	@Override
	public final boolean onKey(final View v, final int keyCode,
			final KeyEvent event) {
		// Only ACTION_DOWN is handled, so one Enter press (down plus up) runs attemptLogin once.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				LoginActivity.attemptLogin(this.activity);
				break;
			default:
				break;
			}
		}
		// событие не поглощается, стандартная обработка продолжается
		return false;
	}

}
