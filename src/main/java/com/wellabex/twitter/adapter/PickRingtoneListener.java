/*
 * Shows a dialog that lists the device's notification ringtones, with a Silent button, for one
 * user's row.
 */
package com.wellabex.twitter.adapter;

import android.app.AlertDialog;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.View;

import com.wellabex.twitter.model.CachedUser;

class PickRingtoneListener implements View.OnClickListener {
	final NotificationAdapter adapter;
	private final CachedUser user;

	PickRingtoneListener(NotificationAdapter adapter, CachedUser user) {
		this.adapter = adapter;
		this.user = user;
	}
	@Override
	public void onClick(View v) {
		// The manager is stored on the adapter rather than locally, because RingtoneSelectListener
		// later resolves the clicked position through it.
		this.adapter.ringtoneManager  = new RingtoneManager(this.adapter.context);
		this.adapter.ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = this.adapter.ringtoneManager.getCursor();
		// The list shows the cursor's title column; picking an entry goes to
		// RingtoneSelectListener and the negative button goes to SilentListener.
		new AlertDialog.Builder(this.adapter.context).setCursor(cursor, new RingtoneSelectListener(this.adapter, user), cursor.getColumnName(RingtoneManager.TITLE_COLUMN_INDEX))
		.setNegativeButton("Silent", new SilentListener(this, user)).create().show();
	}
}
