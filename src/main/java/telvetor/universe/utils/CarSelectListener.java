/*
 * Reacts to a pick in the car list dialog. The adapter's item at the chosen position is a String
 * array, and its second entry is appended to a message passed to com.google.android.gms.c.b.a.
 */
package telvetor.universe.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

final class CarSelectListener implements DialogInterface.OnClickListener {
	
	CarSelectListener(PinLockActivity owner) {}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ListView childList = ((AlertDialog)dialog).getListView();
		ListAdapter childAdapter = childList.getAdapter();
		String selItem[] = (String[])childAdapter.getItem(which);
		
		com.google.android.gms.c.b.a("Change car "+selItem[1]);
	}
}
