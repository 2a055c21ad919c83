/*
 * Signs the user in. attemptLogin checks the login and password fields, or uses the demo pair, and
 * queues command 6 behind progress dialog 2002. A successful reply to 6 queues command 18 and
 * records demo mode in the store. A successful reply to 18 clears the fields, opens
 * ChangePinActivity and finishes. Empty fields show dialog 3, and any failed command closes the
 * progress dialog and shows dialog 2; onPrepareDialog picks the message for both from errorCode.
 */
package telvetor.universe.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import telvetor.universe.R;
import telvetor.universe.UniverseMobClient;
import telvetor.universe.utils.EventMessage;
import telvetor.universe.utils.PinLockActivity;

public class LoginActivity extends PinLockActivity {

	/**
	 * Used in place of the typed text whenever demoMode is set.
	 */
	static String demoLogin = "demo";
	static String demoPassword = "DEMO_PASSWORD";
	/**
	 * Index into lp_errors for dialog 3 or into http_error for dialog 2. The value 1001 shows
	 * serviceManager.lastError instead.
	 */
	int errorCode;
	boolean demoMode = false;

	// Validates the entered credentials and sends the login request.
	static void attemptLogin(LoginActivity activity) {
		String login = ((EditText) activity.findViewById(R.id.lp_et_login)).getText().toString();
		if (activity.demoMode) {
			login = demoLogin;
		}
		// An empty login sets errorCode 0 and an empty password sets 1, so dialog 3 shows
		// lp_errors[0] or lp_errors[1].
		if (login.length() <= 0) {
			activity.errorCode = 0;
			activity.showDialog(3);
		} else {
			String password = ((EditText) activity.findViewById(R.id.lp_et_pass)).getText().toString();
			if (activity.demoMode) {
				password = demoPassword;
			}
			if (password.length() <= 0) {
				activity.errorCode = 1;
				activity.showDialog(3);
			} else {
				activity.showDialog(2002);
				// The password goes in slot 0 and the login in slot 1. Dialog 2002 stays up until
				// onCommandResult handles the reply.
				EventMessage message = new EventMessage(activity, 6);
				message.arguments[1] = login;
				message.arguments[0] = password;
				activity.serviceManager.enqueue(message);
			}
		}
	}
	
	@Override
    protected final Dialog buildDialog(int dialogId) {
		AlertDialog dialog = null;
		switch (dialogId) {
		// Only the two error dialogs are built; any other id returns null. onPrepareDialog is
		// called at once, so the first showing already has its message.
		case 2:
		case 3: {
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setTitle(R.string.dialog_error_tittle);
			builder.setNeutralButton(R.string.btn_ok, new LoginDismissListener(this));
			builder.setCancelable(true);
			dialog = builder.create();
			onPrepareDialog(dialogId, dialog);
			break;
		}
		}
		return dialog;
	}

	@Override
	public final void onCommandResult(int commandCode, int transport,
			int errorCode, Object[] parameters) {
		super.onCommandResult(commandCode, transport, errorCode, parameters);
		com.google.android.gms.c.b.a("Login oage result " + commandCode + " " + errorCode);
		if (errorCode == 0) {
			if (commandCode == 6) { 
				// After a successful login, command 18 follows. Store value 4 becomes "+" for a
				// demo login and null otherwise.
				EventMessage message = new EventMessage(LoginActivity.this, 18);
				this.serviceManager.enqueue(message);
				((UniverseMobClient) getApplication()).getStore().setValue(4,	demoMode ? "+" : null);
			}
			if (commandCode == 18) {
				// The progress dialog from attemptLogin closes only here or on an error.
				dismissDialog(2002); 
				((EditText) findViewById(R.id.lp_et_login)).setText("");
				((EditText) findViewById(R.id.lp_et_pass)).setText("");
				Intent intent = new Intent(this.getApplicationContext(),
						ChangePinActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
				demoMode = false;
			}
		} else {
			// The failing code is kept so onPrepareDialog can show it in dialog 2.
			this.errorCode = errorCode;
			dismissDialog(2002);
			showDialog(2); 
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait change the logo; other orientation values leave it as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((ImageView) findViewById(R.id.lp_logo)).setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			((ImageView) findViewById(R.id.lp_logo)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No header and no PIN lock on this screen.
		showHeader = false;
		lockEnabled = false;
		super.onCreate(savedInstanceState);
		connectionState = 0;
		setContentView(R.layout.login_page);
		((Button) findViewById(R.id.lp_btn_demo))
				.setOnClickListener(new DemoLoginClickListener(this));
		((Button) findViewById(R.id.lp_btn_login))
				.setOnClickListener(new LoginClickListener(this));
		// The logo is hidden in landscape, as in onConfigurationChanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((ImageView) findViewById(R.id.lp_logo))
					.setVisibility(View.GONE);
		}
		((EditText) findViewById(R.id.lp_et_pass))
				.setOnKeyListener(new LoginKeyListener(this));
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == 3 ||
            dialogId == 2) {
			// Example: errorCode 1 shows lp_errors[1] on dialog 3, and the same code shows
			// http_error[1] on dialog 2.
			if (errorCode == 1001) {
				((AlertDialog) dialog).setMessage(this.serviceManager.lastError);
			} else {
				((AlertDialog) dialog)
						.setMessage(this
								.getResources()
								.getStringArray( 
										dialogId == 2 ?
												R.array.http_error :
												R.array.lp_errors 
												)[errorCode]);
			}
		}
	}

}
