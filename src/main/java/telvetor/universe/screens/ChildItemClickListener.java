/*
 * Child-click handler for the settings list that opens another SettingsCommonActivity for the
 * chosen phone group and child entry.
 */
package telvetor.universe.screens;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

final class ChildItemClickListener implements ExpandableListView.OnChildClickListener {
    private SettingsCommonActivity activity;

    ChildItemClickListener(SettingsCommonActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition,
	    long id) {
	Intent i = new Intent();
	// Screen ids are offset by two, so child 0 opens screen 2; phone_id is the name at the group's
	// index in phoneNames. Returning false reports the click as not handled.
	i.putExtra("screen_id", childPosition + 2);
	i.putExtra("phone_id", activity.phoneNames[groupPosition]);

	i.setClass(activity.getContext(), SettingsCommonActivity.class);

	activity.startActivity(i);

	return false;
    }
}
