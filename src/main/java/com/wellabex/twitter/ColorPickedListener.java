/*
 * Single-method callback through which ColorPickerView reports a chosen swatch colour.
 */
package com.wellabex.twitter;

/**
 * Told the colour picked in ColorPickerDialog.
 */
interface ColorPickedListener {
	void onColorSelected(int color);
}
