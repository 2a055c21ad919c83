package telvetor.universe.screens;

import android.os.Handler;
import android.os.Message;

/**
 * Обработчик для главной активности
 */
final class MainHandler extends Handler {

	/**
	 * Активность
	 */
	private MainActivity activity;

	/**
	 * Конструктор
	 * @param activity - активность
	 */
	MainHandler(final MainActivity activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message msg) {
		// Message 101 starts a 30000 ms (30 s) loading animation on page 0, which must be a
		// MainSurfaceView. Any other what goes to endCommand unchanged.
		if (msg.what == 101) {
			final MainSurfaceView view = (MainSurfaceView)this.activity.bottomBar.pages[0];
			view.startLoadingAnimation(30000L);
			return;
		}
		this.activity.endCommand(msg.what);
	}

}
