/*
 * Lets the user paint a chosen skin color onto a photo by hand inside a BWView, then hands the
 * painted result back through BitmapHolder. onCreate shows a progress dialog and decodes the image
 * named by the "original_image_path" extra, sized to the screen. When the view calls onFinished,
 * the dialog closes and the bitmap is passed to the view. Toolbar handlers open one option panel
 * at a time for brush size or skin color, or switch the view to zoom. onClickDone stores the
 * view's saved bitmap, rotated by its rotation angle, in the static BitmapHolder.bitmap before
 * finishing.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.widget.Toast;

import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.beans.BitmapHolder;
import com.selmerix.beautyphotoeditor.utils.BitmapLoader;
import com.selmerix.beautyphotoeditor.utils.CircularColorView;
import com.selmerix.colorpickerlibrary.ColorPickerDialog;
import com.rennero.adclient.AdManager;

import java.io.File;

/**
 * Screen where the user paints a skin color onto the photo by hand in a BWView. The view
 * reports to this activity through onFinished, once it is done loading, and onUpdate, when it is
 * touched.
 */
public class ManualEditActivity extends Activity implements OnFinishedListener, OnUpdateListener {

    /**
     * Drawing surface from the layout; every tool (brush size, color, zoom, undo/redo) is routed
     * to it, and its saved bitmap becomes the result.
     */
    BWView eraseView;
    /**
     * Set in onCreate from the skintone1 resource and used only as the starting color of the
     * picker dialog.
     */
    int defaultSkinColor;

    private String originalImagePath;
    /**
     * Decoded in onCreate and given to the view in onFinished; it stays null when decoding failed
     * or no intent was present, which is what onFinished checks.
     */
    private Bitmap loadedBitmap = null;

    private ImageView imageViewColorDefault;
    private FrameLayout brushLayout;
    private LinearLayout textureLayout;
    private ImageView brushSize1;
    private ImageView brushSize2;
    private ImageView brushSize3;
    private ImageView brushSize4;
    private ImageView brushSize5;
    private ImageView brushSize6;
    private ImageView imageViewBrushSize;
    private ImageView imageViewSkinColor;
    private ImageView imageViewZoom;

    /**
     * Shown in onCreate before decoding starts and dismissed only in onFinished, so it stays up
     * until the view reports that loading is done.
     */
    private ProgressDialog loadingDialog;
    /**
     * Filled by readScreenMetrics and passed to BitmapLoader as the size bounds for the decoded
     * image.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Must run before the load in onCreate, otherwise the loader would receive zero for both
     * bounds.
     */
    private void readScreenMetrics() {
        WindowManager wManager = (WindowManager) ManualEditActivity.this
                .getSystemService(WINDOW_SERVICE);

        DisplayMetrics mMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(mMetrics);

        this.screenWidth = mMetrics.widthPixels;
        this.screenHeight = mMetrics.heightPixels;
    }

    /**
     * Builds a new bitmap through a rotation matrix, so the width and height swap for quarter
     * turns: a 400x300 source rotated by 90 gives 300x400. The true flag turns on filtering, and
     * the source is not recycled here.
     */
    public Bitmap rotateBitmap (Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The picker starts at defaultSkinColor and reports its choice to a ManualEditColorListener
     * that holds this activity.
     */
    public void openColorPicker() {
        ColorPickerDialog aDialog = new ColorPickerDialog(ManualEditActivity.this, defaultSkinColor, false,
                new ManualEditColorListener(this));
        aDialog.show();
    }

    @Override
    public void onFinished() {

        // Dismissed before the branches so the dialog closes on both success and failure.
        loadingDialog.dismiss();

        try {
            if (loadedBitmap != null) {
                eraseView.setPickedBitmap(loadedBitmap);
            } else {

                Toast errorToast = Toast.makeText(ManualEditActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT);
                errorToast.show();
            }
        } catch (OutOfMemoryError e) {
            if (loadedBitmap != null) {
                loadedBitmap.recycle();
                loadedBitmap = null;
                System.gc();
            }

            Toast errorToast = Toast.makeText(ManualEditActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT);
            errorToast.show();
        }
    }

    /**
     * Called by the view when it is touched; both option panels close so they do not cover the
     * area being painted.
     */
    @Override
    public void onUpdate() {

        this.brushLayout.setVisibility(View.INVISIBLE);
        this.textureLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the six size buttons. Each case marks the pressed button selected and the other five
     * normal, so exactly one is highlighted. It resets the toolbar brush icon and applies the
     * matching brush_size integer resource. An id outside the six changes nothing but still closes
     * the panel.
     */
    public void changeBrushSize(View view) {

        switch (view.getId()) {
            case R.id.brushSize1:

                this.brushSize1
                        .setImageResource(R.drawable.size_1_selected);
                this.brushSize2
                        .setImageResource(R.drawable.size_2_normal);
                this.brushSize3
                        .setImageResource(R.drawable.size_3_normal);
                this.brushSize4
                        .setImageResource(R.drawable.size_4_normal);
                this.brushSize5
                        .setImageResource(R.drawable.size_5_normal);
                this.brushSize6
                        .setImageResource(R.drawable.size_6_normal);

                this.imageViewBrushSize
                        .setImageResource(R.drawable.btn_brush_normal);

                this.eraseView.setBrushSize(
                        getResources().getInteger(R.integer.brush_size1));

                break;

            case R.id.brushSize2:

                this.brushSize2
                        .setImageResource(R.drawable.size_2_selected);
                this.brushSize1
                        .setImageResource(R.drawable.size_1_normal);
                this.brushSize3
                        .setImageResource(R.drawable.size_3_normal);
                this.brushSize4
                        .setImageResource(R.drawable.size_4_normal);
                this.brushSize5
                        .setImageResource(R.drawable.size_5_normal);
                this.brushSize6
                        .setImageResource(R.drawable.size_6_normal);

                this.imageViewBrushSize
                        .setImageResource(R.drawable.btn_brush_normal);

                this.eraseView.setBrushSize(
                        getResources().getInteger(R.integer.brush_size2));

                break;

            case R.id.brushSize3:

                this.brushSize3
                        .setImageResource(R.drawable.size_3_selected);
                this.brushSize1
                        .setImageResource(R.drawable.size_1_normal);
                this.brushSize2
                        .setImageResource(R.drawable.size_2_normal);
                this.brushSize4
                        .setImageResource(R.drawable.size_4_normal);
                this.brushSize5
                        .setImageResource(R.drawable.size_5_normal);
                this.brushSize6
                        .setImageResource(R.drawable.size_6_normal);

                this.imageViewBrushSize
                        .setImageResource(R.drawable.btn_brush_normal);

                this.eraseView.setBrushSize(
                        getResources().getInteger(R.integer.brush_size3));

                break;

            case R.id.brushSize4:

                this.brushSize4
                        .setImageResource(R.drawable.size_4_selected);
                this.brushSize1
                        .setImageResource(R.drawable.size_1_normal);
                this.brushSize2
                        .setImageResource(R.drawable.size_2_normal);
                this.brushSize3
                        .setImageResource(R.drawable.size_3_normal);
                this.brushSize5
                        .setImageResource(R.drawable.size_5_normal);
                this.brushSize6
                        .setImageResource(R.drawable.size_6_normal);

                this.imageViewBrushSize
                        .setImageResource(R.drawable.btn_brush_normal);

                this.eraseView.setBrushSize(
                        getResources().getInteger(R.integer.brush_size4));

                break;

            case R.id.brushSize5:

                this.brushSize5
                        .setImageResource(R.drawable.size_5_selected);
                this.brushSize1
                        .setImageResource(R.drawable.size_1_normal);
                this.brushSize2
                        .setImageResource(R.drawable.size_2_normal);
                this.brushSize3
                        .setImageResource(R.drawable.size_3_normal);
                this.brushSize4
                        .setImageResource(R.drawable.size_4_normal);
                this.brushSize6
                        .setImageResource(R.drawable.size_6_normal);

                this.imageViewBrushSize
                        .setImageResource(R.drawable.btn_brush_normal);

                this.eraseView.setBrushSize(
                        getResources().getInteger(R.integer.brush_size5));

                break;

            case R.id.brushSize6:

                this.brushSize6
                        .setImageResource(R.drawable.size_6_selected);
                this.brushSize1
                        .setImageResource(R.drawable.size_1_normal);
                this.brushSize2
                        .setImageResource(R.drawable.size_2_normal);
                this.brushSize3
                        .setImageResource(R.drawable.size_3_normal);
                this.brushSize4
                        .setImageResource(R.drawable.size_4_normal);
                this.brushSize5
                        .setImageResource(R.drawable.size_5_normal);

                this.imageViewBrushSize
                        .setImageResource(R.drawable.btn_brush_normal);

                this.eraseView.setBrushSize(
                        getResources().getInteger(R.integer.brush_size6));

                break;
        }

        // hide brush size layout
        Animation aTopToDown = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.top_to_bottom_anim);
        this.brushLayout.startAnimation(aTopToDown);
        // The slide-out animation is attached before the panel is made invisible, so it still
        // plays before the panel stays hidden.
        this.brushLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves without touching BitmapHolder.bitmap, the same as onClickCancel; an ad may be shown
     * first.
     */
    @Override
    public void onBackPressed()
    {

        if (AdManager.shouldShowAd(getApplication()))
        {
            AdManager.showAd();
        }
        super.onBackPressed();
    }
    /**
     * Finishes without writing BitmapHolder.bitmap, so any earlier result there is left unchanged.
     */
    public void onClickCancel(View view) {

        if (AdManager.shouldShowAd(this.getApplication()))
        {    AdManager.showAd();

        }
        finish();
    }

    /**
     * Rotates the view's saved bitmap by the view's rotation angle and stores it in the static
     * holder before finish, so the screen below can read it after this one closes.
     */
    public void onClickDone(View view) {


        BitmapHolder.bitmap = rotateBitmap(this.eraseView.getSavedBitmap(), this.eraseView.getRotationAngle());


        if (AdManager.shouldShowAd(this.getApplication()))
        {    AdManager.showAd();

        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title must be removed before setContentView; requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manual);

        // The picker's starting color matches the first palette entry's resource.
        defaultSkinColor = getResources().getColor(R.color.skintone1);

        // Screen size is needed by the loader below.
        this.readScreenMetrics();

        this.brushLayout = (FrameLayout) findViewById(R.id.brushLayout);
        this.textureLayout = (LinearLayout) findViewById(R.id.textureLayout);

        this.imageViewColorDefault = (ImageView) findViewById(R.id.imageViewColorDefault);
        this.brushSize1 = (ImageView) findViewById(R.id.brushSize1);
        this.brushSize2 = (ImageView) findViewById(R.id.brushSize2);
        this.brushSize3 = (ImageView) findViewById(R.id.brushSize3);
        this.brushSize4 = (ImageView) findViewById(R.id.brushSize4);
        this.brushSize5 = (ImageView) findViewById(R.id.brushSize5);
        this.brushSize6 = (ImageView) findViewById(R.id.brushSize6);
        this.imageViewBrushSize = (ImageView) findViewById(R.id.imageViewBrushSize);
        this.imageViewSkinColor = (ImageView) findViewById(R.id.imageViewSkinColor);
        this.imageViewZoom = (ImageView) findViewById(R.id.imageViewZoom);

        eraseView = (BWView) findViewById(R.id.eraseView);
        // Both listeners are registered before loading starts so the view can report onFinished
        // and onUpdate back here.
        eraseView.setLoadListener(this);
        eraseView.setViewTouchListener(this);

        // On a fresh instance the field is still null, so this guard normally does nothing.
        if (loadedBitmap != null) {
            loadedBitmap.recycle();
            loadedBitmap = null;
        }

        Intent intent = getIntent();

        // show loading dialog
        loadingDialog = new ProgressDialog(ManualEditActivity.this);
        loadingDialog.setMessage(getString(R.string.loading_image));
        loadingDialog.show();

        // Without an intent nothing is decoded and loadedBitmap stays null; onFinished then shows
        // the failure toast.
        if (intent != null) {
            // Set by ModeSelectionActivity.manuallyEdit; it is the only extra this screen reads.
            originalImagePath = intent.getStringExtra("original_image_path");

            try {
                // Decodes the file at that path, bounded by the screen size, and keeps it in
                // loadedBitmap until the view's onFinished callback.
                loadedBitmap = BitmapLoader.loadBitmap(ManualEditActivity.this,
                        screenWidth, screenHeight, true,
                        Uri.fromFile(new File(originalImagePath)),
                        originalImagePath);
            } catch (OutOfMemoryError e) {
                // On out of memory, any partial reference is freed and the user is told;
                // loadedBitmap ends up null, so onFinished reports failure again.
                e.printStackTrace();

                if (loadedBitmap != null) {
                    loadedBitmap.recycle();
                    loadedBitmap = null;
                    System.gc();
                }

                Toast errorToast = Toast.makeText(ManualEditActivity.this,
                        getString(R.string.loading_fail_message),
                        Toast.LENGTH_SHORT);
                errorToast.show();
            }
        }

        // set color beauty list
        CircularColorView imageViewColor1 = (CircularColorView) findViewById(R.id.imageViewColor1);
        // These literals only paint the swatches; the color actually applied on tap comes from the
        // skintone resources in setColorCorrectSkin.
        imageViewColor1.setColor(Color.parseColor("#fadeb9"));

        CircularColorView imageViewColor2 = (CircularColorView) findViewById(R.id.imageViewColor2);
        imageViewColor2.setColor(Color.parseColor("#fac4a2"));

        CircularColorView imageViewColor3 = (CircularColorView) findViewById(R.id.imageViewColor3);
        imageViewColor3.setColor(Color.parseColor("#fcedc7"));

        CircularColorView imageViewColor4 = (CircularColorView) findViewById(R.id.imageViewColor4);
        imageViewColor4.setColor(Color.parseColor("#fabb84"));

        CircularColorView imageViewColor5 = (CircularColorView) findViewById(R.id.imageViewColor5);
        imageViewColor5.setColor(Color.parseColor("#a67156"));

        CircularColorView imageViewColor6 = (CircularColorView) findViewById(R.id.imageViewColor6);
        imageViewColor6.setColor(Color.parseColor("#9e7c57"));

        CircularColorView imageViewColor7 = (CircularColorView) findViewById(R.id.imageViewColor7);
        imageViewColor7.setColor(Color.parseColor("#b89b84"));

        CircularColorView imageViewColor8 = (CircularColorView) findViewById(R.id.imageViewColor8);
        imageViewColor8.setColor(Color.parseColor("#f59569"));

        if (AdManager.shouldShowAd(this.getApplication()))
        {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {

        // The bitmap is recycled and the view released before super.onDestroy, so their pixel
        // memory is freed as soon as the screen closes.
        if (loadedBitmap != null) {
            loadedBitmap.recycle();
        }

        if (eraseView != null) {
            eraseView.release();
        }

        super.onDestroy();
    }

    public void onHelpClick(View v) {
        startActivity(new Intent(this, HelpActivity.class));

    }

    /**
     * Redo and undo both defer to the view's own edit history.
     */
    public void onRedoClick(View view) {
        eraseView.redo();
    }

    public void onSaveClick(View view) {
    }

    /**
     * Handles the three toolbar buttons. Brush turns off zoom and auto mode and toggles the brush
     * panel. Skin color turns off only zoom, leaving auto mode as it was, and toggles the texture
     * panel. Zoom hides both panels, enables zoom and turns off auto mode. Whenever a panel opens,
     * the other one is hidden, so at most one is visible.
     */
    public void onToggleClick(View view) {
        Animation aTopToDown;
        switch (view.getId()) {
            case R.id.imageViewBrushSize:
                this.eraseView.setZoom(false);
                this.eraseView.setAutoMode(false);

                // isShown is also false when an ancestor is hidden, so a hidden parent counts as
                // closed here and the panel opens.
                if (!this.brushLayout.isShown()) {
                    this.imageViewSkinColor
                            .setImageResource(R.drawable.btn_colorpicker_normal);
                    this.imageViewZoom
                            .setImageResource(R.drawable.btn_zoom_normal);
                    this.imageViewBrushSize
                            .setImageResource(R.drawable.btn_brush_selected);

                    Animation aDownToUp = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.bottom_to_up_anim);
                    this.brushLayout.startAnimation(aDownToUp);
                    this.brushLayout.setVisibility(View.VISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);

                } else {
                    this.imageViewBrushSize
                            .setImageResource(R.drawable.btn_brush_normal);
                    aTopToDown = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.top_to_bottom_anim);
                    this.brushLayout.startAnimation(aTopToDown);
                    this.brushLayout.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.imageViewSkinColor:
                this.eraseView.setZoom(false);

                if (!this.textureLayout.isShown()) {
                    this.imageViewBrushSize
                            .setImageResource(R.drawable.btn_brush_normal);
                    this.imageViewZoom
                            .setImageResource(R.drawable.btn_zoom_normal);
                    this.imageViewSkinColor
                            .setImageResource(R.drawable.btn_colorpicker_selected);

                    Animation aDownToUp = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.bottom_to_up_anim);
                    this.textureLayout.startAnimation(aDownToUp);
                    this.textureLayout.setVisibility(View.VISIBLE);
                    this.brushLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Closing the texture panel also forces the brush panel hidden, so both end
                    // closed.
                    this.brushLayout.setVisibility(View.INVISIBLE);
                    this.imageViewSkinColor
                            .setImageResource(R.drawable.btn_colorpicker_normal);
                    aTopToDown = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.top_to_bottom_anim);
                    this.textureLayout.startAnimation(aTopToDown);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                }

                break;

            case R.id.imageViewZoom:
                this.imageViewZoom
                        .setImageResource(R.drawable.btn_zoom_selected);
                this.textureLayout.setVisibility(View.INVISIBLE);
                this.brushLayout.setVisibility(View.INVISIBLE);
                this.imageViewBrushSize
                        .setImageResource(R.drawable.btn_brush_normal);
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);
                this.eraseView.setZoom(true);
                this.eraseView.setAutoMode(false);
                // Forces a redraw so the view draws in zoom mode at once.
                this.eraseView.invalidate();

                break;
        }
    }

    public void onUndoClick(View view) {
        eraseView.undo();
    }

    /**
     * Handles the color panel. The eight swatches each reset both picker icons and call
     * applyColorMode with the same first argument, 938, and the matching skintone1 to skintone8
     * resource. The default button opens the free color picker instead. Whatever was pressed, the
     * texture panel then slides out.
     */
    public void setColorCorrectSkin(View view) {

        switch (view.getId()) {
            case R.id.imageViewColor1:

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                eraseView.applyColorMode(938, getResources().getColor(
                        R.color.skintone1));

                break;

            case R.id.imageViewColor2:

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                eraseView.applyColorMode(938, getResources().getColor(
                        R.color.skintone2));

                break;

            case R.id.imageViewColor3:

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                eraseView.applyColorMode(938, getResources().getColor(
                        R.color.skintone3));

                break;

            case R.id.imageViewColor4:

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                eraseView.applyColorMode(938, getResources().getColor(
                        R.color.skintone4));

                break;

            case R.id.imageViewColor5:

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                eraseView.applyColorMode(938, getResources().getColor(
                        R.color.skintone5));

                break;

            case R.id.imageViewColor6:

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                eraseView.applyColorMode(938, getResources().getColor(
                        R.color.skintone6));

                break;

            case R.id.imageViewColor7:

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                eraseView.applyColorMode(938, getResources().getColor(
                        R.color.skintone7));

                break;

            case R.id.imageViewColor8:

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                eraseView.applyColorMode(938, getResources().getColor(
                        R.color.skintone8));

                break;

            case R.id.imageViewColorDefault:

                // set default central color picker icon
                this.imageViewColorDefault
                        .setImageResource(R.drawable.ic_color);

                // set default color picker icon
                this.imageViewSkinColor
                        .setImageResource(R.drawable.btn_colorpicker_normal);

                // The chosen color is delivered later by the picker's listener, not by this
                // method.
                this.openColorPicker();

                break;
        }


        // hide texture selection options
        Animation aTopToDown = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.top_to_bottom_anim);
        this.textureLayout.startAnimation(aTopToDown);
        // This runs after every case, including an unknown id, so the panel always closes.
        this.textureLayout.setVisibility(View.INVISIBLE);
    }
}
