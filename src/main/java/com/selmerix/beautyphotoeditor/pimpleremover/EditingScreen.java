/*
 * Activity that drives an ObjectEraseView. Once the user's drawn path completes,
 * onSelectionComplete renders up to four direction previews (left, right, top, bottom), and
 * tapping one sets that erase mode. The image comes in from BitmapHolder.bitmap as a mutable copy
 * when the erase view reports its size. It goes back out to BitmapHolder.bitmap in onClickDone.
 * Several buttons and labels are static fields, so the static visibility helpers can reach them;
 * they point at the views of the most recently created screen. ObjectEraseView.touchLocked and
 * applied are static flags shared with the view: the settings button toggles touchLocked, and
 * onDestroy resets both.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.beans.BitmapHolder;
import com.rennero.adclient.AdManager;

public class EditingScreen extends Activity implements View.OnClickListener,
		EraseCallback, BitmapLoadListener {

	/**
	 * Set true once the result is handed to BitmapHolder, and cleared whenever the erase options
	 * are rebuilt.
	 */
	private boolean done = false;

	/**
	 * True while the direction options are showing after a completed selection; onBackPressed then
	 * closes them instead of leaving, and any click clears it.
	 */
	private boolean selectionDone;

	/**
	 * Static so the static visibility helpers can use them; initViews must run before any of those
	 * helpers is called.
	 */
	private static ImageView eraseButton, resetButton, saveButton;

	private static TextView resetText, eraseText;
	private FrameLayout brushOptionPanel;
	private RelativeLayout optionsLayout;

	private TextView leftLabel, rightLabel, topLabel, bottomLabel;
	private ObjectEraseView eraseView;
	private ImageView previewLeft, previewRight, previewTop, previewBottom;

	private ImageView settingButton;
	private ImageView brushSizeButton1, brushSizeButton2, brushSizeButton3,
			brushSizeButton4, brushSizeButton5, brushSizeButton6;

	/**
	 * Brush preselected in onCreate, which gives a brush size of 10.
	 */
	private int selectedBrushId = R.id.brushSize2;

	/**
	 * Resets all six icons to normal, then highlights the chosen one and sets a brush size of 5
	 * times its position, e.g. brushSize4 gives 20. An unknown id leaves every icon normal and the
	 * brush size unchanged.
	 */
	private void selectBrushSize(int id) {
		brushSizeButton1.setImageResource(R.drawable.size_1_normal);
		brushSizeButton2.setImageResource(R.drawable.size_2_normal);
		brushSizeButton3.setImageResource(R.drawable.size_3_normal);
		brushSizeButton4.setImageResource(R.drawable.size_4_normal);
		brushSizeButton5.setImageResource(R.drawable.size_5_normal);
		brushSizeButton6.setImageResource(R.drawable.size_6_normal);

		switch (id) {
		case R.id.brushSize1:
			brushSizeButton1.setImageResource(R.drawable.size_1_selected);
			eraseView.setBrushSize(5);

			break;
		case R.id.brushSize2:
			brushSizeButton2.setImageResource(R.drawable.size_2_selected);
			eraseView.setBrushSize(10);

			break;
		case R.id.brushSize3:
			brushSizeButton3.setImageResource(R.drawable.size_3_selected);
			eraseView.setBrushSize(15);

			break;
		case R.id.brushSize4:
			brushSizeButton4.setImageResource(R.drawable.size_4_selected);
			eraseView.setBrushSize(20);

			break;
		case R.id.brushSize5:
			brushSizeButton5.setImageResource(R.drawable.size_5_selected);
			eraseView.setBrushSize(25);

			break;
		case R.id.brushSize6:
			brushSizeButton6.setImageResource(R.drawable.size_6_selected);
			eraseView.setBrushSize(30);

			break;

		default:
			break;
		}

	}

	public static void setResetEnabled(boolean enable) {
		// Intentionally does nothing.
	}

	public static void setResetVisible(boolean show) {
		if (show) {
			resetButton.setVisibility(View.VISIBLE);
			resetText.setVisibility(View.VISIBLE);
		} else {
			resetButton.setVisibility(View.GONE);
			resetText.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		this.eraseView = (ObjectEraseView) findViewById(R.id.objectView);
		this.previewLeft = (ImageView) findViewById(R.id.previewLeft);
		this.previewRight = (ImageView) findViewById(R.id.previewRight);
		this.previewTop = (ImageView) findViewById(R.id.previewTop);
		this.previewBottom = (ImageView) findViewById(R.id.previewBottom);
		this.optionsLayout = (RelativeLayout) findViewById(R.id.linearLayout_options);
		this.leftLabel = (TextView) findViewById(R.id.tvleft);
		this.rightLabel = (TextView) findViewById(R.id.tvRight);
		this.topLabel = (TextView) findViewById(R.id.tvTop);
		this.bottomLabel = (TextView) findViewById(R.id.tvBottom);
		saveButton = (ImageView) findViewById(R.id.imageView_save);
		eraseButton = (ImageView) findViewById(R.id.imageView_erase);
		resetButton = (ImageView) findViewById(R.id.imageView_reset);
		settingButton = (ImageView) findViewById(R.id.imageView_setting);
		this.brushOptionPanel = (FrameLayout) findViewById(R.id.brush_option);

		brushSizeButton1 = (ImageView) findViewById(R.id.brushSize1);
		brushSizeButton2 = (ImageView) findViewById(R.id.brushSize2);
		brushSizeButton3 = (ImageView) findViewById(R.id.brushSize3);
		brushSizeButton4 = (ImageView) findViewById(R.id.brushSize4);
		brushSizeButton5 = (ImageView) findViewById(R.id.brushSize5);
		brushSizeButton6 = (ImageView) findViewById(R.id.brushSize6);
		// The brush panel starts hidden; it appears when the settings button locks touch or a
		// preview is tapped.
		brushOptionPanel.setVisibility(View.GONE);

		eraseText = (TextView) findViewById(R.id.TextView_erase);
		resetText = (TextView) findViewById(R.id.TextView_reset);
	}

	public static void setEraseVisible(boolean show) {
		if (show) {
			eraseButton.setVisibility(View.VISIBLE);
			eraseText.setVisibility(View.VISIBLE);
		} else {
			eraseButton.setVisibility(View.GONE);
			eraseText.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the direction options and cancels the erase view's current stroke.
	 */
	private void hideOptions() {
		findViewById(R.id.linearLayout_options).setVisibility(View.GONE);
		this.eraseView.cancelStroke();
	}

	/**
	 * Shows the brush icon and label while touch is unlocked, and the zoom icon and label while it
	 * is locked.
	 */
	private void updateSettingIcon(boolean touchLocked) {
		if (!touchLocked) {
			settingButton.setImageResource(R.drawable.brush_selector);
			((TextView) findViewById(R.id.TextView_setting))
					.setText(getString(R.string.brush));
		} else {
			settingButton.setImageResource(R.drawable.zoom_selector);
			((TextView) findViewById(R.id.TextView_setting))
					.setText(getString(R.string.zoom));
		}
	}

	private void applyEraser() {
		this.eraseView.markStrokeDone();
	}

	private void setClickListeners() {
		previewLeft.setOnClickListener(this);
		previewRight.setOnClickListener(this);
		previewTop.setOnClickListener(this);
		previewBottom.setOnClickListener(this);

		eraseButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);

	}

	private void setBrushClickListeners() {

		brushSizeButton1.setOnClickListener(this);
		brushSizeButton2.setOnClickListener(this);
		brushSizeButton3.setOnClickListener(this);
		brushSizeButton4.setOnClickListener(this);
		brushSizeButton5.setOnClickListener(this);
		brushSizeButton6.setOnClickListener(this);

	}

	@Override
	public void onViewSizeChanged() {
		// Each call hands the erase view a fresh mutable ARGB_8888 copy, so erasing never edits
		// BitmapHolder.bitmap in place; with no shared bitmap, nothing is loaded.
		if (BitmapHolder.bitmap != null)
			eraseView.setBitmap(BitmapHolder.bitmap.copy(Bitmap.Config.ARGB_8888, true));

	}

	@Override
	public void onSelectionComplete() {
		Log.v("test", "onSelectionComplete");
		setupEraseOptions(eraseView);
		selectionDone = true;
	}

	@Override
	public void onBackPressed() {
		// The first back press after a selection only closes the direction options; otherwise an
		// ad may be shown and the screen is left.
		if (selectionDone) {
			this.optionsLayout.setVisibility(View.GONE);
			selectionDone = false;
		} else {
			if(AdManager.shouldShowAd(getApplication()))
				AdManager.showAd();
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		// Every click first closes the direction options and clears selectionDone, so each branch
		// below starts with them hidden.
		selectionDone = false;
		optionsLayout.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.imageView_erase:
			brushOptionPanel.setVisibility(View.GONE);
			applyEraser();
			break;

		case R.id.imageView_reset:
			// Reset cancels the current stroke and hides both the reset and erase controls.
			hideOptions();
			setResetVisible(false);
			setEraseVisible(false);
			if (ObjectEraseView.applied == false)
				setResetEnabled(true);
			else
				setResetEnabled(false);
			break;

		case R.id.imageView_setting:
			// Toggles ObjectEraseView.touchLocked; the brush panel is visible only while it is
			// locked, and the icon is refreshed to match.
			if (ObjectEraseView.touchLocked) {
				ObjectEraseView.touchLocked = false;
				brushOptionPanel.setVisibility(View.GONE);
			} else {
				ObjectEraseView.touchLocked = true;
				brushOptionPanel.setVisibility(View.VISIBLE);
			}
			updateSettingIcon(ObjectEraseView.touchLocked);
			break;
		case R.id.brushSize1:
			selectBrushSize(v.getId());
			break;
		case R.id.brushSize2:
			selectBrushSize(v.getId());
			break;

		case R.id.brushSize3:
			selectBrushSize(v.getId());
			break;

		case R.id.brushSize4:
			selectBrushSize(v.getId());
			break;

		case R.id.brushSize5:
			selectBrushSize(v.getId());
			break;
		case R.id.brushSize6:
			selectBrushSize(v.getId());
			break;

		case R.id.previewLeft:
			// Erase modes 1 to 4 stand for left, right, top and bottom, the same numbers
			// setupEraseOptions passes to renderResult for each preview.
			eraseView.setEraseMode(1);
			brushOptionPanel.setVisibility(View.VISIBLE);
			break;

		case R.id.previewRight:
			eraseView.setEraseMode(2);
			brushOptionPanel.setVisibility(View.VISIBLE);
			break;

		case R.id.previewBottom:
			eraseView.setEraseMode(4);
			brushOptionPanel.setVisibility(View.VISIBLE);
			break;

		case R.id.previewTop:
			eraseView.setEraseMode(3);
			brushOptionPanel.setVisibility(View.VISIBLE);
			break;

		}

	}

	/**
	 * Leaves without writing to BitmapHolder, so BitmapHolder.bitmap keeps its incoming image.
	 */
	public void onClickCancel(View v) {
		
		if(AdManager.shouldShowAd(getApplication()))
			AdManager.showAd();
		finish();
	}

	/**
	 * Replaces the shared bitmap with the erase view's result before finishing, so later readers
	 * of BitmapHolder.bitmap get the edited image.
	 */
	public void onClickDone(View v) {
		done = true;
		BitmapHolder.bitmap = eraseView.getResultBitmap();
		
		if(AdManager.shouldShowAd(getApplication()))
			AdManager.showAd();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editing_layout);

		// initViews must come first: the listener setup, the static visibility helpers and
		// selectBrushSize all use the views it looks up.
		initViews();
		setClickListeners();
		setBrushClickListeners();
		updateSettingIcon(ObjectEraseView.touchLocked);

		EditingScreen.setResetVisible(false);
		EditingScreen.setResetEnabled(false);
		EditingScreen.setEraseVisible(false);
		selectBrushSize(selectedBrushId);
		
		if(AdManager.shouldShowAd(getApplication()))
			AdManager.showAd();
	}

	@Override
	protected void onDestroy() {
		// Releases the erase view's bitmap and resets the static flags, which outlive this
		// activity: touchLocked goes back to false and applied to true.
		this.eraseView.releaseBitmap();
		ObjectEraseView.touchLocked = false;
		ObjectEraseView.applied = true;

		super.onDestroy();
	}

	public void setupEraseOptions(View v) {
		// Options appear only after a path has been drawn. Each direction gets a rendered preview
		// only when EdgeChecks allows it; otherwise it shows the not_available image.
		if (this.eraseView.getDrawnPath().size() > 0) {
			this.optionsLayout.setVisibility(View.VISIBLE);

			// All four checks read this rect, and the right and bottom checks also take the erase
			// view.
			Rect rect = eraseView.getEraseRect();

			if (EdgeChecks.hasRoomLeft(rect)) {
				previewLeft.setImageBitmap(eraseView
						.renderResult(1));
			} else {
				previewLeft.setImageResource(R.drawable.not_available);
			}

			if (EdgeChecks.hasRoomRight(rect, eraseView)) {
				previewRight.setImageBitmap(eraseView
						.renderResult(2));
			} else {
				previewRight.setImageResource(R.drawable.not_available);
			}

			if (EdgeChecks.hasRoomTop(rect)) {
				previewTop.setImageBitmap(eraseView
						.renderResult(3));
			} else {
				previewTop.setImageResource(R.drawable.not_available);
			}

			if (EdgeChecks.hasRoomBottom(rect, eraseView)) {
				previewBottom.setImageBitmap(eraseView
						.renderResult(4));

			} else {
				previewBottom.setImageResource(R.drawable.not_available);
			}

		}

		// Cleared even when no path exists and the options stay hidden.
		done = false;
	}

}
