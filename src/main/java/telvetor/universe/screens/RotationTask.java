/*
 * Runs MainSurfaceView's sweep animation on a background thread. It steps sweepAngle and asks the
 * UI thread to redraw until the sweep passes 360.
 */
package telvetor.universe.screens;

import android.os.AsyncTask;

 final class RotationTask extends AsyncTask {
	private MainSurfaceView view;

	RotationTask(MainSurfaceView view) {
		this.view = view;
	}

	@Override
	final protected Object doInBackground(Object... params) {
		while (view.animStartTime > 0L && view.animating) {
			// The angle grows 6 per animDuration of elapsed time, starting at 6. With 250 ms
			// elapsed and animDuration 50 it is (5+1)*6 = 36; when the quotient reaches 60 it is
			// 366, which ends the loop.
			view.sweepAngle = (int) ((System.currentTimeMillis()
					- view.animStartTime) / view.animDuration + 1L) * 6;
			if (view.sweepAngle > 360) {
				view.animStartTime = 0L;
				view.animating = false;
			}
			publishProgress(view.sweepAngle);

		}
		return 0;
	}

	@Override
	final protected void onProgressUpdate(Object... values) {
		// Runs on the UI thread and redraws only while the view is on screen.
		if (this.view.isShown()) {
			this.view.invalidate();
		}
	}

	@Override
	final protected void onPostExecute(Object result) {

	}
}
