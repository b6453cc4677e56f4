/*
 * Shows the processed output image and lets the user choose the next step from a sliding options
 * panel. looksGood opens SkinEditorActivity and editToCorrectSkin opens CorrectSkinActivity with
 * looksgood set to false. Both forward both image paths. manuallyEdit opens ManualEditActivity
 * with only the original path. Each of the three finishes this screen. onCreate loads the preview
 * and shows an instruction overlay that ModeHideClickListener closes.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.utils.BitmapLoader;
import com.rennero.adclient.AdManager;

import java.io.File;

public class ModeSelectionActivity extends Activity {

    // image paths
    private String originalImagePath;
    /**
     * Both paths come from the starting intent and are forwarded unchanged to whichever screen is
     * chosen next.
     */
    private String outputImagePath;

    private LinearLayout optionsLayout;

    private ImageView bwImageView;
    /**
     * Kept as a field so onDestroy can recycle the preview shown in bwImageView.
     */
    private Bitmap scaledBitmap;

    private ImageView closeInstButton;
    RelativeLayout instructionContainer;


    /**
     * The boolean travels as the "looksgood" extra; this file only ever passes false. Finishing
     * right after the start removes this screen from the back stack.
     */
    public void launchCorrectSkin(boolean looksgood) {

        Intent intentCorrectSkin = new Intent(this, CorrectSkinActivity.class);
        intentCorrectSkin.putExtra("original_image_path", originalImagePath);
        intentCorrectSkin.putExtra("output_image_path", outputImagePath);
        intentCorrectSkin.putExtra("looksgood",looksgood);

        startActivity(intentCorrectSkin);
        finish();


    }

    /**
     * Toggles the options panel. A panel in the GONE state matches neither branch, so nothing
     * happens.
     */
    public void chooseOptions(View view) {


        if (optionsLayout.getVisibility() == View.VISIBLE) { // hide
            Animation aTopToDown = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim);
            optionsLayout.startAnimation(aTopToDown);
            optionsLayout.setVisibility(View.INVISIBLE);

        } else if (optionsLayout.getVisibility() == View.INVISIBLE) { // show
            // The panel is made visible before the slide-in starts so the animation is drawn.
            optionsLayout.setVisibility(View.VISIBLE);
            Animation aDownToUp = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_to_up_anim);
            optionsLayout.startAnimation(aDownToUp);
        }


    }

    public void editToCorrectSkin(View view) {
        Animation aTopToDown = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.top_to_bottom_anim);
        this.optionsLayout.startAnimation(aTopToDown);
        this.optionsLayout.setVisibility(View.INVISIBLE);
       launchCorrectSkin(false);
    }

    public void looksGood(View view) {
        Intent intentEdit = new Intent(ModeSelectionActivity.this,
                SkinEditorActivity.class);

        Animation aTopToDown = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.top_to_bottom_anim);
        optionsLayout.startAnimation(aTopToDown);
        optionsLayout.setVisibility(View.INVISIBLE);

        intentEdit.putExtra("original_image_path", originalImagePath);
        intentEdit.putExtra("output_image_path", outputImagePath);
        startActivity(intentEdit);
        finish();

    }

    /**
     * Only the original path is sent, since ManualEditActivity reads no output path.
     */
    public void manuallyEdit(View view) {
        Animation aTopToDown = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.top_to_bottom_anim);
        this.optionsLayout.startAnimation(aTopToDown);
        this.optionsLayout.setVisibility(View.INVISIBLE);

        Intent intentManualEdit = new Intent(this, ManualEditActivity.class);
        intentManualEdit.putExtra("original_image_path", originalImagePath);

        startActivity(intentManualEdit);

        finish();

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open options panel; only when it is already closed does the screen
        // leave.
        if (this.optionsLayout.getVisibility() == View.VISIBLE) {
            Animation aTopToDown = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim);
            this.optionsLayout.startAnimation(aTopToDown);
            this.optionsLayout.setVisibility(View.INVISIBLE);
        } else {
            if (AdManager.shouldShowAd(this.getApplication()))
            {    AdManager.showAd();

            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mode_selection);

        bwImageView = (ImageView) findViewById(R.id.imageView_bw_image);
        this.optionsLayout = (LinearLayout) findViewById(R.id.layoutChooseOptions);

        instructionContainer = (RelativeLayout) findViewById(R.id.instruction_container);

        closeInstButton = (ImageView) findViewById(R.id.close_inst);

        Intent intent = getIntent();

        if (intent != null) {
            originalImagePath = intent.getStringExtra("original_image_path");
            outputImagePath = intent.getStringExtra("output_image_path");

            DisplayMetrics mMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

            int screenWidth = mMetrics.widthPixels;
            int screenHeight = mMetrics.heightPixels;

            // Decodes the output image to screen bounds and shows it; the second decode below
            // replaces it in the view.
            Bitmap loadedBitmap = BitmapLoader.loadBitmap(
                    ModeSelectionActivity.this, screenWidth, screenHeight,
                    false, Uri.fromFile(new File(outputImagePath)), null);
            bwImageView.setImageBitmap(loadedBitmap);

            DisplayMetrics metrics = this.getResources().getDisplayMetrics();

            int measuredWidth = metrics.widthPixels;
            int measuredHeight = metrics.heightPixels;

            // Loads the preview using the resources' display metrics with the true flag; this is
            // the bitmap onDestroy recycles.
            scaledBitmap = BitmapLoader.loadBitmap(ModeSelectionActivity.this,
                    measuredWidth, measuredHeight, true,
                    Uri.fromFile(new File(outputImagePath)), outputImagePath);

            bwImageView.setImageBitmap(scaledBitmap);

            // show instruction message
            this.instructionContainer.setVisibility(View.VISIBLE);

            // add animation to instruction message
            Animation zoomIn = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.zoom_in);
            this.instructionContainer.startAnimation(zoomIn);

            // The close button's listener gets this activity so it can hide the instruction
            // overlay.
            this.closeInstButton.setOnClickListener(new ModeHideClickListener(
                    ModeSelectionActivity.this));
        }

        if (AdManager.shouldShowAd(this.getApplication()))
        {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {

        // Only the second preview is recycled here; a collection is requested afterward.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            System.gc();
        }

        super.onDestroy();
    }
}
