/*
 * Forwards a swatch pick from ColorPickerView to the listener held by ColorPickerDialog.
 */
package com.wellabex.twitter;

/**
 * Hands the colour touched in ColorPickerView to the dialog's listener and closes the dialog.
 */
class ColorPickerDialogListener implements ColorPickedListener {

	final ColorPickerDialog dialog;

	ColorPickerDialogListener(ColorPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onColorSelected(int color) {
		dialog.listener.onColorSelected(color);
		// Dismissed only after forwarding, so the listener has the colour before the dialog
		// closes.
		dialog.dismiss();
	}
}
