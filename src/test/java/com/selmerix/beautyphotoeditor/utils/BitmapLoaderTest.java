/*
 * A Robolectric test for BitmapLoader, using an 800 by 600 red PNG in the cache folder. Loading
 * must subsample the image while it stays at least the requested size, and a missing file must
 * give null. fitToSize must scale the image into a square and centre it, leaving the rest
 * transparent.
 */
package com.selmerix.beautyphotoeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.selmerix.beautyphotoeditor.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Test
    public void loadSubsamplesToTheRequestAndFitCentres() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = TestImages.writePicture(new File(context.getCacheDir(), "big.png"), 800, 600, Color.RED, null, 0);
        // Halving 800 by 600 once gives 400 by 300, still at least 300 by 200. Halving again would
        // give 200 wide, under the request, so loading stops at 400 by 300.
        Bitmap half = BitmapLoader.loadBitmap(context, 300, 200, true, null, file.getPath());
        assertEquals(400, half.getWidth());
        assertEquals(300, half.getHeight());
        // Loading by Uri rather than by path. A 500-wide request keeps the full 800, since 400
        // would be too narrow.
        assertEquals(800, BitmapLoader.loadBitmap(context, 500, 200, false, Uri.fromFile(file), null).getWidth());
        assertNull(BitmapLoader.loadBitmap(context, 10, 10, true, null, new File(context.getCacheDir(), "none.png").getPath()));

        // 400 by 300 scaled into 100 by 100 is 100 by 75, centred with about 12 transparent rows
        // above and below. So (50, 5) is transparent, while (50, 50) and (99, 20) are red.
        Bitmap fitted = BitmapLoader.fitToSize(half, 100, 100);
        assertEquals(0, fitted.getPixel(50, 5));
        assertEquals(Color.RED, fitted.getPixel(50, 50));
        assertEquals(Color.RED, fitted.getPixel(99, 20));
    }
}
