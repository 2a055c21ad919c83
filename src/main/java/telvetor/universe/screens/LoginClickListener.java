/*
 * Login button on LoginActivity. It uses the same attemptLogin path as DemoLoginClickListener, but
 * sets demoMode to false first, so a flag left by an earlier demo tap does not carry into this
 * login.
 */
package telvetor.universe.screens;

import android.view.View;

/**
 * Кнопка входа: снимает флаг демо-режима и входит
 */
final class LoginClickListener implements View.OnClickListener {

	/**
	 * Активность
	 */
	private LoginActivity activity;
	/**
	 * Конструктор
	 * @param la - текущая активность
	 */
	LoginClickListener(final LoginActivity la) {
		this.activity = la;
	}

	@Override
	public final void onClick(final View v) {
		// The flag is cleared before attemptLogin so the check sees the new value.
		this.activity.demoMode = false;
		LoginActivity.attemptLogin(this.activity);
	}

}
