/*
 * Dialog confirm handler for adding a phone. It strips separators from the typed number and
 * accepts only exactly 11 digits. It then shows a synchronization overlay and enqueues event 23
 * with the number as its first argument; any other input gets a format-error toast.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;
import android.telephony.PhoneNumberUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import telvetor.universe.R;
import telvetor.universe.utils.EventMessage;

final class PhoneAddConfirmListener implements DialogInterface.OnClickListener {
    private SettingsCommonActivity activity;
    private EditText phoneInput;

    public PhoneAddConfirmListener(SettingsCommonActivity activity, EditText phoneInput) {
	super();
	this.activity = activity;
	this.phoneInput = phoneInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	String phone = PhoneNumberUtils.stripSeparators(phoneInput.getText().toString());

	// count the leading digits; the number must consist of exactly 11 digits
	int count = 0;
	for (int i = 0; i < phone.length() && PhoneNumberUtils.isISODigit(phone.charAt(i)); i++)
	    count++;

	// Both tests are needed: a leading-digit count of 11 with length 11 means no other character
	// remains. For example "8 912 345 67 89" becomes "89123456789" and passes, while ten digits
	// fail, as does any number that still holds a non-digit.
	if (count == 11 && phone.length() == 11) {
	    activity.showOverlay(

	    activity.getResources().getString(R.string.synchronization), (ViewGroup) activity.getWindow().getDecorView()
		    .findViewById(android.R.id.content),

		    null);

	    EventMessage msg = new EventMessage(activity, 23);
	    msg.arguments[0] = phone;
	    activity.serviceManager.enqueue(msg);
	} else
	    Toast.makeText(activity.getContext(), activity.getString(R.string.dialog_add_phone_error_format), Toast.LENGTH_SHORT).show();
    }
}
