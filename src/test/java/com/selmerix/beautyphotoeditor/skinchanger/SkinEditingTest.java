/*
 * Robolectric tests for the screens reached from mode selection: mask correction with zoom and
 * rotation, recolouring, manual painting and help. Before each test, a 240 by 320 blue photo with
 * a FACE rectangle and a matching black mask with a white rectangle are written to the temp
 * folder. The start intent carries both paths. The helpers turn picture coordinates into view
 * coordinates through the view's image rect, so strokes and pixel reads hit known picture pixels
 * whatever the fit. Recolouring finishes asynchronously, so recolour clears and then waits for
 * editedFile before the result is read.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import static com.selmerix.beautyphotoeditor.TestImages.clickText;
import static com.selmerix.beautyphotoeditor.TestImages.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.TestImages;
import com.selmerix.beautyphotoeditor.beans.BitmapHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SkinEditingTest {

    /**
     * The skin colour of the photo inside AREA. Recoloured results are compared against it and
     * against the blue background.
     */
    private static final int FACE = Color.rgb(200, 150, 120);
    /** A portrait picture, larger than its fit in the mask view. */
    private static final int WIDTH = 240, HEIGHT = 320;
    /**
     * Spans x 60..180 and y 60..240 of the picture. Points (120, 150) and (120, 210) fall inside
     * it, while (120, 30), (50, 100) and (220, 300) fall outside.
     */
    private static final Rect AREA = new Rect(60, 60, 180, 240);
    private File temp;
    private String original, mask;
    private Intent start;

    @Before
    public void writePhotoAndMask() throws Exception {
        temp = new File(Environment.getExternalStorageDirectory(), "examplestudio/temp");
        original = TestImages.writePicture(new File(temp, "in.png"), WIDTH, HEIGHT, Color.BLUE, AREA, FACE).getAbsolutePath();
        mask = TestImages.writePicture(new File(temp, "mask.jpg"), WIDTH, HEIGHT, Color.BLACK, AREA, Color.WHITE).getAbsolutePath();
        start = new Intent().putExtra("original_image_path", original).putExtra("output_image_path", mask);
    }

    private static void pickColor(int red, int green, int blue) {
        // The latest AlertDialog here is the one built by the colour picker. Its view holds the
        // swatch at child 0 and the red, green and blue bars at children 1 to 3. Setting a bar's
        // progress fires its change listener, and tapping OK passes the bars' colour to
        // onColorPicked.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup bars = (ViewGroup) shadowOf(picker).getView();
        ((SeekBar) bars.getChildAt(1)).setProgress(red);
        ((SeekBar) bars.getChildAt(2)).setProgress(green);
        ((SeekBar) bars.getChildAt(3)).setProgress(blue);
        TestImages.tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Where pixel (x, y) of the picture lands in the view: inside the rect it was fitted to. */
    private static int[] at(BWView view, float x, float y) {
        // Scales by the rect's share of the picture. For example, a rect of (0, 0, 120, 160) holds
        // the picture at half size, so picture point (120, 150) lands at view point (60, 75).
        Rect rect = view.getImageRect();
        return new int[] { Math.round(rect.left + x * rect.width() / WIDTH),
                Math.round(rect.top + y * rect.height() / HEIGHT) };
    }

    private static int pixel(Bitmap bitmap, BWView view, float x, float y) {
        // Reads the bitmap at the view position of picture pixel (x, y), so it only suits bitmaps
        // laid out like the view, such as the erased bitmap.
        return bitmap.getPixel(at(view, x, y)[0], at(view, x, y)[1]);
    }

    /** Draws a stroke along row y of the picture, from x0 to x1. */
    private static void strokeOnPicture(BWView view, float x0, float x1, float y) {
        // The middle point gives the stroke at least one move between the down and up events.
        int[] start = at(view, x0, y), middle = at(view, (x0 + x1) / 2, y), end = at(view, x1, y);
        TestImages.stroke(view, start[0], start[1], middle[0], middle[1], end[0], end[1]);
    }

    @Test
    public void correctMaskPaintsWhiteUndoesAndSavesForRecolouring() throws Exception {
        CorrectSkinActivity activity = Robolectric.buildActivity(CorrectSkinActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        BWView view = activity.eraseView;

        // Brush-type taps alternate the brush. After this first tap a stroke paints white; after
        // the second tap a stroke paints black, as the saved mask at rows 30 and 150 shows.
        TestImages.tap(activity.findViewById(R.id.imageViewBrushType));
        // Row 30 lies above AREA, so the mask there starts black and the stroke turns it white.
        strokeOnPicture(view, 30, 210, 30);
        assertEquals(Color.WHITE, pixel(view.getErasedBitmap(), view, 120, 30));
        clickText(root, "Undo");
        assertEquals(Color.BLACK, pixel(view.getErasedBitmap(), view, 120, 30));
        // Redo brings the white stroke at row 30 back, which the written mask later shows.
        clickText(root, "Redo");
        TestImages.tap(activity.findViewById(R.id.imageViewBrushType));
        // This black stroke runs across the white face area at row 150.
        strokeOnPicture(view, 75, 165, 150);

        // A mask that cannot be written keeps this screen and its edits.
        File maskFile = new File(mask);
        // Swapping the file for a directory of the same name makes the write fail. Deleting that
        // empty directory afterwards lets the next Done write normally.
        maskFile.delete();
        maskFile.mkdir();
        clickText(root, "Done");
        assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        maskFile.delete();

        // The second Done writes the mask at full picture size, 240 by 320, not view size. It then
        // starts SkinEditorActivity with the same mask path and finishes this screen.
        clickText(root, "Done");
        Bitmap written = BitmapFactory.decodeFile(mask);
        assertEquals(WIDTH, written.getWidth());
        assertEquals(HEIGHT, written.getHeight());
        // White stroke at row 30, black stroke at row 150, and the untouched face area at row 210.
        assertTrue(Color.red(written.getPixel(120, 30)) > 200);
        assertTrue(Color.red(written.getPixel(120, 150)) < 50);
        assertTrue(Color.red(written.getPixel(120, 210)) > 200);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mask, next.getStringExtra("output_image_path"));
        assertTrue(activity.isFinishing());

        // The started intent is fed straight into the next screen, so it reads the corrected mask.
        SkinEditorActivity editor = Robolectric.buildActivity(SkinEditorActivity.class, next).setup().get();
        File edited = recolour(editor, () -> TestImages.tap(editor.findViewById(R.id.imageViewColor1)));
        Bitmap result = BitmapFactory.decodeFile(edited.getAbsolutePath());
        // The result follows the corrected mask rather than the photo. The white row 30 above the
        // face is recoloured away from blue, while mask-black points such as (50, 100) stay blue.
        assertFalse(near(FACE, result.getPixel(120, 210), 20));
        assertFalse(near(Color.BLUE, result.getPixel(120, 30), 20));
        assertTrue(near(Color.BLUE, result.getPixel(50, 100), 6));
        assertTrue(near(Color.BLUE, result.getPixel(220, 300), 6));
    }

    @Test
    public void zoomModePansPinchesAndTurnsThePicture() {
        CorrectSkinActivity activity = Robolectric.buildActivity(CorrectSkinActivity.class, start).setup().get();
        BWView view = activity.eraseView;

        // Zoom gives the brush panel's room to the view, which zooms about its new centre.
        TestImages.tap(activity.findViewById(R.id.imageViewZoom));
        // The centre is taken after the zoom tap, because the view grows into the brush panel's
        // room.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // In zoom mode a one-finger drag pans; this one moves 40 pixels to the right.
        TestImages.stroke(view, 100, 100, 120, 100, 140, 100);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        // The fingers spread from 100 apart to 200 apart, which doubles the zoom.
        TestImages.twoFingerGesture(view, new float[] { cx - 50, cy, cx + 50, cy }, new float[] { cx - 100, cy, cx + 100, cy });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx - 100, cy, 0));

        // Panned by 40 and zoomed twice about the centre: a stroke lands on the picture under the finger.
        int[] picture = at(view, 30, 150);
        // The view position of a picture point after the zoom doubles its distance from the centre
        // and adds the 40-pixel pan. For example, a point 30 left of cx moves to cx - 60 + 40 = cx
        // - 20.
        float px = (picture[0] - cx) * 2 + cx + 40, py = (picture[1] - cy) * 2 + cy;
        TestImages.tap(activity.findViewById(R.id.imageViewBrushType));
        // A short 12-pixel stroke centred on that point.
        TestImages.stroke(view, px - 6, py, px, py, px + 6, py);
        // The mark lands on picture pixel (30, 150) in the erased bitmap, so strokes are undone
        // through the zoom and pan before painting.
        assertEquals(Color.WHITE, pixel(view.getErasedBitmap(), view, 30, 150));
        // The brush of 10 drawn at zoom 2 is 5 wide on the picture.
        assertEquals(Color.BLACK, view.getErasedBitmap().getPixel(picture[0], picture[1] + 4));

        TestImages.tap(activity.findViewById(R.id.imageViewZoom));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        // The pair turns from horizontal to vertical, a quarter turn. Its sign depends on
        // direction, which is why the assertion uses the absolute angle.
        TestImages.twoFingerGesture(view, new float[] { cx - 50, cy, cx + 50, cy }, new float[] { cx, cy - 50, cx, cy + 50 });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy - 50, 0));
        assertEquals(90, Math.abs(view.getRotationAngle()), 0.5);

        // The first finger lifts and a third comes down: the remaining pair turns the picture on.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        // Pointer index 1 goes down: the index is shifted into the action's pointer-index bits.
        view.dispatchTouchEvent(TestImages.twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 50, cy, cx + 50, cy));
        // No index is shifted in, so this is pointer 0 lifting.
        view.dispatchTouchEvent(TestImages.twoFingers(MotionEvent.ACTION_POINTER_UP, cx - 50, cy, cx + 50, cy));
        // The remaining pair starts swapped and turns another quarter, for 180 degrees in total.
        TestImages.twoFingerGesture(view, 1, new float[] { cx + 50, cy, cx - 50, cy }, new float[] { cx, cy + 50, cx, cy - 50 });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy + 50, 0));
        assertEquals(180, Math.abs(view.getRotationAngle()), 0.5);
    }

    private File recolour(SkinEditorActivity activity, Runnable choose) throws InterruptedException {
        // Cleared first, so the wait below only ends for the file produced by this choice and not
        // an earlier one.
        activity.editedFile = null;
        choose.run();
        // Waits until the activity has set editedFile and its latest dialog is no longer showing.
        TestImages.waitFor(() -> activity.editedFile != null && !ShadowDialog.getLatestDialog().isShowing());
        return activity.editedFile;
    }

    @Test
    public void swatchOrPickerRecoloursSkinThenSaveAndDone() throws Exception {
        SkinEditorActivity activity = Robolectric.buildActivity(SkinEditorActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        File edited = recolour(activity, () -> TestImages.tap(activity.findViewById(R.id.imageViewColor1)));
        Bitmap result = BitmapFactory.decodeFile(edited.getAbsolutePath());
        // Swatch 1 puts #fadeb9 on the skin at (120, 150) within a tolerance of 6, and leaves the
        // blue corner alone.
        assertTrue(near(Color.parseColor("#fadeb9"), result.getPixel(120, 150), 6));
        assertTrue(near(Color.BLUE, result.getPixel(15, 15), 6));
        // The texture layout stays hidden until "Color" is clicked.
        assertEquals(View.GONE, activity.findViewById(R.id.textureLayout).getVisibility());

        clickText(root, "Color");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textureLayout).getVisibility());
        edited = recolour(activity, () -> {
            // The default swatch opens the colour picker, and pickColor confirms green at (30,
            // 200, 90).
            TestImages.tap(activity.findViewById(R.id.imageViewColorDefault));
            pickColor(30, 200, 90);
        });
        assertTrue(near(Color.rgb(30, 200, 90), BitmapFactory.decodeFile(edited.getAbsolutePath()).getPixel(120, 150), 6));

        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Save moves the edited file into DCIM/Camera, created here first. The old path no longer
        // exists afterwards.
        camera.mkdirs();
        clickText(root, "Save");
        File moved = new File(camera, edited.getName());
        assertTrue(moved.exists());
        assertFalse(edited.exists());
        // The first broadcast must be a media scan of the moved file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(moved), scan.getData());
        assertEquals("Edited photo saved to gallery", ShadowToast.getTextOfLatestToast());

        // Done leaves the result in the static BitmapHolder.bitmap. Its centre lies inside the
        // recoloured face.
        clickText(root, "Done");
        assertTrue(near(Color.rgb(30, 200, 90), BitmapHolder.bitmap.getPixel(
                BitmapHolder.bitmap.getWidth() / 2, BitmapHolder.bitmap.getHeight() / 2), 6));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualPaintingPutsPickedAndSwatchColoursOnThePhoto() {
        // Manual painting needs only the original photo; no mask path is passed.
        Intent manual = new Intent().putExtra("original_image_path", original);
        ManualEditActivity activity = Robolectric.buildActivity(ManualEditActivity.class, manual).setup().get();
        View root = activity.getWindow().getDecorView();
        BWView view = activity.eraseView;

        TestImages.tap(activity.findViewById(R.id.imageViewColorDefault));
        pickColor(30, 200, 90);
        strokeOnPicture(view, 75, 165, 150);
        TestImages.tap(activity.findViewById(R.id.imageViewColor1));
        // Row 30 lies above the face, so swatch 1's colour shows there on plain background.
        strokeOnPicture(view, 75, 165, 30);
        // Erasing lets the photo show through again.
        view.applyColorMode(939, 0);
        // Erasing x 75..95 at row 150 undoes part of the green. Afterwards (85, 150) shows FACE
        // again while (120, 150) stays green.
        strokeOnPicture(view, 75, 95, 150);

        clickText(root, "Done");
        assertTrue(near(Color.rgb(30, 200, 90), pixel(BitmapHolder.bitmap, view, 120, 150), 2));
        assertTrue(near(FACE, pixel(BitmapHolder.bitmap, view, 85, 150), 2));
        assertTrue(near(activity.getResources().getColor(R.color.skintone1), pixel(BitmapHolder.bitmap, view, 120, 30), 2));
        // Row 210 was never painted and keeps the photo's face colour.
        assertTrue(near(FACE, pixel(BitmapHolder.bitmap, view, 120, 210), 2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpButtonOpensHelp() {
        Activity activity = Robolectric.buildActivity(ManualEditActivity.class,
                new Intent().putExtra("original_image_path", original)).setup().get();
        clickText(activity.getWindow().getDecorView(), "Help");
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help screen must show the help_text string somewhere in its views.
        assertNotNull(TestImages.findText(screen.getWindow().getDecorView(), screen.getString(R.string.help_text)));
    }
}
