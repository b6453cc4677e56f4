/*
 * Recolours every pixel of a bitmap with the effect last chosen by setEffect, which a static field
 * holds for all callers. An effect's index also picks its entry in names and icons, so a row at
 * position i maps to effect i.
 */
package com.selmerix.beautyphotoeditor.effects;

import android.graphics.Bitmap;

import com.selmerix.beautyphotoeditor.R;

/**
 * Colour effects by row index: names and icons share one order. setEffect picks the effect that
 * applyEffect then writes into the bitmap's pixels.
 */
public class FilterEffects {

	public static final String[] names = { "Grey", "Sepia", "Negative" };

	public static final int[] icons = { R.drawable.effect_grey, R.drawable.effect_sepia,
			R.drawable.effect_negative };

	/**
	 * Starts at 0, so grey applies until setEffect is called; an index outside 0..2 matches no
	 * case and the pixels are written back unchanged.
	 */
	private static int effect;

	public static void setEffect(int index) {
		effect = index;
	}

	/**
	 * Changes the pixels of the given mutable bitmap in place and returns it. Alpha is kept.
	 */
	public static Bitmap applyEffect(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xFF;
			int g = (pixels[i] >> 8) & 0xFF;
			int b = pixels[i] & 0xFF;
			// Weighted luma; for example (200, 120, 60) gives 137080 / 1000 = 137.
			int grey = (r * 299 + g * 587 + b * 114) / 1000;
			switch (effect) {
			case 0:
				r = g = b = grey;
				break;
			case 1:
				// Sepia from grey 137 gives 185, 164, 128; blue needs no clamp because 255 * 937 /
				// 1000 is only 238.
				r = Math.min(255, grey * 1351 / 1000);
				g = Math.min(255, grey * 1203 / 1000);
				b = grey * 937 / 1000;
				break;
			case 2:
				r = 255 - r;
				g = 255 - g;
				b = 255 - b;
				break;
			}
			// Each channel stays in 0..255, so the shifted values never overlap, and the mask
			// carries the original alpha byte through.
			pixels[i] = (pixels[i] & 0xFF000000) | (r << 16) | (g << 8) | b;
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
