/*
 * Turns three slider values into one ColorMatrixColorFilter that first sets saturation and then
 * applies contrast and brightness.
 */
package com.selmerix.beautyphotoeditor.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds the adjust tab's filter. Each value runs 0..255 and 0 is neutral.
 */
public class ColorFilterGenerator {

	/**
	 * Saturation scales from 1 to 2, contrast stretches about mid grey from 1 to 2, and
	 * brightness adds up to half the range to every channel, in one ColorMatrix.
	 */
	public static ColorFilter adjustColor(int brightness, int contrast, int saturation) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(1f + saturation / 255f);
		float scale = 1f + contrast / 255f;
		// The (1 - scale) * 128 term keeps 128 fixed: at contrast 255, scale 2 and offset -128
		// turn 150 into 172 and 100 into 72; brightness 255 adds 127.5.
		float offset = (1f - scale) * 128f + brightness / 2f;
		matrix.postConcat(new ColorMatrix(new float[] {
				scale, 0, 0, 0, offset,
				0, scale, 0, 0, offset,
				0, 0, scale, 0, offset,
				0, 0, 0, 1, 0 }));
		return new ColorMatrixColorFilter(matrix);
	}
}
