/*
 * Loads images in two decoding passes: the first reads only the size, so the second can
 * sub-sample. fitToSize draws a bitmap centred into a fixed-size canvas. The same decode helper
 * serves both passes and reopens the content stream each time.
 */
package com.selmerix.beautyphotoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images sub-sampled to a requested size, and fits bitmaps into a view-sized canvas.
 */
public class BitmapLoader {

	/**
	 * Decodes the file at path when fromPath is true, else the uri through the content resolver.
	 * The sample size is the largest power of two that keeps both sides at or above the request.
	 * Returns null when nothing decodes.
	 */
	public static Bitmap loadBitmap(Context context, int reqWidth, int reqHeight,
			boolean fromPath, Uri uri, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, fromPath, uri, path, options);
		options.inSampleSize = 1;
		// Doubles while both halves still meet the request: 4000x3000 for 1000x700 tries 2
		// (2000x1500), then 4 (1000x750), and stops at 8 (500 < 1000), so it decodes about
		// 1000x750.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return decode(context, fromPath, uri, path, options);
	}

	private static Bitmap decode(Context context, boolean fromPath, Uri uri,
			String path, BitmapFactory.Options options) {
		if (fromPath) {
			return BitmapFactory.decodeFile(path, options);
		}
		// A decode consumes its stream, so each pass opens a fresh one; an IOException while
		// opening or closing returns null.
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A new width x height ARGB_8888 bitmap with the source scaled to fit, aspect kept, and
	 * centred; the rest stays transparent.
	 */
	public static Bitmap fitToSize(Bitmap bitmap, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		// CENTER scales by the smaller ratio: 200x100 into 300x300 becomes 300x150 at y 75..225,
		// leaving transparent bands above and below.
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
