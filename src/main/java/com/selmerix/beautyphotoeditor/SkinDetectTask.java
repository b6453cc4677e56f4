/*
 * Runs skin detection for FilterActivity in the background. It saves the current shared bitmap to
 * a file and asks OpenCV.getSkin to write the detected skin to the activity's skinOutputPath. On
 * success it opens ModeSelectionActivity with both paths.
 */
package com.selmerix.beautyphotoeditor;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.selmerix.beautyphotoeditor.beans.BitmapHolder;
import com.selmerix.beautyphotoeditor.skinchanger.ImageSaver;
import com.selmerix.beautyphotoeditor.skinchanger.ModeSelectionActivity;
import com.selmerix.beautyphotoeditor.utils.LoadingDialog;
import com.rennero.opencv.OpenCV;

class SkinDetectTask extends AsyncTask<Void, Void, Boolean>{

	private LoadingDialog progressDialog;
	final FilterActivity activity;

	SkinDetectTask(FilterActivity activity) {
		super();
		this.activity = activity;
	}

	protected Boolean detectSkin(Void... params) {

		// Overwrites the activity's input path with a full-size save of BitmapHolder.bitmap, so
		// detection sees committed edits rather than the file first opened.
		activity.skinInputPath = ImageSaver.saveBitmap(BitmapHolder.bitmap,
				BitmapHolder.bitmap.getWidth(), BitmapHolder.bitmap.getHeight(),
				"skinDetectInput");

		if (!TextUtils.isEmpty(activity.skinInputPath)) {
			return OpenCV.getSkin(activity.skinInputPath, activity.skinOutputPath);
		}
		return false;
	}

	protected void onDetectResult(Boolean result) {
		progressDialog.dismiss();
		// needsReload makes FilterActivity reload its view from BitmapHolder.bitmap on return; a
		// false result, including a failed save, shows a toast.
		if (result) {
			Intent intent = new Intent(activity,
					ModeSelectionActivity.class);

			intent.putExtra("original_image_path", activity.skinInputPath);

			intent.putExtra("output_image_path", activity.skinOutputPath);

			activity.startActivity(intent);

			activity.needsReload = true;


		} else {
			Toast.makeText(activity, R.string.no_skin_detected, Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return detectSkin(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDetectResult(result);
	}

	@Override
	protected void onPreExecute() {
		// Created before the work starts; onDetectResult dismisses it.
		progressDialog = new LoadingDialog(activity);
		super.onPreExecute();
	}


}
