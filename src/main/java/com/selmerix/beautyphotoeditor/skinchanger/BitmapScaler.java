/*
 * Scales a bitmap by one factor for both sides so it fits inside a box, keeping the aspect ratio.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.graphics.Bitmap;

/**
 * Scales bitmaps to a target box.
 */
public class BitmapScaler {

	public enum ScaleMode {
		FIT
	}

	/**
	 * FIT: the largest size with the bitmap's aspect ratio that fits inside width x height.
	 */
	public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
		// The tighter side decides: 400x200 into 100x100 gives min(0.25, 0.5), so 100x50; the
		// max(1, …) keeps very thin sides at least one pixel.
		float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
	}
}
