/*
 * Draws SWATCHES hue squares of SIZE pixels in one row, with a full-width bar of the current
 * colour below. A finger lift over the top row is mapped to a swatch index, and that swatch's
 * colour goes to the listener.
 */
package com.wellabex.twitter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of hue swatches above a bar showing the current colour. Touching a swatch picks it.
 */
class ColorPickerView extends View {
	static final int SWATCHES = 12;
	private static final int SIZE = 48;
	private final ColorPickedListener listener;
	private final Paint paint = new Paint();
	private final int currentColor;

	ColorPickerView(Context context, ColorPickedListener listener, int currentColor) {
		super(context);
		this.listener = listener;
		this.currentColor = currentColor;
	}

	/** The swatch colours: full saturation and value, hues spread evenly. */
	static int swatchColor(int index) {
		// The hue is computed in float, so it is not truncated; index 3 gives 360 * 3 / 12 = 90
		// degrees.
		return Color.HSVToColor(new float[] { 360f * index / SWATCHES, 1f, 1f });
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored and the size is always fixed, here 48 * 12 = 576 by 48 * 2
		// = 96 pixels.
		setMeasuredDimension(SIZE * SWATCHES, SIZE * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < SWATCHES; i++) {
			paint.setColor(swatchColor(i));
			canvas.drawRect(i * SIZE, 0, (i + 1) * SIZE, SIZE, paint);
		}
		paint.setColor(currentColor);
		canvas.drawRect(0, SIZE, SIZE * SWATCHES, SIZE * 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < SIZE) {
			// Divides x by the swatch width and clamps the result to 0..11, so a lift past either
			// edge picks the end swatch; x = 100 gives 100 / 48 = 2.
			int index = Math.min(SWATCHES - 1, Math.max(0, (int) (event.getX() / SIZE)));
			listener.onColorSelected(swatchColor(index));
		}
		// Returns true for every event, including the down, so the view keeps receiving the
		// gesture up to ACTION_UP.
		return true;
	}
}
