/*
 * Dialog whose content is a ColorPickerView, created in onCreate with the starting color passed to
 * the constructor. The view reports to a ColorPickerDialogListener that holds this dialog, and the
 * dialog's package-visible listener and activity fields stay reachable through it.
 */
package com.wellabex.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class ColorPickerDialog extends Dialog {

	ColorPickedListener listener;
	Activity activity;
	private int initialColor;

	public ColorPickerDialog(Activity activity, ColorPickedListener listener,
			int initialColor) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ColorPickerDialogListener colorPickerDialogListener = new ColorPickerDialogListener(
				this);
		// The view is built here rather than in the constructor, so it is created only when the
		// dialog is first shown.
		setContentView(new ColorPickerView(activity,
				colorPickerDialogListener, initialColor));
		setTitle("Pick a Color");
	}

}
