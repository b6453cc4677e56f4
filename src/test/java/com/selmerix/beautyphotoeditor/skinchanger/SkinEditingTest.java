package com.selmerix.beautyphotoeditor.skinchanger;

import static com.selmerix.beautyphotoeditor.TestImages.clickText;
import static com.selmerix.beautyphotoeditor.TestImages.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkinEditingTest {

    private static final int FACE = Color.rgb(200, 150, 120);
    private static final Rect AREA = new Rect(40, 40, 120, 160);
    private File temp;
    private String original, mask;
    private Intent start;

    @Before
    public void writePhotoAndMask() throws Exception {
        temp = new File(Environment.getExternalStorageDirectory(), "examplestudio/temp");
        original = TestImages.writePicture(new File(temp, "in.png"), 160, 200, Color.BLUE, AREA, FACE).getAbsolutePath();
        mask = TestImages.writePicture(new File(temp, "mask.jpg"), 160, 200, Color.BLACK, AREA, Color.WHITE).getAbsolutePath();
        start = new Intent().putExtra("original_image_path", original).putExtra("output_image_path", mask);
    }

    /** The device's media store, which takes the file paths that the app registers. */
    static class MediaStoreProvider extends ContentProvider {
        final List<ContentValues> inserted;

        MediaStoreProvider(List<ContentValues> inserted) {
            this.inserted = inserted;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void pickColor(int red, int green, int blue) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup bars = (ViewGroup) shadowOf(picker).getView();
        ((SeekBar) bars.getChildAt(1)).setProgress(red);
        ((SeekBar) bars.getChildAt(2)).setProgress(green);
        ((SeekBar) bars.getChildAt(3)).setProgress(blue);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where pixel (x, y) of the 160 x 200 picture lands in the view. */
    private static int[] at(View view, float x, float y) {
        float scale = Math.min(view.getWidth() / 160f, view.getHeight() / 200f);
        return new int[] { Math.round((view.getWidth() - 160 * scale) / 2 + x * scale),
                Math.round((view.getHeight() - 200 * scale) / 2 + y * scale) };
    }

    private static int pixel(Bitmap bitmap, View view, float x, float y) {
        return bitmap.getPixel(at(view, x, y)[0], at(view, x, y)[1]);
    }

    /** Draws a stroke along row y of the picture, from x0 to x1. */
    private static void strokeOnPicture(View view, float x0, float x1, float y) {
        int[] start = at(view, x0, y), middle = at(view, (x0 + x1) / 2, y), end = at(view, x1, y);
        TestImages.stroke(view, start[0], start[1], middle[0], middle[1], end[0], end[1]);
    }

    @Test
    public void correctMaskPaintsWhiteUndoesAndSavesForRecolouring() {
        CorrectSkinActivity activity = Robolectric.buildActivity(CorrectSkinActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        BWView view = activity.eraseView;

        activity.findViewById(R.id.imageViewBrushType).performClick();
        strokeOnPicture(view, 20, 140, 20);
        assertEquals(Color.WHITE, pixel(view.getErasedBitmap(), view, 80, 20));
        clickText(root, "Undo");
        assertEquals(Color.BLACK, pixel(view.getErasedBitmap(), view, 80, 20));
        clickText(root, "Redo");
        activity.findViewById(R.id.imageViewBrushType).performClick();
        strokeOnPicture(view, 50, 110, 100);

        Rect rect = view.getImageRect();
        clickText(root, "Done");
        Bitmap written = BitmapFactory.decodeFile(mask);
        assertEquals(rect.width(), written.getWidth());
        // Back at the place the crop came from, so the view's mapping reads it.
        Bitmap saved = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(saved).drawBitmap(written, rect.left, rect.top, null);
        assertTrue(Color.red(pixel(saved, view, 80, 20)) > 200);
        assertTrue(Color.red(pixel(saved, view, 80, 100)) < 50);
        assertTrue(Color.red(pixel(saved, view, 80, 140)) > 200);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mask, next.getStringExtra("output_image_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zoomModePansPinchesAndTurnsThePicture() {
        CorrectSkinActivity activity = Robolectric.buildActivity(CorrectSkinActivity.class, start).setup().get();
        BWView view = activity.eraseView;
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;

        activity.findViewById(R.id.imageViewZoom).performClick();
        TestImages.stroke(view, 100, 100, 120, 100, 140, 100);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        TestImages.twoFingerGesture(view, new float[] { cx - 50, cy, cx + 50, cy }, new float[] { cx - 100, cy, cx + 100, cy });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx - 100, cy, 0));

        // Panned by 40 and zoomed twice about the centre: a stroke lands on the picture under the finger.
        int[] picture = at(view, 20, 100);
        float px = (picture[0] - cx) * 2 + cx + 40, py = (picture[1] - cy) * 2 + cy;
        activity.findViewById(R.id.imageViewBrushType).performClick();
        TestImages.stroke(view, px - 6, py, px, py, px + 6, py);
        assertEquals(Color.WHITE, pixel(view.getErasedBitmap(), view, 20, 100));

        activity.findViewById(R.id.imageViewZoom).performClick();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        TestImages.twoFingerGesture(view, new float[] { cx - 50, cy, cx + 50, cy }, new float[] { cx, cy - 50, cx, cy + 50 });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy - 50, 0));
        assertEquals(90, Math.abs(view.getRotationAngle()), 0.5);
    }

    private File recolour(SkinEditorActivity activity, Runnable choose) throws InterruptedException {
        activity.editedFile = null;
        choose.run();
        TestImages.waitFor(() -> activity.editedFile != null && !ShadowDialog.getLatestDialog().isShowing());
        return activity.editedFile;
    }

    @Test
    public void swatchOrPickerRecoloursSkinThenSaveAndDone() throws Exception {
        SkinEditorActivity activity = Robolectric.buildActivity(SkinEditorActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        File edited = recolour(activity, () -> activity.findViewById(R.id.imageViewColor1).performClick());
        Bitmap result = BitmapFactory.decodeFile(edited.getAbsolutePath());
        assertTrue(near(Color.parseColor("#fadeb9"), result.getPixel(80, 100), 6));
        assertTrue(near(Color.BLUE, result.getPixel(10, 10), 6));
        assertEquals(View.GONE, activity.findViewById(R.id.textureLayout).getVisibility());

        clickText(root, "Color");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textureLayout).getVisibility());
        edited = recolour(activity, () -> {
            activity.findViewById(R.id.imageViewColorDefault).performClick();
            pickColor(30, 200, 90);
        });
        assertTrue(near(Color.rgb(30, 200, 90), BitmapFactory.decodeFile(edited.getAbsolutePath()).getPixel(80, 100), 6));

        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        List<ContentValues> registered = new ArrayList<ContentValues>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider(registered));
        clickText(root, "Save");
        assertTrue(new File(camera, edited.getName()).exists());
        assertEquals(new File(camera, edited.getName()).getPath(), registered.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
        assertFalse(edited.exists());
        assertEquals("Edited photo saved to gallery", ShadowToast.getTextOfLatestToast());

        clickText(root, "Done");
        assertTrue(near(Color.rgb(30, 200, 90), BitmapHolder.bitmap.getPixel(
                BitmapHolder.bitmap.getWidth() / 2, BitmapHolder.bitmap.getHeight() / 2), 6));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualPaintingPutsPickedAndSwatchColoursOnThePhoto() {
        Intent manual = new Intent().putExtra("original_image_path", original);
        ManualEditActivity activity = Robolectric.buildActivity(ManualEditActivity.class, manual).setup().get();
        View root = activity.getWindow().getDecorView();
        BWView view = activity.eraseView;

        activity.findViewById(R.id.imageViewColorDefault).performClick();
        pickColor(30, 200, 90);
        strokeOnPicture(view, 50, 110, 100);
        activity.findViewById(R.id.imageViewColor1).performClick();
        strokeOnPicture(view, 50, 110, 20);

        clickText(root, "Done");
        assertTrue(near(Color.rgb(30, 200, 90), pixel(BitmapHolder.bitmap, view, 80, 100), 2));
        assertTrue(near(activity.getResources().getColor(R.color.skintone1), pixel(BitmapHolder.bitmap, view, 80, 20), 2));
        assertTrue(near(FACE, pixel(BitmapHolder.bitmap, view, 80, 140), 2));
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
        assertNotNull(TestImages.findText(screen.getWindow().getDecorView(), screen.getString(R.string.help_text)));
    }
}
