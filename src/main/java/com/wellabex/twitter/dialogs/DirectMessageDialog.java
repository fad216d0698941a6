/*
 * Opens a two-button dialog on a long press on a direct message. The dialog's delete button goes
 * to DeleteMessageListener and its send button to ReplyMessageListener. Both listeners read
 * context, message and session from this object and close the dialog it passes them.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.wellabex.twitter.R;
import com.wellabex.twitter.text.Preferences;

import java.util.ArrayList;

import twitter4j.DirectMessage;

public class DirectMessageDialog implements View.OnLongClickListener {
	private static final String SEND_LABEL = "Send";
	private static final String DELETE_LABEL = "Delete";
	private ArrayList items;
	Context context;
	DirectMessage message;
	Preferences session;

	public DirectMessageDialog(Context context, DirectMessage message,Preferences session){
		this.context = context;
		this.message = message;
		this.session=session;
	}

	@Override
	public boolean onLongClick(View v){
		// A new layout and dialog are inflated on each long press, so each press gets fresh
		// listeners bound to that dialog.
		LinearLayout layout = (LinearLayout) View.inflate(context,R.layout.message_dialog, null);
		Dialog dialog=new AlertDialog.Builder(context).setView(layout).create();
		layout.findViewById(R.id.delete).setOnClickListener(new DeleteMessageListener(this,dialog));
		layout.findViewById(R.id.send).setOnClickListener(new ReplyMessageListener(this,dialog));
		dialog.show();
		// Returning true consumes the long press.
		return true;
	}

}
