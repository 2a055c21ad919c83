package telvetor.universe.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import telvetor.universe.R;

/**
 * Модальное окно загрузки
 */
public final class LoadingOverlay {

	/**
	 * Родительный контейнер
	 */
	private ViewGroup parent;

	/**
	 * Корневая вьюха, которая собственно и игнорирует все клики
	 */
	private View view;

	/**
	 * Сокрытие окна
	 */
	public final void hide() {
		// Does nothing when not shown, so calling it repeatedly is harmless.
		if (this.view != null) {
			this.parent.removeView(this.view);
			this.view = null;
			this.parent = null;
		}
	}

	/**
	 * Отображение. Если не вызывалось, не будет закрыто
	 * @param message - текст
	 * @param container - контейнер, в который будет добавлена вьюха
	 * @param onCancelListener - быстрый способ получить "отменную" от пользователя. Если null, то кнопка будет скрыта
	 */
	public final void show(final String message, final ViewGroup container, final View.OnClickListener onCancelListener) {
		// The first show inflates the overlay full-size. Its clickable root takes the touches
		// meant for views beneath it.
		if (this.view == null) {
			final LayoutInflater inflater = 
					(LayoutInflater)container.getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			this.view = inflater.inflate(R.layout.loading_screen, null);
			this.view.setClickable(true);
			container.addView(this.view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.parent = container;
		} else if (this.parent != container) {
			this.parent.removeView(this.view);
			container.addView(this.view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.parent = container;
		}
		// The text and the button are updated on every call, including reuse.
		final TextView tw = (TextView)this.view.findViewById(R.id.lv_text);
		tw.setText(message);
		final Button button = (Button)this.view.findViewById(R.id.lv_btn);
		button.setOnClickListener(onCancelListener);
		if (onCancelListener == null) {
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			button.setVisibility(View.INVISIBLE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
	}

}
