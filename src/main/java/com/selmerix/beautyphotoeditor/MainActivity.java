/*
 * Start screen that gets a photo from the gallery library's picker or from the camera and opens
 * FilterActivity with its file path in the output_image_path extra. Request code 1 marks a gallery
 * pick, whose result carries the path in a path extra. Request code 2 marks a camera shot, written
 * to a file whose path is kept in cameraImagePath and saved across recreation. A bottom banner is
 * sized from half the screen height in dp, and back may show an interstitial instead of leaving.
 */
package com.selmerix.beautyphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selmerix.gallerywithstickerlibrary.gallery.GalleryExtraKeys;
import com.rennero.adclient.AdManager;
import com.rennero.adclient.BannerAdLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity{

	private String cameraImagePath;

	LinearLayout buttonLayout;
	
	boolean pickingFromGallery=false,cameraRequested=false;

	/**
	 * Reserves a uniquely named empty jpg in the public DCIM folder and records its path in
	 * cameraImagePath before returning, so onActivityResult can find the photo later.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US).format(new Date());
		String imageFileName = "Photo_" + timeStamp + "_";
		File image = File.createTempFile(imageFileName,
				/* prefix */
				".jpg",
				/* suffix */
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
		/*
		 * directory
		 */
		);

		cameraImagePath = image.getAbsolutePath();

		return image;
	}

	private void openCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				Toast.makeText(getApplicationContext(),
						R.string.photo_is_not_created, Toast.LENGTH_SHORT)
						.show();
			}
			// Continue only if the File was successfully
			// created
			if (photoFile != null) {

				// The camera app writes the full image to this file, so the result Intent's data
				// is never read; request code 2 routes the result.
				takePictureIntent.putExtra(
						MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(photoFile));
				startActivityForResult(takePictureIntent,
						2);

			}
		}
	}

	/**
	 * Broadcasts the media scanner action for the photo's file so it shows up in the device's
	 * media library.
	 */
	private void scanMediaFile() {
		Intent mediaScanIntent = new Intent(
				"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		Uri contentUri = Uri.fromFile(new File(cameraImagePath));
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Gallery pick: only an OK result with a non-null path extra opens the editor.
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				String selectedPath = data.getStringExtra("path");

				if (selectedPath != null) {
					Intent intent = new Intent(MainActivity.this,
							FilterActivity.class);
					intent.putExtra("output_image_path",
							selectedPath);

					startActivity(intent);
				}
			}
			break;

		case 2:
			// Camera shot: relies on cameraImagePath, set before the camera opened or restored in
			// onCreate; a cancelled shot or a missing path shows the toast instead.
			if (resultCode == RESULT_OK
					&& !TextUtils.isEmpty(cameraImagePath)) {
				Uri contentUri = Uri.fromFile(new File(cameraImagePath));

				scanMediaFile();
				if (contentUri != null) {

					Intent intent = new Intent(MainActivity.this,
							FilterActivity.class);
					intent.setData(Uri.fromFile(new File(cameraImagePath)));
					intent.putExtra("output_image_path",
							cameraImagePath);
					intent.putExtra("isGallery", false);
					startActivity(intent);

				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.photo_is_not_created, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * When an interstitial is ready, this press only shows it and the activity stays open; a press
	 * with no ready ad leaves.
	 */
	@Override
	public void onBackPressed() {
		if (AdManager.isInterstitialReady(getApplication())) {
			AdManager.showInterstitial(this);
			
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Public with a single View parameter so it can serve as a layout click handler; the flags
	 * record that the camera route was chosen.
	 */
	public void onCamera(View v) {
		pickingFromGallery=false;
		cameraRequested = true;
		openCamera();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The camera may outlive this process, so the photo's path comes back from the saved state.
		if (savedInstanceState != null)
			cameraImagePath = savedInstanceState.getString("cameraImagePath");
		
		buttonLayout = (LinearLayout) this.findViewById(R.id.button_layout);
		buttonLayout.setVisibility(View.VISIBLE);
		
		AdManager.initAds(getApplication());
		 
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screen size is converted from pixels to dp, and half the height picks the banner: above
		// 250 dp the large ad, above 132 the medium one, otherwise none. A 600 dp tall screen
		// gives 300 and the large ad, 400 dp gives 200 and the medium ad, and 240 dp gives 120 and
		// no banner.
		int y = (int) (metrics.heightPixels / metrics.density);
		int x = (int) (metrics.widthPixels / metrics.density);

		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.adViewBottom);
		if(y/2>250){
			BannerAdLoader.loadBanner(getApplication(), bannerLayout,
					"startpage_largead", x, y / 2);
			
		}else if(y/2>132){
			BannerAdLoader.loadBanner(getApplication(), bannerLayout,
					"startpage_mediumad", x, y / 2);
			
		}

	}

	/**
	 * Opens the picker with a title and three flags turned off; the chosen path returns under
	 * request code 1.
	 */
	public void onGallery(View v) {
		Intent intent = new Intent(MainActivity.this,
				com.selmerix.gallerywithstickerlibrary.gallery.GalleryTabActivity.class);
		intent.putExtra(GalleryExtraKeys.TITLE,
				getString(R.string.choose_an_image));
		intent.putExtra(GalleryExtraKeys.KEY_FLAG_C,
				false);
		intent.putExtra(GalleryExtraKeys.KEY_FLAG_D,
				false);
		intent.putExtra(GalleryExtraKeys.KEY_FLAG_I, false);

		startActivityForResult(intent, 1);

	}

	/**
	 * Keeps cameraImagePath so onCreate can restore it if the activity is recreated while the
	 * camera is open.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImagePath", cameraImagePath);
	}
}
