/*
 * Robolectric tests for the skin detection step and the mode choice that follows it. The detect
 * helper writes a blue 160 by 200 picture, with an optional rectangle in SKIN colour, to the DCIM
 * folder and opens FilterActivity on it. It then taps the skin tab and releases the background
 * work the paused executor was holding. The tests check that a skin picture yields a black and
 * white mask and opens ModeSelectionActivity, that a picture without skin only shows a toast, and
 * that each mode option opens its own screen with the right paths.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selmerix.beautyphotoeditor.FilterActivity;
import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.TestImages;
import com.selmerix.beautyphotoeditor.beans.BitmapHolder;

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
public class SkinDetectionTest {

    /**
     * The colour painted into the skin area. The mask assertions need it to count as skin while
     * the blue background does not.
     */
    static final int SKIN = Color.rgb(224, 172, 140);
    /**
     * Holds every AsyncTask's work until runAll is called, so each test decides when the
     * background detection runs.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void pausedTasks() {
        // This must happen before any activity is built. Otherwise an AsyncTask started during
        // setup would not go through the paused executor, and runAll would have nothing to run.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs the skin tab on a blue picture with the given area painted in skin colour. */
    private FilterActivity detect(Rect skinArea) throws Exception {
        File photo = TestImages.writePicture(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "portrait.png"), 160, 200, Color.BLUE, skinArea, SKIN);
        FilterActivity editor = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("output_image_path", photo.getAbsolutePath())).setup().get();
        TestImages.tap(editor.findViewById(R.id.layout_skin_color));
        // Running the held work first and then idling the main looper is required. Results posted
        // back to the main thread, such as the next activity or the toast, only arrive once the
        // looper idles.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void skinTabMakesMaskAndOpensModeSelection() throws Exception {
        FilterActivity editor = detect(new Rect(40, 40, 120, 160));
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ModeSelectionActivity.class.getName(), intent.getComponent().getClassName());
        Bitmap input = BitmapFactory.decodeFile(intent.getStringExtra("original_image_path"));
        Bitmap mask = BitmapFactory.decodeFile(intent.getStringExtra("output_image_path"));
        // The mask must match the size of the bitmap kept in the static BitmapHolder, and the
        // decoded input picture, not necessarily the 160 by 200 original.
        assertEquals(BitmapHolder.bitmap.getWidth(), mask.getWidth());
        assertEquals(BitmapHolder.bitmap.getHeight(), mask.getHeight());
        assertEquals(input.getWidth(), mask.getWidth());
        // Maps picture coordinates onto the mask, which may be scaled. For example, an 80-wide
        // mask gives a scale of 0.5, so the centre (80, 100) becomes (40, 50), still inside the
        // skin rectangle spanning 40..120 by 40..160.
        float scale = mask.getWidth() / 160f;
        assertEquals(Color.WHITE, mask.getPixel(Math.round(80 * scale), Math.round(100 * scale)));
        // The points (10, 10) and (140, 180) lie outside the skin rectangle, so the mask must be
        // black there.
        assertEquals(Color.BLACK, mask.getPixel(Math.round(10 * scale), Math.round(10 * scale)));
        assertEquals(Color.BLACK, mask.getPixel(Math.round(140 * scale), Math.round(180 * scale)));
    }

    @Test
    public void noSkinShowsToastAndStartsNothing() throws Exception {
        // Passing no skin area leaves the picture without a skin rectangle. Detection must then
        // start no activity and only show the toast.
        FilterActivity editor = detect(null);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals("No skin detected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeSelectionShowsMaskAndStartsEachChoice() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "examplestudio/temp");
        // The original is filled entirely with skin colour and the mask entirely with white. No
        // detection runs here; the files are handed straight to ModeSelectionActivity.
        String original = TestImages.writePicture(new File(dir, "in.png"), 80, 100, SKIN, null, 0).getAbsolutePath();
        String mask = TestImages.writePicture(new File(dir, "mask.jpg"), 80, 100, Color.WHITE, null, 0).getAbsolutePath();
        Intent start = new Intent().putExtra("original_image_path", original).putExtra("output_image_path", mask);
        // Option child i of layoutChooseOptions is expected to start screens[i]. The order here
        // follows the order of the layout's children.
        Class<?>[] screens = { CorrectSkinActivity.class, SkinEditorActivity.class, ManualEditActivity.class };
        for (int i = 0; i < 3; i++) {
            // Each pass builds a new activity, because choosing an option starts another screen
            // from the previous one.
            ModeSelectionActivity modes = Robolectric.buildActivity(ModeSelectionActivity.class, start).setup().get();
            assertNotNull(((ImageView) modes.findViewById(R.id.imageView_bw_image)).getDrawable());
            ViewGroup options = modes.findViewById(R.id.layoutChooseOptions);
            View chooser = modes.findViewById(R.id.button_options);
            // Only the first pass checks closing the instructions and toggling the chooser. The
            // chooser ends that pass hidden (INVISIBLE), so the tap that follows opens it again
            // before an option is picked.
            if (i == 0) {
                TestImages.tap(modes.findViewById(R.id.close_inst));
                assertEquals(View.GONE, modes.findViewById(R.id.instruction_container).getVisibility());
                TestImages.tap(chooser);
                assertEquals(View.VISIBLE, options.getVisibility());
                TestImages.tap(chooser);
                assertEquals(View.INVISIBLE, options.getVisibility());
            }
            TestImages.tap(chooser);
            TestImages.tap(options.getChildAt(i));
            Intent next = shadowOf(modes).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(original, next.getStringExtra("original_image_path"));
            // Manual editing, the third choice, gets no mask path and only the original.
            assertEquals(i == 2 ? null : mask, next.getStringExtra("output_image_path"));
            if (i == 0) {
                // The default of true makes this fail if the extra is missing: the correction
                // screen must receive looksgood set to false.
                assertFalse(next.getBooleanExtra("looksgood", true));
            }
        }
    }
}
