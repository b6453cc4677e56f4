/*
 * Tests whether a rectangle shifted by one full width or height would still lie inside the parent
 * view, with 0 as the left and top limit: left 50 and width 40 leave room on the left.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

import android.graphics.Rect;

public class EdgeChecks {

	public static boolean hasRoomLeft(Rect adjustedRect) {
		return adjustedRect.left - adjustedRect.width() >= 0;
	}

	public static boolean hasRoomRight(Rect adjustedRect, ObjectEraseView parent) {
		return adjustedRect.right + adjustedRect.width() <= parent.getWidth();
	}

	public static boolean hasRoomTop(Rect adjustedRect) {
		return adjustedRect.top - adjustedRect.height() >= 0;
	}

	public static boolean hasRoomBottom(Rect adjustedRect, ObjectEraseView parent) {
		return adjustedRect.bottom + adjustedRect.height() <= parent.getHeight();
	}
}
