/*
 * Applies the ringtone chosen at a dialog position: it plays a preview, stores the title and URI
 * on the user, and sends the user to the service.
 */
package com.wellabex.twitter.adapter;

import android.content.DialogInterface;
import android.media.Ringtone;

import com.wellabex.twitter.model.CachedUser;

class RingtoneSelectListener implements DialogInterface.OnClickListener { 
	final CachedUser user;
	NotificationAdapter adapter;
	RingtoneSelectListener(NotificationAdapter adapter, CachedUser user) {
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Depends on adapter.ringtoneManager as set by PickRingtoneListener, whose cursor rows
		// line up with which.
		Ringtone tone = this.adapter.ringtoneManager.getRingtone(which);
		if (tone != null)
			tone.play();
    	// When no ringtone resolves, the title is stored as null, but the URI is still taken from
    	// the manager.
    	String value = tone == null ? null : tone.getTitle(this.adapter.context);
    	user.setRingtoneTitle(value);
    	user.setRingtoneUri(this.adapter.ringtoneManager.getRingtoneUri(which));
    	this.adapter.sendNotification(user);
	}
}
