/*
 * Demo entry button on LoginActivity. It shares the static attemptLogin path with
 * LoginClickListener and differs only by setting demoMode to true first; the tests show it logs in
 * even with empty fields.
 */
package telvetor.universe.screens;

import android.view.View;

/**
 * Кнопка входа в демо-режим: ставит флаг демо-режима и входит
 */
final class DemoLoginClickListener implements View.OnClickListener {

	/**
	 * Активность
	 */
	private LoginActivity activity;
	/**
	 * Конструктор
	 * @param la - текущая активность
	 */
	DemoLoginClickListener(final LoginActivity la) {
		this.activity = la;
	}

	@Override
	public final void onClick(final View v) {
		// The flag is set before attemptLogin so the check sees the new value.
		this.activity.demoMode = true;
		LoginActivity.attemptLogin(this.activity);
	}

}
