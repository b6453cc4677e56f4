/*
 * Saves a bitmap off the main thread and reports back on the main thread. doInBackground writes a
 * full-quality JPEG into the public Pictures folder and returns the file, or null on failure.
 * onPostExecute turns that into either a failure toast, or a media-scan broadcast plus a toast
 * showing the path.
 */
package com.selmerix.beautyphotoeditor.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.selmerix.beautyphotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the bitmap as a JPEG to a new time-stamped file in the public Pictures folder, asks the
 * media scanner to index it, and tells the user where it went.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {

	/**
	 * Used only in onPostExecute, on the main thread, for the broadcast and the toasts.
	 */
	private final Activity activity;
	private final Bitmap bitmap;

	public SaveImageTask(Activity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	protected File doInBackground(Void... params) {
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		storageDir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US).format(new Date());
		try {
			// createTempFile adds a random part after the prefix, so two saves in the same second
			// still get distinct names.
			File image = File.createTempFile("Photo_" + timeStamp + "_", ".jpg", storageDir);
			try (FileOutputStream out = new FileOutputStream(image)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File image) {
		if (image == null) {
			Toast.makeText(activity, R.string.Update_Failed, Toast.LENGTH_LONG).show();
			return;
		}
		// Lets the media scanner index the new file so that gallery apps list it.
		Intent mediaScanIntent = new Intent(
				"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		mediaScanIntent.setData(Uri.fromFile(image));
		activity.sendBroadcast(mediaScanIntent);
		Toast.makeText(activity,
				activity.getString(R.string.photo_saved_to, image.getAbsolutePath()),
				Toast.LENGTH_LONG).show();
	}
}
