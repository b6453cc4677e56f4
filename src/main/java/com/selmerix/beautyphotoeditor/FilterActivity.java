/*
 * Hosts the editing screen for one photo held in the static BitmapHolder.bitmap, which onCreate
 * loads from the output_image_path extra and scales to the display. A FilterView shows the work in
 * progress. Filter taps run a FilterTask on a copy of the shared bitmap, and the three seek bars
 * feed brightness, saturation and contrast into the view. The done button writes the view's result
 * back into BitmapHolder.bitmap, while cancel puts the stored bitmap back into the view. Skin
 * color and pimple removal hand the image to other activities, and flags set before leaving make
 * onResume reload the view from BitmapHolder.bitmap, which is recycled in onDestroy.
 */
package com.selmerix.beautyphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selmerix.beautyphotoeditor.effects.FilterEffects;
import com.selmerix.beautyphotoeditor.beans.BitmapHolder;
import com.selmerix.beautyphotoeditor.beans.FilterView;
import com.selmerix.beautyphotoeditor.beans.OnSizeChangedListener;
import com.selmerix.beautyphotoeditor.pimpleremover.EditingScreen;
import com.selmerix.beautyphotoeditor.skinchanger.BitmapScaler;
import com.selmerix.beautyphotoeditor.utils.BitmapLoader;
import com.selmerix.beautyphotoeditor.utils.LoadingDialog;
import com.selmerix.beautyphotoeditor.utils.SaveImageTask;
import com.rennero.adclient.AdManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilterActivity extends Activity implements OnClickListener,
		OnSeekBarChangeListener, OnSizeChangedListener {
	private LoadingDialog loadingDialog;

	long startTime, endTime;

	private FilterView filterView;

	/**
	 * Set by SkinDetectTask after it opens the skin mode screen; onResume then reloads the view
	 * and clears it.
	 */
	protected boolean needsReload;

	private LinearLayout saveLayout, mainTab, editTab, filterLayout,
			editLayout, skinColorLayout, pimpleLayout, brightnessLayout,
			saturationLayout, contrastLayout, brightnessSeekLayout,
			saturationSeekLayout, contrastSeekLayout, commandLayout;

	private ImageView doneButton, cancelButton, brightnessIcon, saturationIcon,
			contrastIcon, filterIcon, adjustIcon, skinIcon, pimpleIcon;

	private TextView commandText;

	private String outputImagePath;

	private DisplayMetrics displayMetrics;

	/**
	 * Name of the last filter tapped, written by FilterItemClickListener.
	 */
	String selectedFilter;
	private SeekBar brightnessSeekBar, saturationSeekBar, contrastSeekBar;

	private LinearLayout textureLayout;

	/**
	 * Set when the pimple remover screen is opened, so onResume reloads the view from
	 * BitmapHolder.bitmap; cleared there together with needsReload.
	 */
	private boolean needsRefresh;

	/**
	 * Must run after setContentView, since every lookup here reads the inflated activity_filter
	 * layout; it also registers this activity as click, seek bar and size listener.
	 */
	private void initViews() {
		filterView = (FilterView) this.findViewById(R.id.filterView);
		mainTab = (LinearLayout) this.findViewById(R.id.main_tab);
		editTab = (LinearLayout) this.findViewById(R.id.edit_tab);
		editLayout = (LinearLayout) this.findViewById(R.id.layout_edit);
		filterLayout = (LinearLayout) this.findViewById(R.id.layout_filter);
		skinColorLayout = (LinearLayout) this
				.findViewById(R.id.layout_skin_color);
		pimpleLayout = (LinearLayout) this
				.findViewById(R.id.layout_pimple_remove);
		doneButton = (ImageView) this.findViewById(R.id.effect_done);
		cancelButton = (ImageView) this.findViewById(R.id.effect_cancel);
		commandLayout = (LinearLayout) this.findViewById(R.id.layout_command);
		commandText = (TextView) this.findViewById(R.id.textView_command);
		brightnessSeekLayout = (LinearLayout) this
				.findViewById(R.id.layout_seekbar_brightness);
		saturationSeekLayout = (LinearLayout) this
				.findViewById(R.id.layout_seekbar_saturation);
		contrastSeekLayout = (LinearLayout) this
				.findViewById(R.id.layout_seekbar_contrast);
		brightnessLayout = (LinearLayout) this
				.findViewById(R.id.layout_brightness);
		saturationLayout = (LinearLayout) this
				.findViewById(R.id.layout_saturation);
		contrastLayout = (LinearLayout) this.findViewById(R.id.layout_contrast);
		brightnessIcon = (ImageView) this.findViewById(R.id.imageView_brightness);
		saturationIcon = (ImageView) this.findViewById(R.id.imageView_saturation);
		contrastIcon = (ImageView) this.findViewById(R.id.imageView_contrast);
		filterIcon = (ImageView) this.findViewById(R.id.imageView_filter);
		adjustIcon = (ImageView) this.findViewById(R.id.imageView_adjust);
		skinIcon = (ImageView) this.findViewById(R.id.imageView_skin);
		pimpleIcon = (ImageView) this.findViewById(R.id.imageView_pimple);
		saveLayout = (LinearLayout) this.findViewById(R.id.layout_save);
		brightnessSeekBar = (SeekBar) this
				.findViewById(R.id.seekBar_brightness);
		saturationSeekBar = (SeekBar) this
				.findViewById(R.id.seekBarSaturation);
		contrastSeekBar = (SeekBar) this.findViewById(R.id.seekBarContrast);

		filterLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		skinColorLayout.setOnClickListener(this);
		pimpleLayout.setOnClickListener(this);
		brightnessLayout.setOnClickListener(this);
		saturationLayout.setOnClickListener(this);
		contrastLayout.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveLayout.setOnClickListener(this);

		// Registers for the view's size callback; this activity's onLayoutChanged then hands the
		// view its first bitmap.
		filterView.setListener(this);

		// Each slider runs from 0 to 255 and its progress is passed unchanged to the matching
		// FilterView setter, so 128 on the brightness bar becomes setBrightness(128).
		brightnessSeekBar.setMax(255);
		contrastSeekBar.setMax(255);
		saturationSeekBar.setMax(255);

		brightnessSeekBar.setOnSeekBarChangeListener(this);
		contrastSeekBar.setOnSeekBarChangeListener(this);
		saturationSeekBar.setOnSeekBarChangeListener(this);

	}

	/**
	 * Adds one tappable item per entry in FilterEffects.names, taking the label from names and the
	 * icon from icons at the same index, so icons must be at least as long as names.
	 */
	private void initFilterList() {
		RelativeLayout itemLayout;
		textureLayout = (LinearLayout) findViewById(R.id.textureLayout);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < FilterEffects.names.length; i++) {
			itemLayout = (RelativeLayout) inflater.inflate(
					R.layout.layout_item_filter, null);
			// The view id is the effect index, which FilterItemClickListener reads back, so the
			// item at position 2 applies effect 2.
			itemLayout.setId(i);

			itemLayout.setOnClickListener(new FilterItemClickListener(this));
			TextView effectName = (TextView) itemLayout
					.findViewById(R.id.textView_cat_name);

			effectName.setText(FilterEffects.names[i]);
			ImageView effectImage = (ImageView) itemLayout
					.findViewById(R.id.imageViewCategoryIcon);
			effectImage.setImageResource(FilterEffects.icons[i]);

			textureLayout.addView(itemLayout);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Dispatches by the bar's id, so a bar not listed here changes nothing.
		switch (seekBar.getId()) {
		case R.id.seekBar_brightness:
			filterView.setBrightness(progress);
			break;

		case R.id.seekBarSaturation:
			filterView.setSaturation(progress);
			break;

		case R.id.seekBarContrast:
			filterView.setContrast(progress);
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Zeroes the three values in the view and moves each slider back to 0; setProgress on a bar
	 * whose value changes also calls onProgressChanged, which sets the same zero again.
	 */
	private void resetAdjustments() {
		filterView.setSaturation(0f);
		filterView.setBrightness(0f);
		filterView.setContrast(0f);
		brightnessSeekBar.setProgress(0);
		contrastSeekBar.setProgress(0);
		saturationSeekBar.setProgress(0);
	}

	/**
	 * Creates an empty, uniquely named jpg under examplestudio/temp on external storage, creating
	 * the folder first. File.createTempFile puts a generated number between the prefix and .jpg,
	 * so two calls in the same second still get different files; its IOException reaches the
	 * caller.
	 */
	private File createTempFile() throws IOException {
		// Locale.US keeps the stamp's digits ASCII whatever the device language.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US).format(new Date());
		String imageFileName = "Photo_" + timeStamp + "_";
		File storageDir = new File(
				Environment.getExternalStorageDirectory() + "/examplestudio/temp/");

		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}

		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);

		return image;
	}

	String skinInputPath, skinOutputPath;

	/**
	 * Detaches this activity as listener, then gives the view its own mutable ARGB_8888 copy of
	 * the shared bitmap, so the view works on a copy rather than on BitmapHolder.bitmap itself.
	 */
	@Override
	public void onLayoutChanged() {
		filterView.setListener(null);
		filterView.setBitmap(BitmapHolder.bitmap.copy(Config.ARGB_8888, true));

	}

	/**
	 * While the filter menu or the adjust tab is open, back acts as the cancel button and discards
	 * the pending change; only from the main tab may it show an interstitial before leaving the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (editTab.getVisibility() == View.VISIBLE) {
			cancelButton.performClick();
		} else if (findViewById(R.id.textureMenuLayout).getVisibility() == View.VISIBLE) {
			cancelButton.performClick();
		} else {
			if (AdManager.shouldShowInterstitial(getApplication())) {
				AdManager.showInterstitial();
			}
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel puts the stored shared bitmap back into the view, dropping filter and adjustment
		// results, then returns to the main tab.
		case R.id.effect_cancel:
			filterView.setBitmap(BitmapHolder.bitmap);
			filterView.setDrawMode(0);
			resetAdjustments();
			findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
			editTab.setVisibility(View.GONE);
			commandLayout.setVisibility(View.GONE);
			mainTab.setVisibility(View.VISIBLE);

			if (AdManager.shouldShowInterstitial(getApplication())) {
				AdManager.showInterstitial();
			}
			break;
		case R.id.effect_done:
			// Done commits the change: the view's result replaces BitmapHolder.bitmap, so later
			// filters and skin detection start from it.
			BitmapHolder.bitmap = filterView.getResultBitmap();
			filterView.setBitmap(BitmapHolder.bitmap);
			filterView.setDrawMode(0);
			resetAdjustments();
			findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
			editTab.setVisibility(View.GONE);
			commandLayout.setVisibility(View.GONE);
			mainTab.setVisibility(View.VISIBLE);

			if (AdManager.shouldShowInterstitial(getApplication())) {
				AdManager.showInterstitial();
			}

			break;

		// Each adjustment tab shows one seek bar and marks its icon as selected, hiding the other
		// two; values already set on hidden bars stay in the view.
		case R.id.layout_brightness:
			brightnessIcon
					.setImageResource(R.drawable.btn_brightness_selected);
			saturationIcon
					.setImageResource(R.drawable.btn_saturation_normal);
			contrastIcon.setImageResource(R.drawable.btn_contrast_normal);

			brightnessSeekLayout.setVisibility(View.VISIBLE);
			saturationSeekLayout.setVisibility(View.GONE);
			contrastSeekLayout.setVisibility(View.GONE);

			break;

		case R.id.layout_saturation:
			brightnessSeekLayout.setVisibility(View.GONE);
			saturationSeekLayout.setVisibility(View.VISIBLE);
			contrastSeekLayout.setVisibility(View.GONE);

			brightnessIcon
			.setImageResource(R.drawable.btn_brightness_normal);
	saturationIcon
			.setImageResource(R.drawable.btn_saturation_selected);
	contrastIcon.setImageResource(R.drawable.btn_contrast_normal);
			break;

		case R.id.layout_contrast:
			brightnessSeekLayout.setVisibility(View.GONE);
			saturationSeekLayout.setVisibility(View.GONE);
			contrastSeekLayout.setVisibility(View.VISIBLE);

			brightnessIcon
			.setImageResource(R.drawable.btn_brightness_normal);
	saturationIcon
			.setImageResource(R.drawable.btn_saturation_normal);
	contrastIcon.setImageResource(R.drawable.btn_contrast_selected);
			break;

		// Draw modes are set as plain numbers: 11 here, 22 for adjust and 0 when returning to the
		// main tab.
		case R.id.layout_filter:
			filterView.setDrawMode(11);

			filterIcon
					.setImageResource(R.drawable.btn_filter_selected);
			adjustIcon
					.setImageResource(R.drawable.btn_adjustment_normal);
			skinIcon
					.setImageResource(R.drawable.btn_skincolor_normal);
			pimpleIcon
					.setImageResource(R.drawable.btn_pimpleremover_normal);
			mainTab.setVisibility(View.GONE);
			editTab.setVisibility(View.GONE);
			findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
			commandLayout.setVisibility(View.VISIBLE);
			commandText.setText(R.string.filter);

			if (AdManager.shouldShowInterstitial(getApplication())) {
				AdManager.showInterstitial();
			}
			break;

		case R.id.layout_edit:
			filterView.setDrawMode(22);
			filterIcon.setImageResource(R.drawable.btn_filter_normal);
			adjustIcon.setImageResource(R.drawable.btn_adjustment_selected);
			skinIcon.setImageResource(R.drawable.btn_skincolor_normal);
			pimpleIcon.setImageResource(R.drawable.btn_pimpleremover_normal);
			mainTab.setVisibility(View.GONE);
			findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
			editTab.setVisibility(View.VISIBLE);
			commandLayout.setVisibility(View.VISIBLE);
			commandText.setText(R.string.adjust);

			if (AdManager.shouldShowInterstitial(getApplication())) {
				AdManager.showInterstitial();
			}
			break;

		case R.id.layout_skin_color:

			filterIcon
					.setImageResource(R.drawable.btn_filter_normal);
			adjustIcon
					.setImageResource(R.drawable.btn_adjustment_normal);
			skinIcon.setImageResource(R.drawable.btn_skincolor_selected);
			pimpleIcon
					.setImageResource(R.drawable.btn_pimpleremover_normal);

			// If the temp file cannot be created, the output path stays null and the check below
			// skips detection without a message.
			File outputFile = null;
			try {
				outputFile = createTempFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			skinOutputPath = outputFile != null ? outputFile.getAbsolutePath() : null;

			// Starts from the path the activity was opened with; SkinDetectTask replaces it with a
			// fresh save of the current bitmap before detection runs, so here it only gates
			// whether detection starts.
			skinInputPath = outputImagePath;

			if (!TextUtils.isEmpty(skinInputPath)
					&& !TextUtils.isEmpty(skinOutputPath)) {
				SkinDetectTask detectTask = new SkinDetectTask(this);
				detectTask.execute();
			}

			break;

		case R.id.layout_pimple_remove:
			
			filterIcon.setImageResource(R.drawable.btn_filter_normal);
			adjustIcon.setImageResource(R.drawable.btn_adjustment_normal);
			skinIcon.setImageResource(R.drawable.btn_skincolor_normal);
			pimpleIcon
					.setImageResource(R.drawable.btn_pimpleremover_selected);
			// EditingScreen runs as a separate activity; needsRefresh makes onResume reload the
			// view from BitmapHolder.bitmap when the user returns.
			Intent intent = new Intent(FilterActivity.this,
					EditingScreen.class);
			startActivity(intent);
			needsRefresh = true;
			break;

		case R.id.layout_save:
			// Saves what the view currently produces, not BitmapHolder.bitmap.
			new SaveImageTask(this, filterView.getResultBitmap()).execute();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_filter);
		
		displayMetrics = getResources().getDisplayMetrics();
		final Intent intentMain = getIntent();
		if (intentMain != null) {
			outputImagePath = intentMain.getStringExtra("output_image_path");
			// The image is decoded at about screen size and then scaled to fit the display, so the
			// shared bitmap is sized for the screen rather than for the source file; without a
			// path the shared bitmap is left as it was.
			if (!TextUtils.isEmpty(outputImagePath)) {
				BitmapHolder.bitmap = BitmapLoader.loadBitmap(this,
						displayMetrics.widthPixels, displayMetrics.heightPixels,
						true, null, outputImagePath);

				BitmapHolder.bitmap = BitmapScaler
						.scale(BitmapHolder.bitmap, displayMetrics.widthPixels,
								displayMetrics.heightPixels,
								BitmapScaler.ScaleMode.FIT);
			}
		}
		// Views are looked up only after the layout is set; the filter list needs no bitmap.
		initViews();
		 initFilterList();

		if (AdManager.shouldShowInterstitial(getApplication())) {
			AdManager.showInterstitial();
		}
	}

	/**
	 * Recycles the shared bitmap and clears the holder, so no other screen may draw
	 * BitmapHolder.bitmap after this activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(BitmapHolder.bitmap!=null){
			BitmapHolder.bitmap.recycle();
			BitmapHolder.bitmap=null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Applies one FilterEffects effect off the main thread. It always filters a fresh copy of
	 * BitmapHolder.bitmap, not the image on screen, so tapping one filter after another replaces
	 * the preview rather than stacking effects.
	 */
	class FilterTask extends AsyncTask<Integer, Integer, Bitmap> {

		protected Bitmap applyFilter(Integer... params) {
			// Bitmap.copy returns null when the copy cannot be made, which the check below turns
			// into no result.
			Bitmap result = BitmapHolder.bitmap.copy(
					BitmapHolder.bitmap.getConfig(), true);

			if (result != null) {

				try {
					// applyEffect takes no index, so the effect chosen by setEffect is kept in
					// FilterEffects static state and setEffect must come first.
					FilterEffects.setEffect(params[0]);
					result = FilterEffects.applyEffect(result);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					result = null;
				}
			}
			return result;
		}

		/**
		 * Runs on the main thread after the work; it closes the loading dialog and shows the
		 * result only when there is one.
		 */
		protected void showResult(Bitmap result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (result != null) {

				endTime = System.currentTimeMillis();

				filterView.setBitmap(result);
			}
		}

		@Override
		protected Bitmap doInBackground(Integer[] params) {
			return applyFilter(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Created on the main thread before the background work starts; showResult dismisses
			// it.
			loadingDialog = new LoadingDialog(
					FilterActivity.this);

			startTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onResume() {
		// Either flag means another screen may have replaced BitmapHolder.bitmap; the view is
		// reloaded once and both flags are cleared.
		if (needsRefresh || needsReload) {
			filterView.setBitmap(BitmapHolder.bitmap);
			needsRefresh = false;
			needsReload = false;
		}
		super.onResume();
	}
}
