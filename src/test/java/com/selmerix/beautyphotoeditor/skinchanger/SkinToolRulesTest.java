/*
 * Robolectric tests for two small tools on 4 by 4 bitmaps: FloodFill and BitmapHistory. The flood
 * fill must colour only the region connected to its start point, and must work on a copy of the
 * source. The history must keep at most four states, stop at the oldest one, and drop redo states
 * when a new state is pushed.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinToolRulesTest {

    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void floodFillPaintsTheConnectedRegionOnly() {
        Bitmap source = filled(Color.GRAY);
        for (int y = 0; y < 4; y++) {
            // A black column at x = 2 splits the grey into two regions: x 0..1 and x 3.
            source.setPixel(2, y, Color.BLACK);
        }
        // Filling from (0, 1) must reach every pixel in columns 0 to 1 and nothing past the black
        // column. The source bitmap stays grey.
        Bitmap result = FloodFill.floodFill(source, 0, 1, 4, 4, Color.RED);
        assertEquals(Color.RED, result.getPixel(0, 0));
        assertEquals(Color.RED, result.getPixel(1, 3));
        assertEquals(Color.BLACK, result.getPixel(2, 2));
        assertEquals(Color.GRAY, result.getPixel(3, 2));
        assertEquals(Color.GRAY, source.getPixel(0, 0));
        // A start x of 9 lies outside the 4-wide bitmap, so nothing is filled.
        assertEquals(Color.GRAY, FloodFill.floodFill(source, 9, 1, 4, 4, Color.RED).getPixel(0, 1));
    }

    @Test
    public void historyKeepsFourStatesAndNewStrokeDropsRedo() {
        BitmapHistory history = new BitmapHistory();
        int[] colors = { Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
        for (int color : colors) {
            history.push(filled(color));
        }
        // Five states were pushed, but only four are kept. Undoing from white goes back through
        // blue and green to red, and black is gone.
        assertEquals(Color.BLUE, history.undo().getPixel(0, 0));
        assertEquals(Color.GREEN, history.undo().getPixel(0, 0));
        Bitmap oldest = history.undo();
        assertEquals(Color.RED, oldest.getPixel(0, 0));
        // At the oldest state, undo returns the same bitmap object again.
        assertSame(oldest, history.undo());
        assertEquals(Color.GREEN, history.redo().getPixel(0, 0));
        assertTrue(history.canRedo());
        // Pushing after an undo drops the redo states. Redo then returns the current yellow state.
        history.push(filled(Color.YELLOW));
        assertFalse(history.canRedo());
        assertEquals(Color.YELLOW, history.redo().getPixel(0, 0));
    }
}
