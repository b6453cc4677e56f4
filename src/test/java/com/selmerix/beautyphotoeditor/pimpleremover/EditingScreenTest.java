/*
 * Robolectric tests for the spot-removal screen, reached the way a user gets there. FilterActivity
 * opens on a 320x320 skin-coloured photo with a dark 10x10 spot at 155..165 by 115..125, centred
 * on (160, 120). A tap on the pimple-remove button then starts EditingScreen, and that intent
 * builds the screen. The tests cover stroke, erase and patch direction, the room checks and shift
 * helpers, the brush size buttons, and pinch-zoom with panning.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selmerix.beautyphotoeditor.FilterActivity;
import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.TestImages;
import com.selmerix.beautyphotoeditor.beans.BitmapHolder;
import com.selmerix.beautyphotoeditor.beans.FilterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditingScreenTest {

    /**
     * SPOT is far enough from SKIN that no pixel within 40 of it may survive a good patch.
     */
    private static final int SKIN = Color.rgb(220, 180, 160);
    private static final int SPOT = Color.rgb(90, 40, 30);
    private ActivityController<FilterActivity> editor;
    private ActivityController<EditingScreen> controller;
    private EditingScreen screen;
    private ObjectEraseView eraseView;
    /** Where the photo's top left corner and scale land in the erase view. */
    private float left, top, scale;

    @Before
    public void openFromEditor() throws Exception {
        File photo = TestImages.writePicture(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "face.png"), 320, 320, SKIN, new Rect(155, 115, 165, 125), SPOT);
        editor = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("output_image_path", photo.getAbsolutePath())).setup();
        TestImages.tap(editor.get().findViewById(R.id.layout_pimple_remove));
        Intent intent = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(EditingScreen.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(EditingScreen.class, intent).setup();
        screen = controller.get();
        eraseView = screen.findViewById(R.id.objectView);
        Bitmap shown = BitmapHolder.bitmap;
        // Mirrors a centred fit: the smaller of the two ratios scales the bitmap, and the leftover
        // space is split evenly on each side.
        scale = Math.min((float) eraseView.getWidth() / shown.getWidth(), (float) eraseView.getHeight() / shown.getHeight());
        left = (eraseView.getWidth() - shown.getWidth() * scale) / 2;
        top = (eraseView.getHeight() - shown.getHeight() * scale) / 2;
    }

    @After
    public void close() {
        // Ends the screen's lifecycle after each test.
        controller.pause().stop().destroy();
    }

    private void click(int id) {
        TestImages.tap(screen.findViewById(id));
    }

    private int createdFrom(int id) {
        // The drawable resource an ImageView was created from, read through its Robolectric
        // shadow.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void strokeEraseAndPickDirectionPatchesSpotAndHandsItBack() {
        click(R.id.imageView_setting);
        // Touch is locked after the settings tap, which the stroke below needs.
        assertTrue(ObjectEraseView.touchLocked);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.brush_option).getVisibility());
        click(R.id.brushSize6);
        float x = left + 160 * scale, y = top + 120 * scale;
        // A shallow diagonal from 60 px left of and 30 px above the spot's view position to the
        // same distance beyond it, crossing the spot.
        TestImages.stroke(eraseView, x - 60, y - 30, x, y, x + 60, y + 30);
        click(R.id.imageView_erase);
        // Draws the view once before the checks, as the display would after the tap.
        TestImages.render(eraseView);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_options).getVisibility());
        // The test expects no patch source to the left or right of the wide, low stroke, and
        // sources above and below it.
        assertEquals(R.drawable.not_available, createdFrom(R.id.previewLeft));
        assertEquals(R.drawable.not_available, createdFrom(R.id.previewRight));
        assertNotEquals(R.drawable.not_available, createdFrom(R.id.previewTop));
        assertNotEquals(R.drawable.not_available, createdFrom(R.id.previewBottom));

        click(R.id.previewTop);
        TestImages.render(eraseView);
        click(R.id.imageView_save);
        assertTrue(screen.isFinishing());
        Bitmap result = BitmapHolder.bitmap;
        // The spot's centre, mapped by scale, must now read as skin within 12 per channel.
        assertTrue(TestImages.near(SKIN, result.getPixel(Math.round(160 * scale), Math.round(120 * scale)), 12));
        int[] pixels = new int[result.getWidth() * result.getHeight()];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        for (int pixel : pixels) {
            assertFalse(TestImages.near(SPOT, pixel, 40));
        }

        // Pausing and resuming the editor lets it show the new held bitmap, which the filter
        // view's result must match.
        editor.pause().resume();
        FilterView filterView = editor.get().findViewById(R.id.filterView);
        assertEquals(result.getPixel(150, 120), filterView.getResultBitmap().getPixel(150, 120));
    }

    @Test
    public void roomChecksAndShiftsStopAtThePictureEdges() {
        // Left: a 40-wide rect at x 50 has room, but one at x 30 does not.
        assertTrue(EdgeChecks.hasRoomLeft(new Rect(50, 0, 90, 10)));
        assertTrue(!EdgeChecks.hasRoomLeft(new Rect(30, 0, 70, 10)));
        // In the top, right and bottom pairs, the true case has exactly as much free space on that
        // side as the rect's 40 px size, and the false case has one pixel less.
        assertTrue(EdgeChecks.hasRoomTop(new Rect(0, 40, 10, 80)));
        assertTrue(!EdgeChecks.hasRoomTop(new Rect(0, 39, 10, 80)));
        int width = eraseView.getWidth(), height = eraseView.getHeight();
        assertTrue(EdgeChecks.hasRoomRight(new Rect(width - 80, 0, width - 40, 10), eraseView));
        assertTrue(!EdgeChecks.hasRoomRight(new Rect(width - 79, 0, width - 39, 10), eraseView));
        assertTrue(EdgeChecks.hasRoomBottom(new Rect(0, height - 80, 10, height - 40), eraseView));
        assertTrue(!EdgeChecks.hasRoomBottom(new Rect(0, height - 79, 10, height - 39), eraseView));

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Rect clip = new Rect(0, 0, 100, 100);
        ArrayList<EraseStroke> strokes = new ArrayList<EraseStroke>();
        // With these arguments each shift returns the very bitmap it was given, even with a null
        // first argument and no strokes.
        assertSame(bitmap, EraseRenderer.shiftLeft(null, bitmap, strokes, 40, 30, 0, 10, clip));
        assertSame(bitmap, EraseRenderer.shiftRight(null, bitmap, strokes, 40, 30, 0, 10, clip));
        assertSame(bitmap, EraseRenderer.shiftUp(null, bitmap, strokes, 10, 0, 30, 40, clip));
        assertSame(bitmap, EraseRenderer.shiftDown(null, bitmap, strokes, 10, 0, 30, 40, clip));
        // Lowering the fifth argument from 40 to 30 makes shiftLeft return a new bitmap instead.
        assertNotSame(bitmap, EraseRenderer.shiftLeft(null, bitmap, strokes, 30, 30, 0, 10, clip));
    }

    @Test
    public void brushButtonsSetTheSize() {
        click(R.id.brushSize4);
        // Button 4 sets 20 and button 1 sets 5; the pressed button shows its selected drawable and
        // another button its normal one.
        assertEquals(20, ObjectEraseView.brushSize);
        assertEquals(R.drawable.size_4_selected, createdFrom(R.id.brushSize4));
        assertEquals(R.drawable.size_2_normal, createdFrom(R.id.brushSize2));
        click(R.id.brushSize1);
        assertEquals(5, ObjectEraseView.brushSize);
    }

    @Test
    public void pinchZoomsAndDragPansWithinBounds() {
        // The first finger goes down and stays at (140, 200) through all the pinches.
        eraseView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 140, 200, 0));
        for (int i = 0; i < 10; i++) {
            // Each pinch widens the finger gap from 40 + 10i to 50 + 10i px, so the ten ratios
            // multiply to 140 / 40.
            TestImages.twoFingerGesture(eraseView, new float[] { 140, 200, 180 + 10 * i, 200 },
                    new float[] { 140, 200, 190 + 10 * i, 200 });
        }
        eraseView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 140, 200, 0));
        float[] drag = new float[40];
        for (int i = 0; i < 20; i++) {
            // Twenty points from x 250 to x 60 along y 200, a one-finger drag of 190 px to the
            // left, made before touch is locked.
            drag[2 * i] = 250 - 10 * i;
            drag[2 * i + 1] = 200;
        }
        TestImages.stroke(eraseView, drag);

        click(R.id.imageView_setting);
        // With touch locked, the stroke now marks from view (120, 120) to (180, 180).
        TestImages.stroke(eraseView, 120, 120, 180, 180);
        click(R.id.imageView_erase);
        TestImages.render(eraseView);
        // zoom 1.2; the pan stops at -50, the last step of 5 inside -(320 * 0.2 / 1.2).
        assertEquals(new Rect(150, 100, 200, 150), eraseView.getEraseRect());
    }
}
