/*
 * Bridges to the native getSkin call, loading its library once when the class initializes.
 */
package com.rennero.opencv;

import android.util.Log;

public class OpenCV {
    static {
        System.loadLibrary("game");
        Log.d("KM", "Loaded game library");
    }
    public static native boolean getSkin(String pathBitmap, String pathMaskBitmap);

}
