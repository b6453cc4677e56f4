/*
 * Lets the user correct an image by painting on it in black or white, choosing a brush size,
 * zooming, undoing and redoing, or applying a preset or picked skin colour, and then writes the
 * result back to disk. onCreate reads the screen size, loads the file named by the
 * output_image_path extra into loadedBitmap and registers this activity as both of the BWView's
 * listeners. The view's onFinished callback then dismisses the progress dialog and gives the view
 * that bitmap. The public handlers taking a View drive the view, and onClickDone crops the view's
 * bitmap, overwrites the same file and moves on to SkinEditorActivity with both paths.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.utils.BitmapLoader;
import com.selmerix.colorpickerlibrary.ColorPickerDialog;
import com.rennero.adclient.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as both listeners of its BWView: load completion arrives in onFinished and view updates
 * arrive in onUpdate, and both are registered in onCreate.
 */
public class CorrectSkinActivity extends Activity implements OnFinishedListener, OnUpdateListener {
    // region UI variables
    private LinearLayout correctSkinOptions;
    /**
     * Its tag holds the drawable id it currently shows, and onToggleClick reads that tag as the
     * black/white toggle state, so the tag and the image are always changed together.
     */
    private ImageView brushTypeButton;
    private ImageView brushSizeButton;

    /**
     * Brush-size panel. It opens and closes from the brush-size button and is also hidden after a
     * size is picked, when the view reports an update, on zoom and on done; its visibility, read
     * through isShown, is the only record of whether it is open.
     */
    private FrameLayout brushLayout;
    /**
     * One swatch per brush size; each size case in changeBrushSize marks its own swatch selected
     * and resets the other five.
     */
    private ImageView brushSize1Image;
    private ImageView brushSize2Image;
    private ImageView brushSize3Image;
    private ImageView brushSize4Image;
    private ImageView brushSize5Image;
    private ImageView brushSize6Image;

    /**
     * Preset skin-tone swatches; each preset case in setColorCorrectSkin selects one of them and
     * resets the others together with defaultColorView.
     */
    private ImageView skinColor1Image;
    private ImageView skinColor2Image;
    private ImageView skinColor3Image;
    private ImageView skinColor4Image;
    private ImageView skinColor5Image;
    private ImageView skinColor6Image;
    private ImageView skinColor7Image;
    private ImageView skinColor8Image;
    /**
     * Opens the colour picker instead of applying a fixed tone, and is reset to normal whenever a
     * preset is chosen.
     */
    private ImageView defaultColorView;

    private TextView commandText;

    private ImageView zoomButton;
    /**
     * Set from the looksgood extra; when true, the options bar and brush panel start hidden and
     * the view is put in its look-good mode. It is not read again after onCreate.
     */
    private boolean lookGoodMode;

    // endregion

    // region process variables
    private Bitmap loadedBitmap;

    /**
     * Created and shown in onCreate and dismissed in onFinished, so onFinished relies on onCreate
     * having run first.
     */
    private ProgressDialog loadingDialog;

    /**
     * Read from the output_image_path extra; onCreate loads this file, and onClickDone overwrites
     * the same file and forwards its absolute path.
     */
    private String outputImagePath;
    /**
     * Never opened here; it is only passed on as original_image_path to ManualEditActivity or
     * SkinEditorActivity.
     */
    private String originalImagePath;

    /**
     * Package-visible view that does the painting, undo and redo, zoom and colour modes; the
     * handlers here delegate to it.
     */
    BWView eraseView;

    /**
     * Filled by readScreenSize and passed to BitmapLoader.loadBitmap in onCreate.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Stores the default display's width and height in pixels from DisplayMetrics; onCreate calls
     * it before loading so the loader gets the measured sizes rather than the fields' initial 0.
     */
    private void readScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    // endregion

    // region Initialization

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_correct_skin);

        readScreenSize();

        correctSkinOptions = (LinearLayout) findViewById(R.id.correct_skin_option);

        brushLayout = (FrameLayout) findViewById(R.id.brushLayout);

        brushSize1Image = (ImageView) findViewById(R.id.brushSize1);
        brushSize2Image = (ImageView) findViewById(R.id.brushSize2);
        brushSize3Image = (ImageView) findViewById(R.id.brushSize3);
        brushSize4Image = (ImageView) findViewById(R.id.brushSize4);
        brushSize5Image = (ImageView) findViewById(R.id.brushSize5);
        brushSize6Image = (ImageView) findViewById(R.id.brushSize6);

        skinColor1Image = (ImageView) findViewById(R.id.imageViewColor1);
        skinColor2Image = (ImageView) findViewById(R.id.imageViewColor2);
        skinColor3Image = (ImageView) findViewById(R.id.imageViewColor3);
        skinColor4Image = (ImageView) findViewById(R.id.imageViewColor4);
        skinColor5Image = (ImageView) findViewById(R.id.imageViewColor5);
        skinColor6Image = (ImageView) findViewById(R.id.imageViewColor6);
        skinColor7Image = (ImageView) findViewById(R.id.imageViewColor7);
        skinColor8Image = (ImageView) findViewById(R.id.imageViewColor8);

        defaultColorView = (ImageView) findViewById(R.id.imageViewColorDefault);

        brushSizeButton = (ImageView) findViewById(R.id.imageViewBrushSize);
        zoomButton = (ImageView) findViewById(R.id.imageViewZoom);

        brushTypeButton = (ImageView) findViewById(R.id.imageViewBrushType);
        // Seeds the toggle state: with this tag, the first tap on the brush-type button takes the
        // else branch in onToggleClick and switches painting to white.
        brushTypeButton.setTag(R.drawable.btn_switchtoblack);

        commandText = (TextView) findViewById(R.id.textView_command);

        eraseView = (BWView) findViewById(R.id.eraseView);
        // The listeners are registered before the load below; onFinished later hands the view
        // loadedBitmap, and onUpdate hides the brush panel.
        eraseView.setLoadListener(this);
        eraseView.setViewTouchListener(this);


        if (loadedBitmap != null) {
            loadedBitmap.recycle();
            loadedBitmap = null;
        }
        Intent intent = getIntent();
        // The dialog is shown even when the intent is null; onFinished is the place where it is
        // dismissed.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_image));
        loadingDialog.show();
        if (intent != null) {
            outputImagePath = intent.getStringExtra("output_image_path");
            originalImagePath = intent.getStringExtra("original_image_path");
            lookGoodMode = intent.getBooleanExtra("looksgood", false);
			// Look-good mode hides both option panels and shows the apply-colours prompt; the
			// view's mode is set in both branches, so it always matches the extra.
			if (lookGoodMode) {
            	correctSkinOptions.setVisibility(View.INVISIBLE);
				brushLayout.setVisibility(View.INVISIBLE);
				commandText.setText(R.string.apply_colors);
                eraseView.setLookGoodMode(true);
            } else {
                eraseView.setLookGoodMode(false);
            }
			try {
                // Loads outputImagePath through a file Uri, using the screen size just read. If
                // this throws OutOfMemoryError, the assignment never happens, loadedBitmap stays
                // null and a toast reports the failure.
                loadedBitmap = BitmapLoader.loadBitmap(this, screenWidth, screenHeight, true, Uri.fromFile(new File(outputImagePath)), outputImagePath);
            }  catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (loadedBitmap != null) {
                    loadedBitmap.recycle();
                    loadedBitmap = null;
                    System.gc();
                }
                Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
            }
        }

        // An ad may be shown on entering, as it may also be on cancel and on back.
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd();
        }
    }

	/**
	 * Called by the view through the load listener set in onCreate. It dismisses the dialog first
	 * so that it closes on every path, then gives the view loadedBitmap, or shows the failure
	 * toast when loading failed and loadedBitmap is null. An OutOfMemoryError while the view takes
	 * the bitmap recycles the bitmap, requests garbage collection and shows the same toast.
	 */
	@Override
    public void onFinished() {
        loadingDialog.dismiss();
        try {
            if (loadedBitmap != null) {
                eraseView.setPickedBitmap(loadedBitmap);
            } else {
                Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError e) {
            if (loadedBitmap != null) {
                loadedBitmap.recycle();
                loadedBitmap = null;
                System.gc();
            }
            Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Update callback registered through setViewTouchListener; each call hides the brush-size
	 * panel at once, with no animation and without resetting the brush button's icon.
	 */
	@Override
    public void onUpdate() {
        brushLayout.setVisibility(View.INVISIBLE);
    }
	
    /**
     * Frees the loaded bitmap's pixels and the view's resources before the framework tears the
     * activity down.
     */
    @Override
    protected void onDestroy() {
        if (loadedBitmap != null) {
            loadedBitmap.recycle();
        }
        if (eraseView != null)
            eraseView.release();
        super.onDestroy();
    }

    // endregion

    // region actions

    int initialColor;

    /**
     * Opens the colour picker at initialColor, which this class never assigns, so it keeps Java's
     * default of 0 unless it is set from outside. The chosen colour comes back through a
     * CorrectSkinColorListener that is given this activity.
     */
    public void openColorPicker() {

        ColorPickerDialog dialog = new ColorPickerDialog(this, initialColor, false, new CorrectSkinColorListener(this));
        dialog.show();
    }

    /**
     * Opens HelpActivity on top; this screen stays in the back stack with its edits.
     */
    public void onHelpClick(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * Handles the two toggle buttons. Both turn the view's zoom and auto mode off first, so the
     * next touch paints.
     */
    public void onToggleClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBrushType:
                eraseView.setZoom(false);
                eraseView.setAutoMode(false);
                // getTag returns a boxed Integer, so equals compares the values, while == would
                // compare references. Example: the tag btn_switchtoblack set in onCreate fails
                // this test, so the brush turns white and the tag becomes btn_switchtowhite; the
                // next tap passes the test and turns the brush black again.
                if (brushTypeButton.getTag().equals(R.drawable.btn_switchtowhite)) {
                    eraseView.setPaintColor(Color.BLACK);
                    brushTypeButton.setTag(R.drawable.btn_switchtoblack);
                    brushTypeButton.setImageResource(R.drawable.btn_switchtoblack);
                } else {
                    eraseView.setPaintColor(Color.WHITE);
                    brushTypeButton.setTag(R.drawable.btn_switchtowhite);
                    brushTypeButton.setImageResource(R.drawable.btn_switchtowhite);
                }
                break;
            case R.id.imageViewBrushSize:

                eraseView.setZoom(false);
                eraseView.setAutoMode(false);
                // isShown is true only when the panel and all its ancestors are visible, so a
                // panel left GONE by onZoomClick or onDoneClick counts as closed just as INVISIBLE
                // does, and the next tap opens it. Opening it also resets the zoom icon to normal.
                if (brushLayout.isShown()) {
                    brushSizeButton.setImageResource(R.drawable.btn_brush_normal);
                    Animation topToBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
                    brushLayout.startAnimation(topToBottom);
                    brushLayout.setVisibility(View.INVISIBLE);
                } else {
                    Animation bottomToUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim);
                    brushLayout.startAnimation(bottomToUp);
                    brushLayout.setVisibility(View.VISIBLE);
                    brushSizeButton.setImageResource(R.drawable.btn_brush_selected);
                    zoomButton.setImageResource(R.drawable.btn_zoom_normal);
                }
                break;
        }
    }


    /**
     * Turns the view's zoom off and changes nothing else.
     */
    public void onColorPickClick(View v) {
        eraseView.setZoom(false);
    }


    /**
     * Switches the view into zoom with auto mode off. The brush panel is hidden with GONE and no
     * animation, and the brush and zoom icons are swapped so that zoom shows as selected;
     * invalidate requests a redraw.
     */
    public void onZoomClick(View v) {
        brushLayout.setVisibility(View.GONE);
        brushSizeButton.setImageResource(R.drawable.btn_brush_normal);
        zoomButton.setImageResource(R.drawable.btn_zoom_selected);
        eraseView.setZoom(true);
        eraseView.setAutoMode(false);
        eraseView.invalidate();
    }

    /**
     * Change brush size
     */
    public void changeBrushSize(View v) {
        // Each size case shows its own swatch as selected and the other five as normal, resets the
        // brush button icon, and reads the width from the matching integer resource, so the actual
        // sizes are set in resources, not in this code.
        switch (v.getId()) {
            case R.id.brushSize1:
                brushSize1Image.setImageResource(R.drawable.size_1_selected);
                brushSize2Image.setImageResource(R.drawable.size_2_normal);
                brushSize3Image.setImageResource(R.drawable.size_3_normal);
                brushSize4Image.setImageResource(R.drawable.size_4_normal);
                brushSize5Image.setImageResource(R.drawable.size_5_normal);
                brushSize6Image.setImageResource(R.drawable.size_6_normal);

                brushSizeButton.setImageResource(R.drawable.btn_brush_normal);
                eraseView.setBrushSize(getResources().getInteger(R.integer.brush_size1));
                break;
            case R.id.brushSize2:
                brushSize2Image.setImageResource(R.drawable.size_2_selected);
                brushSize1Image.setImageResource(R.drawable.size_1_normal);
                brushSize3Image.setImageResource(R.drawable.size_3_normal);
                brushSize4Image.setImageResource(R.drawable.size_4_normal);
                brushSize5Image.setImageResource(R.drawable.size_5_normal);
                brushSize6Image.setImageResource(R.drawable.size_6_normal);

                brushSizeButton.setImageResource(R.drawable.btn_brush_normal);
                eraseView.setBrushSize(getResources().getInteger(R.integer.brush_size2));
                break;
            case R.id.brushSize3:
                brushSize3Image.setImageResource(R.drawable.size_3_selected);
                brushSize1Image.setImageResource(R.drawable.size_1_normal);
                brushSize2Image.setImageResource(R.drawable.size_2_normal);
                brushSize4Image.setImageResource(R.drawable.size_4_normal);
                brushSize5Image.setImageResource(R.drawable.size_5_normal);
                brushSize6Image.setImageResource(R.drawable.size_6_normal);

                brushSizeButton.setImageResource(R.drawable.btn_brush_normal);
                eraseView.setBrushSize(getResources().getInteger(R.integer.brush_size3));
                break;
            case R.id.brushSize4:
                brushSize4Image.setImageResource(R.drawable.size_4_selected);
                brushSize1Image.setImageResource(R.drawable.size_1_normal);
                brushSize2Image.setImageResource(R.drawable.size_2_normal);
                brushSize3Image.setImageResource(R.drawable.size_3_normal);
                brushSize5Image.setImageResource(R.drawable.size_5_normal);
                brushSize6Image.setImageResource(R.drawable.size_6_normal);

                brushSizeButton.setImageResource(R.drawable.btn_brush_normal);
                eraseView.setBrushSize(getResources().getInteger(R.integer.brush_size4));
                break;
            case R.id.brushSize5:
                brushSize5Image.setImageResource(R.drawable.size_5_selected);
                brushSize1Image.setImageResource(R.drawable.size_1_normal);
                brushSize2Image.setImageResource(R.drawable.size_2_normal);
                brushSize3Image.setImageResource(R.drawable.size_3_normal);
                brushSize4Image.setImageResource(R.drawable.size_4_normal);
                brushSize6Image.setImageResource(R.drawable.size_6_normal);

                brushSizeButton.setImageResource(R.drawable.btn_brush_normal);
                eraseView.setBrushSize(getResources().getInteger(R.integer.brush_size5));
                break;
            case R.id.brushSize6:
                brushSize6Image.setImageResource(R.drawable.size_6_selected);
                brushSize1Image.setImageResource(R.drawable.size_1_normal);
                brushSize2Image.setImageResource(R.drawable.size_2_normal);
                brushSize3Image.setImageResource(R.drawable.size_3_normal);
                brushSize4Image.setImageResource(R.drawable.size_4_normal);
                brushSize5Image.setImageResource(R.drawable.size_5_normal);

                brushSizeButton.setImageResource(R.drawable.btn_brush_normal);
                eraseView.setBrushSize(getResources().getInteger(R.integer.brush_size6));
                break;
            // An unknown id changes no swatch and no size, but the panel below still closes.
            default:
                break;
        }
        // The panel closes with the slide-down animation after every pick, as on the closing path
        // in onToggleClick.
        Animation topToBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
        brushLayout.startAnimation(topToBottom);
        brushLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Each preset case selects its swatch, resets the other seven and the default button, and
     * passes the view the same mode value 938 together with a fixed colour; Color.parseColor turns
     * each #rrggbb string into an opaque ARGB int. The default button instead resets every preset
     * and opens the colour picker, so no colour is applied here for it.
     */
    public void setColorCorrectSkin(View v) {

        switch (v.getId()) {
            case R.id.imageViewColor1:
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_selected);
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_normal);
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_normal);
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_normal);
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_normal);
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_normal);
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_normal);
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_normal);
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_normal);
                eraseView.applyColorMode(938, Color.parseColor("#fadeb9"));

                break;
            case R.id.imageViewColor2:
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_selected);
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_normal);
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_normal);
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_normal);
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_normal);
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_normal);
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_normal);
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_normal);
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_normal);
                eraseView.applyColorMode(938, Color.parseColor("#fac4a2"));
                break;
            case R.id.imageViewColor3:
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_selected);
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_normal);
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_normal);
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_normal);
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_normal);
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_normal);
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_normal);
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_normal);
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_normal);
                eraseView.applyColorMode(938, Color.parseColor("#fcedc7"));
                break;
            case R.id.imageViewColor4:
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_selected);
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_normal);
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_normal);
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_normal);
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_normal);
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_normal);
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_normal);
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_normal);
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_normal);
                eraseView.applyColorMode(938, Color.parseColor("#fabb84"));

                break;
            case R.id.imageViewColor5:
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_selected);
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_normal);
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_normal);
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_normal);
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_normal);
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_normal);
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_normal);
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_normal);
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_normal);
                eraseView.applyColorMode(938, Color.parseColor("#a67156"));

                break;
            case R.id.imageViewColor6:
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_selected);
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_normal);
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_normal);
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_normal);
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_normal);
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_normal);
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_normal);
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_normal);
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_normal);
                eraseView.applyColorMode(938, Color.parseColor("#9e7c57"));

                break;
            case R.id.imageViewColor7:
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_selected);
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_normal);
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_normal);
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_normal);
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_normal);
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_normal);
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_normal);
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_normal);
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_normal);
                eraseView.applyColorMode(938, Color.parseColor("#b89b84"));

                break;
            case R.id.imageViewColor8:
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_selected);
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_normal);
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_normal);
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_normal);
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_normal);
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_normal);
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_normal);
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_normal);
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColorMode(938, Color.parseColor("#f59569"));

                break;
            case R.id.imageViewColorDefault:
                defaultColorView.setImageResource(R.drawable.btn_defaultcolors_selected);
                skinColor1Image.setImageResource(R.drawable.ic_skintone_1_normal);
                skinColor2Image.setImageResource(R.drawable.ic_skintone_2_normal);
                skinColor3Image.setImageResource(R.drawable.ic_skintone_3_normal);
                skinColor4Image.setImageResource(R.drawable.ic_skintone_4_normal);
                skinColor5Image.setImageResource(R.drawable.ic_skintone_5_normal);
                skinColor6Image.setImageResource(R.drawable.ic_skintone_6_normal);
                skinColor7Image.setImageResource(R.drawable.ic_skintone_7_normal);
                skinColor8Image.setImageResource(R.drawable.ic_skintone_8_normal);

                openColorPicker();
                break;

        }
    }


    /**
     * UNDO
     */
    public void onUndoClick(View v) {
        // Delegates to the view's own history; nothing here tracks whether there is a step to
        // undo.
        eraseView.undo();
    }

    /**
     * REDO
     */
    public void onRedoClick(View v) {
        // Delegates to the view's own history, as undo does.
        eraseView.redo();
    }
	
	/**
	 * Enters look-good mode like the looksgood extra does in onCreate, except that the prompt text
	 * is left unchanged and the brush panel is made GONE rather than INVISIBLE. Nothing is saved
	 * here; onClickDone does the saving.
	 */
	public void onDoneClick(View v) {
        brushLayout.setVisibility(View.GONE);
        correctSkinOptions.setVisibility( View.INVISIBLE);
        eraseView.setLookGoodMode(true);
    }

    /**
     * Hands only the original image path to ManualEditActivity and finishes, so edits made on this
     * screen are neither saved nor passed on.
     */
    public void onManualModeClick(View v) {
        Intent editor = new Intent(this, ManualEditActivity.class);
        editor.putExtra("original_image_path", originalImagePath);
        startActivity(editor);
        finish();
    }

    /**
     * Leaves without saving; an ad may be shown first when AdManager allows it.
     */
    public void onClickCancel(View v) {
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd();
        }
        finish();
    }

    /**
     * Back behaves like cancel: an ad may be shown, then the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Crops the view's bitmap to the image rectangle, overwrites the file at outputImagePath with
     * it as a JPEG at quality 100, and then hands both paths to SkinEditorActivity. A failed write
     * shows a toast and keeps this screen with its edits. The rectangle
     * must lie inside the bitmap and have a width and height above zero, or createBitmap throws
     * IllegalArgumentException.
     */
    public void onClickDone(View v) {
        File outputImage = new File(outputImagePath);
        Bitmap bitmap = eraseView.getErasedBitmap();
        Rect rec = eraseView.getImageRect();

        // Cropping to getImageRect keeps only the area the picture covers inside the view, so the
        // saved file does not include the view's margins. The crop is then scaled back to the
        // loaded mask's size, so the saved mask lines up with the photo.
        Bitmap cropbitmap = Bitmap.createBitmap(bitmap, rec.left, rec.top, rec.width(), rec.height());
        // Example: with an image rectangle of 720x540 and a loaded bitmap of 1440x1080, the crop
        // is scaled by 2 in each direction with filtering. This step needs loadedBitmap to still
        // hold the bitmap from onCreate.
        cropbitmap = Bitmap.createScaledBitmap(cropbitmap, loadedBitmap.getWidth(), loadedBitmap.getHeight(), true);

        try {
            // Opening the stream truncates the existing file at outputImagePath; the finally block
            // closes it whether compress succeeds, returns false or throws.
            FileOutputStream out = new FileOutputStream(outputImage);
            try {
                // compress reports failure by returning false instead of throwing, so it is turned
                // into an IOException to reach the same catch as write errors.
                if (!cropbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("mask not written");
                }
                out.flush();
            } finally {
                out.close();
            }

        } catch (Exception e) {
            // The editor is not opened on a mask that was not written.
            Toast.makeText(this, R.string.Update_Failed, Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only after a successful write. The editor starts with the absolute path of the
        // file just written, and this activity finishes so back does not return here.
        Intent intent = new Intent(this, SkinEditorActivity.class);
        intent.putExtra("original_image_path", originalImagePath);
        intent.putExtra("output_image_path", outputImage.getAbsolutePath());
        startActivity(intent);
        finish();
    }

    public void onSaveClick(View v) {

    }

    // endregion
}
