/*
 * Writes a copy of a bitmap, stretched to the given size, as a PNG under examplestudio/temp on
 * external storage and returns its path.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps into the app's temp folder on external storage.
 */
public class ImageSaver {

	/**
	 * Saves the bitmap scaled to width x height as a lossless PNG named after name. Returns the
	 * file's absolute path, or null when writing fails.
	 */
	public static String saveBitmap(Bitmap bitmap, int width, int height, String name) {
		File storageDir = new File(
				Environment.getExternalStorageDirectory() + "/examplestudio/temp/");
		// The result is not checked; if the folder is still missing, opening the stream throws and
		// the method returns null.
		storageDir.mkdirs();
		File image = new File(storageDir, name + ".png");
		// Scales to exactly width x height, so the aspect ratio changes when the box's differs; a
		// file of the same name is overwritten.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		try (FileOutputStream out = new FileOutputStream(image)) {
			scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
			return image.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
