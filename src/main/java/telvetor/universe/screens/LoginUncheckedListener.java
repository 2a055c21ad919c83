package telvetor.universe.screens;

import android.view.View;

/**
 * Анчекер флага отладочного использования
 */
final class LoginUncheckedListener implements View.OnClickListener {

	/**
	 * Активность
	 */
	private LoginActivity activity;
	/**
	 * Конструктор
	 * @param la - текущая активность
	 */
	LoginUncheckedListener(final LoginActivity la) {
		this.activity = la;
	}

	@Override
	public final void onClick(final View v) {
		// The flag is cleared before attemptLogin so the check sees the new value.
		this.activity.demoMode = false;
		LoginActivity.attemptLogin(this.activity);
	}

}
