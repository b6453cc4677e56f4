/*
 * Robolectric tests that open FilterActivity on a generated 200x100 photo. They check scaling,
 * effect preview with commit and revert, the brightness commit, the ColorFilterGenerator matrix,
 * FilterEffects output and saving. AsyncTask work is held in a paused executor, so each test
 * decides when background steps and their main-thread results run, through runTasks. The tests
 * treat BitmapHolder.bitmap as the committed image and the filter view's result bitmap as the
 * preview.
 */
package com.selmerix.beautyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmerix.beautyphotoeditor.beans.BitmapHolder;
import com.selmerix.beautyphotoeditor.beans.FilterView;
import com.selmerix.beautyphotoeditor.effects.FilterEffects;
import com.selmerix.beautyphotoeditor.utils.ColorFilterGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * A colour with distinct channels, so each effect changes all three: grey gives 137, sepia
     * (185, 164, 128), negative (55, 135, 195).
     */
    private static final int PHOTO_COLOR = Color.rgb(200, 120, 60);
    private final PausedExecutorService executor = new PausedExecutorService();
    private FilterActivity activity;
    private FilterView filterView;

    @Before
    public void openEditor() throws Exception {
        // Must come before the activity is built so that any task it starts waits for runTasks.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        File photo = TestImages.writePicture(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "photo.png"), 200, 100, PHOTO_COLOR, null, 0);
        Intent intent = new Intent().putExtra("output_image_path", photo.getAbsolutePath());
        activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        filterView = activity.findViewById(R.id.filterView);
    }

    private void runTasks() {
        // Runs the queued background work, then idles the main looper so the onPostExecute
        // callbacks land.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        TestImages.tap(activity.findViewById(id));
    }

    private static int filtered(int color, int brightness, int contrast, int saturation) {
        // Draws one pixel of the colour through the filter and reads it back, which measures the
        // filter's effect on a single colour.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setColorFilter(ColorFilterGenerator.adjustColor(brightness, contrast, saturation));
        new Canvas(pixel).drawPaint(paint);
        return pixel.getPixel(0, 0);
    }

    @Test
    public void opensPhotoScaledToScreen() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, BitmapHolder.bitmap.getWidth());
        // The 2:1 photo keeps its aspect ratio when widened to the screen, so its height is half
        // the width.
        assertEquals(screenWidth / 2, BitmapHolder.bitmap.getHeight());
        Bitmap shown = TestImages.render(filterView);
        assertTrue(TestImages.near(PHOTO_COLOR, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), 2));
    }

    @Test
    public void filterPreviewsThenDoneCommitsAndCancelReverts() {
        click(R.id.layout_filter);
        LinearLayout list = activity.findViewById(R.id.textureLayout);
        assertEquals(FilterEffects.names.length, list.getChildCount());
        // Row 2 is labelled with names[2], Negative, showing that the rows follow the order of
        // names.
        assertEquals(FilterEffects.names[2],
                ((TextView) list.getChildAt(2).findViewById(R.id.textView_cat_name)).getText().toString());

        TestImages.tap(list.getChildAt(2));
        runTasks();
        // Before Done, the preview differs from the held bitmap, so the effect is not yet
        // committed.
        assertNotEquals(BitmapHolder.bitmap.getPixel(5, 5), filterView.getResultBitmap().getPixel(5, 5));
        click(R.id.effect_done);
        int committed = BitmapHolder.bitmap.getPixel(5, 5);
        // The negative of (200, 120, 60), within 2 per channel.
        assertTrue(TestImages.near(Color.rgb(55, 135, 195), committed, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.textureMenuLayout).getVisibility());

        click(R.id.layout_filter);
        TestImages.tap(list.getChildAt(0));
        runTasks();
        assertNotEquals(committed, filterView.getResultBitmap().getPixel(5, 5));
        // Back while Grey is previewed discards it: both bitmaps return to the committed negative
        // and the main tabs show again.
        activity.onBackPressed();
        assertEquals(committed, filterView.getResultBitmap().getPixel(5, 5));
        assertEquals(committed, BitmapHolder.bitmap.getPixel(5, 5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab).getVisibility());
    }

    @Test
    public void brightnessDoneCommitsBrighterPixelsAndResetsBars() {
        click(R.id.layout_edit);
        SeekBar brightness = activity.findViewById(R.id.seekBar_brightness);
        brightness.setProgress(100);
        click(R.id.effect_done);
        int pixel = BitmapHolder.bitmap.getPixel(5, 5);
        // The bounds sit 10 below 250, 170 and 110, which are the channels of PHOTO_COLOR each
        // raised by 50.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) > 160 && Color.blue(pixel) > 100);
        assertEquals(0, brightness.getProgress());
    }

    @Test
    public void adjustColorIsNeutralAtZeroAndGrowsWithEachValue() {
        int color = Color.rgb(150, 100, 80);
        assertEquals(color, filtered(color, 0, 0, 0));
        // Contrast 200 gives a scale of about 1.78 and an offset of about -100, moving red 150 to
        // about 167 and green 100 to about 78, away from 128.
        int contrasted = filtered(color, 0, 200, 0);
        assertTrue(Color.red(contrasted) > 150 && Color.green(contrasted) < 100);
        int saturated = filtered(color, 0, 0, 200);
        // Saturation above 1 pushes the channels apart, so the red-blue gap exceeds its original
        // 70.
        assertTrue(Color.red(saturated) - Color.blue(saturated) > 150 - 80);
    }

    @Test
    public void effectsKeepAlphaAndChangeColour() {
        int[] expected = { Color.rgb(137, 137, 137), Color.rgb(185, 164, 128), Color.rgb(55, 135, 195) };
        for (int i = 0; i < expected.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.setPixel(0, 0, PHOTO_COLOR);
            // setEffect changes shared static state, so the loop sets it before each effect.
            FilterEffects.setEffect(i);
            assertTrue(FilterEffects.names[i], TestImages.near(expected[i], FilterEffects.applyEffect(bitmap).getPixel(0, 0), 1));
            // The pixel started opaque, and applyEffect keeps the alpha byte.
            assertEquals(255, Color.alpha(bitmap.getPixel(0, 0)));
        }
    }

    @Test
    public void saveWritesJpegToPictures() {
        click(R.id.layout_save);
        runTasks();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // The test expects the save to be the folder's only file.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap decoded = android.graphics.BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // Saving keeps the committed bitmap's size.
        assertEquals(BitmapHolder.bitmap.getWidth(), decoded.getWidth());
        assertEquals(BitmapHolder.bitmap.getHeight(), decoded.getHeight());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getAbsolutePath()));
        // The first broadcast the application sent must be the media-scan request.
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
