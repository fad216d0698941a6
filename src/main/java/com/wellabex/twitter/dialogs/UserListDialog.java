/*
 * Opens a dialog on a long press on a user list, showing its description, member count and
 * subscriber count. Either subscribe or unsubscribe is offered, and the listener it gets is bound
 * to this object's list and context.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellabex.twitter.R;
import com.wellabex.twitter.StatusListActivity;

import twitter4j.UserList;

public class UserListDialog implements View.OnLongClickListener {
	UserList userList;
	Context context;

	public UserListDialog(Context context, UserList userList) {
		this.context = context;
		this.userList = userList;
	}

	@Override
	public boolean onLongClick(View v){
		LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.list_dialog, null);
		Dialog dialog=new AlertDialog.Builder(context).setView(layout).create();
		TextView description = (TextView) layout.findViewById(R.id.description);
		StringBuilder sb = new StringBuilder();
		// The description line is added only when it is non-null and non-empty; otherwise the text
		// starts with the member count.
		if (userList.getDescription()!=null && userList.getDescription().length()!=0) {
			sb.append(userList.getDescription() + "\n");
		}
		sb.append("members:" + userList.getMemberCount() + "\n");
		sb.append("subscrpibers:" + userList.getSubscriberCount());
		description.setText(sb.toString());
		View subscribe = layout.findViewById(R.id.subscribe);
		View unsubscribe = layout.findViewById(R.id.unsubcribe);
		// A followed list keeps only unsubscribe, and any other list keeps only subscribe.
		if (userList.isFollowing()) {
			layout.removeView(subscribe);
			unsubscribe.setOnClickListener(new UnsubscribeListener(this,dialog));
		} else {
			layout.removeView(unsubscribe);
			subscribe.setOnClickListener(new SubscribeListener(this,dialog));
		}
		// the user's own lists can be neither subscribed nor unsubscribed
		if (userList.getUser().getScreenName()
				.equals(StatusListActivity.currentScreenName)) {
			layout.removeView(unsubscribe);
			layout.removeView(subscribe);
		}
		dialog.show();
		// Returning true consumes the long press.
		return true;
	}

}
