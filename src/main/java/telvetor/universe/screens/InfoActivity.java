/*
 * Shows the about text with its first %V replaced by the app's version name and code, e.g. name
 * 1.2 and code 34 give "1.2 (34)".
 */
package telvetor.universe.screens;

import android.os.Bundle;
import android.widget.TextView;

import telvetor.universe.R;
import telvetor.universe.utils.PinLockActivity;

public class InfoActivity extends PinLockActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_page);
		final TextView tv = (TextView) findViewById(R.id.as_tv_about);
		
		String text = getString(R.string.info_text);
		String vn = "N";
		String vc = "N";
		try {
			vn = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			vc = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch(Exception e) {
			vn = "N";
		}
		
		text = text.replaceFirst("%V", vn + " (" + vc + ")");
		tv.setText(text);
	}
}
