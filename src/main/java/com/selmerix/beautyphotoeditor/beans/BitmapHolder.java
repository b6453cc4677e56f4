/*
 * Holds one static bitmap that screens share; EditingScreen reads it and replaces it.
 */
package com.selmerix.beautyphotoeditor.beans;

import android.graphics.Bitmap;

public class BitmapHolder {
	public static Bitmap bitmap = null;
}
